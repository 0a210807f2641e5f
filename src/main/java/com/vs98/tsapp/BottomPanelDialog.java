/*
 * A Dialog pinned to the bottom of the screen with a slide-up window animation, configured through
 * its Builder. The Builder collects the context, an inflated content view, click listeners on that
 * view, a cancel-on-outside-touch flag and an optional theme. create picks the themed Dialog
 * constructor only when a theme was given. onCreate installs the view and rewrites the window's
 * gravity and size: a zero height keeps the window's own height, and a zero width becomes the full
 * screen width.
 */
package com.vs98.tsapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vs98.tsapp.util.InputValidator;

public class BottomPanelDialog extends Dialog {
    private Context context;
    /**
     * Applied only to touches outside the dialog; cancelling with the back key stays at Dialog's
     * default.
     */
    private boolean cancelable;
    private View contentView;
    private int height;
    private int width;

    private BottomPanelDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.cancelable = builder.cancelable;
        this.contentView = builder.contentView;
    }

    /**
     * Same copying as the constructor above, with the theme also passed on to Dialog.
     */
    private BottomPanelDialog(Builder builder, int theme) {
        super(builder.context, theme);
        this.context = builder.context;
        this.height = builder.height;
        this.width = builder.width;
        this.cancelable = builder.cancelable;
        this.contentView = builder.contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.contentView);
        this.setCanceledOnTouchOutside(this.cancelable);
        Window window = this.getWindow();
        // Looks up the framework title divider by name and makes it transparent; the null check
        // covers layouts without it.
        View titleDivider = this.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if(titleDivider != null){
            titleDivider.setBackgroundColor(0);
        }
        window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Zero means no height was given, so the current value is kept.
        lp.height = height != 0 ? height : lp.height;
        if(width != 0){
            lp.width = width;
        }else {
            lp.width = InputValidator.getScreenWidth(context);
        }
        // Writing the params back is what applies the changed gravity and size to the window.
        window.setAttributes(lp);
    }

    public static final class Builder {
        private Context context;
        private boolean cancelable;
        private View contentView;
        private int height;
        private int width;
        /**
         * −1 marks that no theme was set, so create uses the unthemed constructor.
         */
        private int themeResId = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentLayout(int contentLayout) {
            // Inflated with no parent, so layout attributes on the XML root are not applied.
            this.contentView = LayoutInflater.from(context).inflate(contentLayout, null);
            return this;
        }

        public Builder setTheme(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * setContentLayout must come first, and viewId must exist in that layout, or this throws
         * NullPointerException.
         */
        public Builder addClickListener(int viewId, View.OnClickListener clickListener) {
            this.contentView.findViewById(viewId).setOnClickListener(clickListener);
            return this;
        }

        public BottomPanelDialog create() {
            if(this.themeResId != -1){
                return new BottomPanelDialog(this, themeResId);
            }else return new BottomPanelDialog(this);
        }
    }
}
