/*
 * Slides its second child left to reveal its first child as a menu pinned to the right edge, one
 * fifth of the screen wide. onInterceptTouchEvent takes a leftward drag of at least a twelfth of
 * the screen width away from the children. onTouchEvent then moves scrollOffset within
 * 0..menuWidth, and on lift a Scroller animates to fully open or fully closed. onLayout places
 * both children from scrollOffset, and computeScroll sets state when the animation reaches either
 * end. A static list of attached instances lets opening one menu close any other, and touches are
 * swallowed while an animation runs.
 */
package com.vs98.tsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 侧拉菜单
 */
public class PullRightLayout extends FrameLayout {
    /**静态，不隐藏*/
    private final static int STATE_NORMAL = 1;
    private final static int STATE_DRAG = 2;
    /**完成伸出*/
    private final static int STATE_OPEN = 3;

    /**
     * Instances are added on attach and removed on detach, so openMenu and closeOpenMenus only
     * reach layouts that are in a window.
     */
    public static ArrayList<PullRightLayout> layouts = new ArrayList<>();
    private ViewGroup contentView; //内容视图
    private ViewGroup menuView; //菜单视图
    private float downX; //x坐标
    private float lastX; // 滑动中x坐标
    private float deltaX; //delta坐标
    private Scroller scroller;
    private int touchSlop; //滑动(屏幕系数)
    /**
     * Content shift to the left in pixels: 0 is closed and menuWidth is fully open.
     */
    private int scrollOffset; //滑动距离
    /**
     * Becomes STATE_DRAG when a drag starts, and returns to STATE_NORMAL or STATE_OPEN only when
     * computeScroll lands exactly on 0 or menuWidth.
     */
    private int state = STATE_NORMAL;
    private int menuWidth; // 视图菜单宽度
    private int[] screenSize; // 手机分辨率（宽、高像素）
    private OnClickListener pendingClickListener; // 内容视图点击事件（等待加载）
    private int layoutHeight;

    public PullRightLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PullRightLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenSize = new int[] { dm.widthPixels, dm.heightPixels };
        // On a 1080-pixel-wide screen this gives a 216-pixel menu and a 90-pixel drag threshold.
        menuWidth = screenSize[0] / 5;
        touchSlop = screenSize[0] / 12;
        scroller = new Scroller(getContext(), new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Index 0 must be the menu and index 1 the content, and both must be ViewGroups or the
        // casts throw.
        menuView = (ViewGroup) getChildAt(0);
        contentView = (ViewGroup) getChildAt(1);

        // A listener stored by setOnClickListener before attach is applied now and then cleared.
        if (pendingClickListener != null) {
            contentView.setOnClickListener(pendingClickListener);
            pendingClickListener = null;
        }
        layouts.add(this);

        // 设置菜单布局宽高
        menuView.setLayoutParams(new FrameLayout.LayoutParams(menuWidth, -1));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layouts.remove(this);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // 判断滑动
        if (!scroller.isFinished()) {
            // While the scroller runs, every event is intercepted so the children cannot react
            // mid-slide.
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动
                lastX = ev.getX(); // 滑动中事件（坐标）
                float xDiff = Math.abs(ev.getX() - downX); // 坐标
                // Only a leftward move of at least touchSlop is taken; rightward or short moves
                // stay with the children.
                if (ev.getX() - downX < 0 && xDiff >= touchSlop) { // = 拖动模式下的滑动区域
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP: // 结束
            case MotionEvent.ACTION_CANCEL: //取消
                disallowParentIntercept(false);
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // 判断滑动
        if (!scroller.isFinished()) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // When open, a down outside the menu starts closing it. Both branches consume the
                // down so the rest of the gesture comes here.
                if (state == STATE_OPEN) { //如果完成伸出
                    if (isTouchInMenu(event)) { // 点在菜单内
                        return true;
                    }
                    closeMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_OPEN) {
                    closeMenu();
                    return true;
                }

                float xDiff = Math.abs(event.getX() - downX);
                // Entering drag mode resets lastX and returns without moving, so the slop distance
                // is not added to the offset.
                if (event.getX() - downX < 0 && xDiff >= touchSlop && state != STATE_DRAG) { // 拖动模式下的滑动区域
                    lastX = event.getX();
                    state = STATE_DRAG;
                    return false;
                }
                if (state == STATE_DRAG) {
                    disallowParentIntercept(true);
                    // 滑动中事件
                    deltaX = lastX - event.getX();
                    // deltaX is positive for a leftward step, and the compound int addition drops
                    // the fraction. Clamping keeps the offset in range, e.g. 230 with a 216 menu
                    // becomes 216.
                    scrollOffset += deltaX;
                    // 限制滑动（0-menuWidth-0）
                    scrollOffset = clamp(scrollOffset, 0, menuWidth);
                    lastX = event.getX();
                    requestLayout(); //请求重排
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                disallowParentIntercept(false);
                // Only the last step's deltaX decides: ending on a leftward step opens the menu,
                // and any other ending closes it, however far the drag went.
                if (state == STATE_DRAG) {
                    // 判断拖动方向，展开或关闭菜单
                    if (deltaX > 0) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                    return false;
                }
                if (state == STATE_OPEN) {
                    return isTouchInMenu(event);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**限制滑动*/
    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutHeight = bottom - top;
        int width = right - left;
        // With width 1080 and scrollOffset 216, the content spans -216..864 and the menu spans
        // 864..1080.
        contentView.layout(-scrollOffset, 0, width - scrollOffset, layoutHeight);
        menuView.layout(width - scrollOffset, 0, width, layoutHeight);
    }

    /**解决子View控制不了父View滑动*/
    public void disallowParentIntercept(final boolean disallow) {
        ViewParent parent = getParent();

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**开启视图*/
    public void openMenu() {
        // If this layout is itself open, its own close animation starts here, and the check below
        // then skips the open.
        for (PullRightLayout l : layouts) {
            if (l.getState() == STATE_OPEN) {
                l.closeMenu();
            }
        }
        if (!scroller.isFinished()) {
            return;
        }
        // dx is the distance still to go, so the animation ends at menuWidth from any partly
        // dragged offset.
        smoothScrollTo(menuWidth - scrollOffset);
    }

    /**
     * True when at least one layout was open and was told to close.
     */
    public static boolean closeOpenMenus() {
        boolean closedOpenMenu = false;
        for (PullRightLayout l : layouts) {
            if (l != null && l.getState() == STATE_OPEN) {
                l.closeMenu();
                closedOpenMenu = true;
            }
        }
        return closedOpenMenu;
    }

    /**关闭视图*/
    public void closeMenu() {
        // A call made during an animation is ignored rather than reversing it.
        if (!scroller.isFinished()) {
            return;
        }
        smoothScrollTo(-scrollOffset);
    }

    private void smoothScrollTo(int dx) {
        scroller.startScroll(scrollOffset, 0, dx, 0, 300);
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX(); // 获取滑动距离
            requestLayout(); // 请求重新布局
            // Touch handling swallows events while the scroller is unfinished, so force-finishing
            // at either end lets it accept input again.
            if (scrollOffset == 0) {
                state = STATE_NORMAL; //普通
                scroller.forceFinished(true);
            } else if (scrollOffset == menuWidth) {
                state = STATE_OPEN; //完成伸出
                scroller.forceFinished(true);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (contentView != null) {
            contentView.setOnClickListener(l);
        } else {
            pendingClickListener = l;
        }
    }

    public boolean isTouchInMenu(MotionEvent e) {
        if (state != STATE_OPEN) { // 未完成伸出
            return false;
        }
        // 在菜单内部
        if (!(e.getX() < menuView.getLeft()) && !(e.getX() > menuView.getRight()) && !(e.getY() < menuView.getTop()) && !(e.getY() > menuView.getBottom())) {
            // Edges count as inside, measured against menuView's last layout.
            return true;
        }
        return false;
    }

    public int getState() {
        return state;
    }
}
