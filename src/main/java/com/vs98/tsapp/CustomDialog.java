/*
 * Builds a dialog anchored to the bottom of the screen around a layout inflated by its Builder.
 * The Builder collects the context, content view, size, cancel-on-outside-touch flag and an
 * optional theme. build() copies these into the dialog through one of two constructors, and
 * onCreate then applies them to the window. A width or height of 0 means unset: the height keeps
 * the window default and the width becomes the screen width.
 */
package com.vs98.tsapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vs98.tsapp.util.InputValidator;

public class CustomDialog extends Dialog {

    /**
     * Copied from the Builder at construction and only read in onCreate, so Builder field changes
     * made after build() do not reach the dialog.
     */
    private Context context;
    private int height, width;
    private boolean canceledOnTouchOutside;
    private View contentView;

    private CustomDialog(Builder builder) {
        super(builder.context);
        context = builder.context;
        height = builder.height;
        width = builder.width;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
        contentView=builder.contentView;
    }

    /**
     * Used by build() when a theme was set; the style id goes to Dialog's themed constructor.
     */
    private CustomDialog(Builder builder, int resStyle) {
        super(builder.context, resStyle);
        context = builder.context;
        height = builder.height;
        width = builder.width;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
        contentView=builder.contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView is whatever the Builder inflated, so Builder.setContentView has to run before
        // build().
        setContentView(contentView);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = getWindow();
        //去除标题下面的分割线
        View v = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (v != null) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // A height of 0 leaves the window's own height in place.
        if (height != 0) {
            params.height = height;
        }
        // A width of 0 falls back to the full screen width from InputValidator, so the panel spans
        // the screen unless a width was given.
        if (width != 0) {
            params.width = width;
        } else {
            params.width = InputValidator.getScreenWidth(context);
        }
        window.setAttributes(params);
    }

    public static final class Builder {
        private Context context;
        private int height, width;
        private View contentView;
        private boolean canceledOnTouchOutside;
        /**
         * -1 marks that no theme was chosen; build() passes any other value, including 0, to the
         * themed constructor.
         */
        private int resStyle=-1;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置布局View
         * @param layoutResID 布局ID
         */
        public Builder setContentView(int layoutResID) {
            // Inflated with no parent, so layout_* attributes on the layout's root view are not
            // applied; this same View is later handed to the dialog.
            contentView= LayoutInflater.from(context).inflate(layoutResID,null);
            return this;
        }

        /**
         * 设置style
         * @param resStyle R.style.id
         */
        public Builder setTheme(int resStyle) {
            this.resStyle=resStyle;
            return this;
        }

        /**
         * 点击屏幕外是否可取消
         * @param bool true-可取消
         */
        public Builder setCanceledOnTouchOutside(boolean bool) {
            this.canceledOnTouchOutside=bool;
            return this;
        }

        /**
         * 设置控件的OnClick事件
         * @param id R.id.id
         * @param listener 监听器
         */
        public Builder setViewOnClickListener(int id, View.OnClickListener listener) {
            // Precondition: setContentView was called first, and the id exists in that layout.
            contentView.findViewById(id).setOnClickListener(listener);
            return this;
        }

        /**
         * The theme is chosen here, so setTheme must be called before build().
         */
        public CustomDialog build() {
            if (resStyle==-1) {
                return new CustomDialog(this);
            } else {
                return new CustomDialog(this, resStyle);
            }
        }
    }

}
