/*
 * A LinearLayout that reveals a menu child by scrolling its content left as the user drags
 * sideways, from scrollX 0 when closed to the menu's measured width when open. onTouchEvent
 * scrolls with the finger, and on release the OverScroller either animates the menu fully open or
 * closes it. computeScroll drives that animation and then updates scrollState. scrollState is 0
 * when closed, 1 when open, 2 while dragging open and 3 while dragging closed.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.vs98.tsapp.R;

public class SwipeMenuLayout extends LinearLayout {
    private static final String TAG = "SwipeMenuLayout";

    private int touchSlop;

    private OverScroller scroller;

    private int downX;
    private int downY;
    /**
     * X position of the last applied scroll step. Move deltas are measured from it, while downX
     * and downY stay at the press point.
     */
    private int lastX;

    private int menuResId;
    private View menuView;

    private int menuWidth;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        int maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        int minimumVelocity = configuration.getScaledMinimumFlingVelocity();

        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.SwipeMenuLayout);
        // Zero when the attribute is absent, and then onFinishInflate leaves menuView unset.
        menuResId = ta.getResourceId(1,0);
        ta.recycle();
    }

    public int scrollState = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (menuResId != 0) {
            menuView = findViewById(menuResId);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Read from the menu's measured width before the children are placed, so the drag limits
        // follow the latest measure.
        menuWidth = menuView.getMeasuredWidth();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();

                lastX = (int) event.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int deltaX1 = (int) (downX - event.getX());
                int deltaY = (int) (downY - event.getY());
                // When the drag so far is more vertical than horizontal, the move is not consumed
                // and nothing scrolls.
                if (Math.abs(deltaY) > Math.abs(deltaX1)) {
                    return false;
                }

                int deltaX = (int) (lastX - event.getX());
                Log.e(TAG, "onTouchEvent: deltaX = " + deltaX);
                // A positive deltaX means the finger moved left, which opens the menu.
                if (deltaX > 0) {
                    scrollState = 2;
                    Log.e(TAG, "onTouchEvent: menuWidth = " + menuWidth);
                    // A step that would reach or pass menuWidth is skipped, and lastX is not
                    // updated. For example, with menuWidth 200, scrollX 150 and a step of 60,
                    // scrollX stays at 150 and the release animates the last 50.
                    if (deltaX >= menuWidth || getScrollX() + deltaX >= menuWidth) {
                        break;
                    }
                } else if (deltaX < 0) {
                    scrollState = 3;
                    // A step that would go past 0 snaps to closed instead of scrolling further
                    // right.
                    if (getScrollX() + deltaX <= 0) {
                        scrollTo(0, 0);
                        scrollState = 0;
                        break;
                    }
                }

                scrollBy(deltaX, 0);
                lastX = (int) event.getX();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                //向展开方向拖动后，动画滑到菜单完全展开
                if (scrollState == 2) {
                    scroller.startScroll(getScrollX(), 0, menuWidth - getScrollX(), 0, 300);
                    invalidate();
                }else if (scrollState == 3 || scrollState == 1){
                    //关闭动画
                    closeMenu();
                }

                // isClosed is checked before the close animation has moved anything. A tap on a
                // closed layout, with movement under touchSlop, therefore goes to super and can
                // still act as a click, while every other release is consumed.
                int deltaX1 = (int) (downX - event.getX());
                if (Math.abs(deltaX1) < touchSlop && isClosed()) {
                    return super.onTouchEvent(event);
                }
                return true;
            }

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Advances the animation once per frame, and postInvalidate requests the next frame until
        // the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }

        // State is set again from the scroll position on every call, so it becomes 1 or 0 once an
        // animation reaches either end.
        if(isMenuOpen()){
            scrollState = 1;
        }else if(isClosed()){
            scrollState = 0;
        }
    }

    public boolean isMenuOpen() {
        return getScrollX() >= menuWidth;
    }

    public boolean isClosed() {
        return getScrollX() <= 0;
    }

    public void closeMenu() {
        // Animates from the current offset back to 0 over 300 ms.
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
        invalidate();
    }


}
