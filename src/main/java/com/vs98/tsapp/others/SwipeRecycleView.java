/*
 * Lets SwipeMenuLayout rows swipe sideways inside a RecyclerView. On ACTION_DOWN,
 * onInterceptTouchEvent remembers the touched row's layout and adapter position in menuLayout and
 * menuPosition. A press on another row while that layout's scrollState is non-zero closes its menu
 * if open and takes the gesture. onTouchEvent uses the same remembered layout to decide whether
 * presses reach the list and to close an open menu.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeRecycleView extends RecyclerView {

    protected int touchSlop;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;

    private int menuPosition;

    private SwipeMenuLayout menuLayout;

    public SwipeRecycleView(Context context) {
        this(context, null);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scaled slop in pixels; horizontal drift must exceed it before the gesture is left to the
        // row as a swipe.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = (int)ev.getX();
                downY = (int)ev.getY();
                lastX = (int)ev.getX();
                lastY = (int)ev.getY();

                View view = findChildViewUnder(downX,downY);

                if (view == null)
                    return false;
                int position = getChildAdapterPosition(view);
                //判断当前菜单是否打开 是否点击点和上次打开的菜单是否在同一项上
                if (position != menuPosition && menuLayout != null && menuLayout.scrollState != 0) {
                    if(menuLayout.isMenuOpen())
                        menuLayout.closeMenu();
                    // Returning true keeps the newly pressed row from seeing this gesture, so the
                    // press only closes the other row's menu.
                    return true;

                }else {
                    RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);

                    if (viewHolder != null && viewHolder.itemView != null && viewHolder.itemView instanceof SwipeMenuLayout) {
                        menuLayout = (SwipeMenuLayout)viewHolder.itemView;
                        menuPosition = position;
                    }
                }
                intercept = false;

                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // lastX and lastY are set only on ACTION_DOWN, so offsets run from the press
                // point: with slop 16, moving from x=200 to x=170 with 5 px vertical drift gives
                // xOffset 30, above 16 and 5, so the row keeps the gesture.
                int xOffset = (int) (lastX - ev.getX());
                int yOffset = (int) (lastY - ev.getY());
                //横向滑动或菜单未关闭时不拦截，交给子项处理
                if (Math.abs(xOffset) > touchSlop &&
                        Math.abs(xOffset) > Math.abs(yOffset)) {
                    return false;
                } else if (menuLayout != null && menuLayout.scrollState != 0) {
                    return false;
                }
                break;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The list handles a press only when the remembered row reports closed; returning
                // false otherwise, also when no row is remembered, drops the rest of the gesture.
                if(menuLayout != null && menuLayout.isClosed()){
                    break;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if(menuLayout != null && menuLayout.isMenuOpen()){
                    menuLayout.closeMenu();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

}
