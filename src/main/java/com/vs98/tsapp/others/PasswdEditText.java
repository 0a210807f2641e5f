/*
 * An EditText that shows an eye icon as its right compound drawable and switches between hidden
 * and visible password text when that icon is tapped. onTouchEvent changes the icon and the input
 * type together, using passwordVisible as their shared state. That state starts false, so the
 * closed-eye icon is shown first.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.vs98.tsapp.R;

// This class is customized EdiText which 'eye' switch to change password vasiability
public class PasswdEditText extends AppCompatEditText {

    private Drawable rightDrawable;
    private boolean passwordVisible = false;

    public PasswdEditText(Context context) {

        this(context, null);
    }

    public PasswdEditText(Context context, AttributeSet attrs) {

        // Uses the platform editTextStyle as the default style, so the view looks like a plain
        // EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawable();
    }

    private void initDrawable() {
        // Index 2 is the right drawable. A right drawable set in XML is kept, and it still works
        // as the toggle zone.
        rightDrawable = getCompoundDrawables()[2];
        if (rightDrawable == null) {
            setmDrawableRight(passwordVisible);
        }
    }

    public void setmDrawableRight(boolean showPasswd) {
        int res = showPasswd ? R.drawable.icon_open_eye : R.drawable.icon_close_eye;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rightDrawable = getResources().getDrawable(res, null);
        } else {
            rightDrawable = getResources().getDrawable(res);
        }
        // Bounds are half the intrinsic size; for example, a 48x48 image is drawn at 24x24.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth()/2,
                rightDrawable.getIntrinsicHeight()/2);
        // Keeps the existing left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                rightDrawable, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            Drawable loginPsdDrawableRight = getCompoundDrawables()[2];
            boolean isInner = false;

            // The zone runs from the left edge of the right drawable to the right padding. For
            // example, width 600, total right padding 80 and padding 20 give 520 < x < 580.
            if ((event.getX() - (getWidth() - getTotalPaddingRight())) > 0 &&
                    (event.getX() - (getWidth() - getPaddingRight())) < 0) {
                isInner = true;
            }
            if (loginPsdDrawableRight != null && isInner) {
                passwordVisible = !passwordVisible;
                setmDrawableRight(passwordVisible);
                if (passwordVisible) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // setInputType resets the cursor, so it is moved back to the end of the text.
                setSelection(getText().length());
            }
        }
        // Always passes the event on to super, so normal editing still receives every touch,
        // including the one that toggled.
        return super.onTouchEvent(event);
    }
}
