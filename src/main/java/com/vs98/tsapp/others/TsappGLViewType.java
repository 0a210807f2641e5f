/*
 * Inflates a menu of render-type buttons and passes the chosen type to a GL2JNIView's renderer.
 * Each button's tag holds the type as a decimal string. A click on any of the nine button ids
 * parses that tag, hands every value but 8 to glView.renderer.setGLType, then toggles typeMenu
 * between VISIBLE and GONE. setUiGLView must be called before clicks have any effect, and glType
 * selects which buttons applyType shows.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vs98.PlaySDK.GL2JNIView;
import com.vs98.tsapp.R;

public class TsappGLViewType extends LinearLayout implements View.OnClickListener {
    TextView button1;
    TextView button2;
    TextView button3;
    TextView button4;
    TextView button5;
    TextView button6;
    TextView button7;
    TextView button8;
    TextView menuButton;
    LinearLayout typeMenu;

    GL2JNIView glView;

    /**
     * -2 matches no case in applyType, so the constructor's call leaves the buttons as the layout
     * defines them; setGLType only stores the value, so applyType must be called again for a new
     * type to show.
     */
    int glType = -2;

    public TsappGLViewType(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.select_type_pop_other , this, true);

        button1 = (TextView) findViewById(R.id.btn_1);
        button2 = (TextView) findViewById(R.id.btn_2);
        button3 = (TextView) findViewById(R.id.btn_3);
        button4 = (TextView) findViewById(R.id.btn_4);
        button5 = (TextView) findViewById(R.id.btn_5);
        button6 = (TextView) findViewById(R.id.btn_6);
        button7 = (TextView) findViewById(R.id.btn_7);
        button8 = (TextView) findViewById(R.id.btn_8);
        menuButton = (TextView) findViewById(R.id.btn_menu);
        typeMenu = (LinearLayout) findViewById(R.id.type_menu);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // typeMenu's id falls to the default case in onClick, so this listener only makes taps on
        // the menu background get consumed without effect.
        typeMenu.setOnClickListener(this);

        applyType();
    }

    public void setUiGLView(GL2JNIView gl) {
        glView = gl;
    }

    public void setGLType(int type) {
        glType = type;
    }


    public TsappGLViewType(Context context) {
        this(context, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
            case R.id.btn_2:
            case R.id.btn_3:
            case R.id.btn_4:
            case R.id.btn_5:
            case R.id.btn_6:
            case R.id.btn_7:
            case R.id.btn_8:
            case R.id.btn_menu:
                break;
            default:
                return;
        }
        if (glView == null) return;
        // A tag that is missing or is not a numeric String throws here.
        int viewType = Integer.parseInt((String) v.getTag());
        // 8 only toggles the menu and leaves the render type as it is.
        if (viewType != 8)
            glView.renderer.setGLType(viewType);
        boolean visible = typeMenu.getVisibility() == VISIBLE;
        if (visible) {
            typeMenu.setVisibility(GONE);
        } else {
            typeMenu.setVisibility(VISIBLE);
        }
    }


    public void setVisibleOrInvisible(boolean visible){
        if(visible){
            typeMenu.setVisibility(VISIBLE);
        }else{
            typeMenu.setVisibility(GONE);
        }
    }

    /**
     * Returns the raw View visibility constant, not a boolean.
     */
    public int getVisibleOrInvisible(){
        return typeMenu.getVisibility();
    }

    public void applyType(){
        // Only type 0 is handled, and it leaves buttons 6 and 7 at their layout visibility.
        switch (glType){
            case 0:
                button1.setVisibility(VISIBLE);
                button2.setVisibility(VISIBLE);
                button3.setVisibility(VISIBLE);
                button4.setVisibility(VISIBLE);
                button5.setVisibility(VISIBLE);
                button8.setVisibility(VISIBLE);
                menuButton.setVisibility(VISIBLE);
                break;
        }
    }

}
