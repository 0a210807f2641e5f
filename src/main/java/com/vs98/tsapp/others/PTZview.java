/*
 * Builds a camera-control panel from the activity_ptz layout and turns taps, long presses and
 * holds into calls on a PtzCommandListener. initView inflates the layout, tags the hold buttons
 * with Integer codes and routes clicks, long clicks, touches, focus and editor events back to this
 * view. onClick and onLongClick handle the eight presets and the digit keypad. onTouch and a Timer
 * resend a hold code until the finger lifts. The repeat timer and currentCommand are shared
 * between the UI thread and the timer's thread.
 */
package com.vs98.tsapp.others;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.widget.PtzTouchHandler.PtzCommandListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera control panel with eight preset buttons, a digit keypad with an entry field for preset
 * numbers 1..255, and hold-to-repeat zoom, focus and aperture buttons. Every command goes through
 * commandListener, and nothing is sent while it is null.
 */
public class PTZview extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {


    private View parentSectionMore;
    private View parentSection;
    private View contentView;
    private EditText presetEdit;
    private TextView presetDigit0, presetDigit1, presetDigit2, presetDigit3, presetDigit4, presetDigit5,
            presetDigit6, presetDigit7, presetDigit8, presetDigit9;
    private Button backButton, deletePresetButton, getPresetButton, setPresetButton;
    Button preset1Button, preset2Button, preset3Button, preset4Button, preset5Button, preset6Button,
            preset7Button, preset8Button;

    TextView hintText;
    LinearLayout focusSection, apertureSection, zoomSection;
    RelativeLayout rootSection;

    int devType;
    Button apertureReduButton, apertureAddButton;

    Button zoomReduButton, moreZoomReduButton;
    Button zoomAddButton, moreZoomAddButton;

    Button focusReduButton, focusAddButton;


    /**
     * Set through setListener. It is read both on the UI thread and on the repeat timer's
     * background thread.
     */
    private PtzCommandListener commandListener;


    public void setListener(PtzCommandListener listener) {
        this.commandListener = listener;
    }

    public PTZview(Context context) {
        super(context);
        initView(context);
    }

    public PTZview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setDev_type(int dev_type) {
        this.devType = dev_type;
    }

    public PTZview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs once from each constructor, after the superclass constructor. The layout must contain
     * every id looked up below, because each lookup is followed by a listener or tag call on the
     * result.
     */
    public void initView(Context context) {

        // The layout is inflated without a parent and then added, so its root becomes this
        // LinearLayout's only child added here.
        contentView = View.inflate(context, R.layout.activity_ptz, null);
        addView(contentView);
        preset1Button = contentView.findViewById(R.id.preset1);
        preset2Button = contentView.findViewById(R.id.preset2);
        preset3Button = contentView.findViewById(R.id.preset3);
        preset4Button = contentView.findViewById(R.id.preset4);
        preset5Button = contentView.findViewById(R.id.preset5);
        preset6Button = contentView.findViewById(R.id.preset6);
        preset7Button = contentView.findViewById(R.id.preset7);
        preset8Button = contentView.findViewById(R.id.preset8);

        hintText = contentView.findViewById(R.id.hint);
        focusSection = contentView.findViewById(R.id.focusing_section);
        apertureSection = contentView.findViewById(R.id.aperture_section);
        zoomSection = contentView.findViewById(R.id.zoom_section);
        rootSection = contentView.findViewById(R.id.parent_section);
        apertureReduButton = contentView.findViewById(R.id.aperture_redu);
        apertureAddButton = contentView.findViewById(R.id.aperture_add);
        zoomReduButton = contentView.findViewById(R.id.zoom_redu);
        moreZoomReduButton = contentView.findViewById(R.id.more_zoom_redu);
        zoomAddButton = contentView.findViewById(R.id.zoom_add);
        moreZoomAddButton = contentView.findViewById(R.id.more_zoom_add);

        focusReduButton = contentView.findViewById(R.id.focus_redu);
        focusAddButton = contentView.findViewById(R.id.focus_add);
        
        // Preset buttons take both a tap and a long press. onClick and onLongClick read the preset
        // number from each button's tag, which must already hold a decimal String.
        preset1Button.setOnClickListener(this);
        preset2Button.setOnClickListener(this);
        preset3Button.setOnClickListener(this);
        preset4Button.setOnClickListener(this);
        preset5Button.setOnClickListener(this);
        preset6Button.setOnClickListener(this);
        preset7Button.setOnClickListener(this);
        preset8Button.setOnClickListener(this);
        preset1Button.setOnLongClickListener(this);
        preset2Button.setOnLongClickListener(this);
        preset3Button.setOnLongClickListener(this);
        preset4Button.setOnLongClickListener(this);
        preset5Button.setOnLongClickListener(this);
        preset6Button.setOnLongClickListener(this);
        preset7Button.setOnLongClickListener(this);
        preset8Button.setOnLongClickListener(this);
        // Hold buttons use a touch listener rather than a click listener, so onTouch sees both the
        // press and the release. Each tag is the Integer code that onTouch sends while the button
        // is held.
        apertureReduButton.setOnTouchListener(this);

        //  光圈减
        apertureReduButton.setTag(13);

        //光圈加
        apertureAddButton.setOnTouchListener(this);
        apertureAddButton.setTag(12);

        zoomReduButton.setOnTouchListener(this);
        moreZoomReduButton.setOnTouchListener(this);
        //    焦距缩小
        zoomReduButton.setTag(15);
        // The normal and the "more" zoom-out buttons share the same tag, so both send the same
        // command; the two zoom-in buttons below do the same.
        moreZoomReduButton.setTag(15);
        zoomAddButton.setOnTouchListener(this);
        moreZoomAddButton.setOnTouchListener(this);
        //    焦距放大
        zoomAddButton.setTag(14);
        moreZoomAddButton.setTag(14);
        focusReduButton.setOnTouchListener(this);
        //  焦点缩小
        focusReduButton.setTag(17);
        focusAddButton.setOnTouchListener(this);
       //焦点放大
        focusAddButton.setTag(16);

        // Looked up on this view after addView, so the search reaches into the inflated layout.
        // parent_section is the same view as rootSection.
        parentSection = findViewById(R.id.parent_section);
        parentSectionMore = findViewById(R.id.parent_section_more);
        // Fed by onTouchEvent. Every callback of this listener is empty or returns false, so the
        // detector changes nothing.
        gestureDetector = new GestureDetector(context, this);

        presetDigit0 = contentView.findViewById(R.id.btn_preset_0);
        presetDigit1 = contentView.findViewById(R.id.btn_preset_1);
        presetDigit2 = contentView.findViewById(R.id.btn_preset_2);
        presetDigit3 = contentView.findViewById(R.id.btn_preset_3);
        presetDigit4 = contentView.findViewById(R.id.btn_preset_4);
        presetDigit5 = contentView.findViewById(R.id.btn_preset_5);
        presetDigit6 = contentView.findViewById(R.id.btn_preset_6);
        presetDigit7 = contentView.findViewById(R.id.btn_preset_7);
        presetDigit8 = contentView.findViewById(R.id.btn_preset_8);
        presetDigit9 = contentView.findViewById(R.id.btn_preset_9);
        backButton = contentView.findViewById(R.id.btn_preset_back);
        deletePresetButton = contentView.findViewById(R.id.btn_preset_del);
        getPresetButton = contentView.findViewById(R.id.btn_preset_get);
        setPresetButton = contentView.findViewById(R.id.btn_preset_set);

        // Each digit key's tag holds its digit, which onClick appends to presetEdit.
        presetDigit0.setOnClickListener(this);
        presetDigit1.setOnClickListener(this);
        presetDigit2.setOnClickListener(this);
        presetDigit3.setOnClickListener(this);
        presetDigit4.setOnClickListener(this);
        presetDigit5.setOnClickListener(this);
        presetDigit6.setOnClickListener(this);
        presetDigit7.setOnClickListener(this);
        presetDigit8.setOnClickListener(this);
        presetDigit9.setOnClickListener(this);

        backButton.setOnClickListener(this);
        deletePresetButton.setOnClickListener(this);
        // A tap on delete removes the last character, and a long press clears the whole field.
        deletePresetButton.setOnLongClickListener(this);
        getPresetButton.setOnClickListener(this);
        setPresetButton.setOnClickListener(this);

        presetEdit = contentView.findViewById(R.id.edt_preset);
        // Each of these four hooks hides the soft keyboard when it fires, so the on-screen digit
        // keys are the way to enter a number.
        presetEdit.setOnEditorActionListener(this);
        presetEdit.setOnFocusChangeListener(this);
        presetEdit.setOnClickListener(this);
        presetEdit.setOnTouchListener(this);
        presetEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses the whole text after each change and toasts when the value leaves 1..255.
                // For example, typing 3, 0, 0 toasts only at "300", and a leading 0 toasts at
                // once. Empty text throws NumberFormatException, which is caught and logged, so
                // clearing the field shows no toast.
                try {
                    int i = Integer.valueOf(String.valueOf(s));
                    if ((i < 1) || (i > 255)) {
                        ToastUtils.showLongToastSafe(R.string.not_support_value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.preset1:
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8:
                Log.e("PTZview", "onClickonClick: ");
                // A tap sends code 0x23 with the number from the button's tag, the same code the
                // get button sends. Here the tag must be a String, because it is cast before
                // parsing.
                int number = Integer.parseInt((String) view.getTag());
                if (commandListener != null)
                    commandListener.sendCommand(0x23, number, 0);
                break;
            case R.id.btn_preset_0:
            case R.id.btn_preset_1:
            case R.id.btn_preset_2:
            case R.id.btn_preset_3:
            case R.id.btn_preset_4:
            case R.id.btn_preset_5:
            case R.id.btn_preset_6:
            case R.id.btn_preset_7:
            case R.id.btn_preset_8:
            case R.id.btn_preset_9:
                // String.valueOf accepts either a String or an Integer tag. The parse round trip
                // turns a tag such as "07" into "7".
                number = Integer.parseInt(String.valueOf(view.getTag()));
                // Appends at the end of the text whatever the cursor position, with no length
                // limit; the TextWatcher then checks the range.
                presetEdit.getText().append(String.valueOf(number));
                break;
            case R.id.btn_preset_back:
                // Switches from the extra section back to the main section. Nothing changes if the
                // extra section is already hidden.
                if (parentSectionMore.getVisibility() == View.VISIBLE) {
                    parentSectionMore.setVisibility(View.GONE);
                    parentSection.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_preset_del:
                String text = presetEdit.getText().toString();
                if (text.length() > 0) {
                    // setText replaces the content, so the next line puts the cursor back at the
                    // end. Empty text is left as it is.
                    presetEdit.setText(text.substring(0, text.length() - 1));
                    presetEdit.setSelection(presetEdit.getText().length());
                }
                break;
            case R.id.btn_preset_get:
                try {
                    // Empty or non-numeric text throws, and the exception is only logged, so
                    // nothing is sent and no toast appears. For example, "12" sends (0x23, 12, 0),
                    // while "256" shows the not-supported toast.
                    number = Integer.parseInt(String.valueOf(presetEdit.getText()));
                    if ((number >= 1) && (number <= 255)) {
                        if (commandListener != null)
                            commandListener.sendCommand(0x23, number, 0);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.not_support_value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_preset_set:
                try {
                    number = Integer.parseInt(String.valueOf(presetEdit.getText()));
                    if ((number >= 1) && (number <= 255)) {
                        // The success toast appears only when a listener received the command.
                        if (commandListener != null) {
                            commandListener.sendCommand(0x21, number, 0);
                            ToastUtils.showLongToastSafe(R.string.set_ok);
                        }
                    } else {
                        ToastUtils.showLongToastSafe(R.string.not_support_value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.edt_preset:
                // Tapping the field hides the soft keyboard when the input method is active.
                InputMethodManager imm = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for every view, so the long press is consumed and no tap follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.preset1:
            case R.id.preset2:
            case R.id.preset3:
            case R.id.preset4:
            case R.id.preset5:
            case R.id.preset6:
            case R.id.preset7:
            case R.id.preset8:
                // A long press sends code 0x21, the same code as the set button, with this
                // button's preset number, and then toasts success.
                int number = Integer.parseInt((String) view.getTag());
                if (commandListener != null) {
                    commandListener.sendCommand(0x21, number, 0);
                    ToastUtils.showLongToastSafe(R.string.set_ok);
                }
                break;
            case R.id.btn_preset_del:
                // Clears the text, which fires the TextWatcher with an empty string; that case is
                // caught and shows no toast.
                presetEdit.setText("");
                break;
        }
        return true;
    }

    private GestureDetector gestureDetector;


    /**
     * Returns true, so every touch that reaches the panel itself is consumed here and not passed
     * back up to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Code of the hold button touched last. onTouch writes it on the UI thread, and the timer task
     * reads it on its own thread.
     */
    private int currentCommand;
    /**
     * Non-null only while a hold repeat is scheduled.
     */
    private Timer repeatTimer;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {
            case R.id.focus_redu:
            case R.id.focus_add:
            case R.id.zoom_redu:
            case R.id.zoom_add:
            case R.id.more_zoom_redu:
            case R.id.more_zoom_add:
            case R.id.aperture_redu:
            case R.id.aperture_add:
                // Set on every action, including the release. The tag must be the Integer assigned
                // in initView.
                currentCommand = (int) v.getTag();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e("PTZview", "onTouch: ACTION_DOWN");
                        if (commandListener != null) {
                            // Press sends the code with 0x28 and starts the repeat. Release or
                            // cancel sends 0x00, 0x00 and stops it.
                            commandListener.sendCommand(currentCommand, 0x28, 0);
                            // The timer's first run fires with no delay, so a press sends the code
                            // twice in quick succession and then again every 500 ms.
                            startRepeat();
                        }
                        break;
                    // Moving the finger off the button is not handled, so the repeat continues
                    // until the finger lifts or the gesture is cancelled. If a second hold button
                    // is pressed, it replaces currentCommand and restarts the timer, and a release
                    // of either button stops the repeat.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Log.e("PTZview", "onTouch: ACTION_UP");
                        if (commandListener != null) {
                            commandListener.sendCommand(0x00, 0x00, 0);
                            stopRepeat();
                        }
                        break;
                }
                break;
            // The return value of true below stops the field's own touch handling, so a touch
            // neither moves its cursor nor opens the keyboard. This case also hides any keyboard
            // that is already showing.
            case R.id.edt_preset:
                InputMethodManager imm = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
                }
                break;
        }
        return true;
    }

    /** A view removed while a button is held gets no release, so the repeat stops here. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRepeat();
    }

    /**
     * Can be called any number of times: it does nothing when there is no timer and nulls the
     * field after cancelling. cancel stops future runs but does not interrupt a run that is
     * already in progress.
     */
    private void stopRepeat() {
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
    }

    // Resends the current command every 500 ms while the button is held down
    private void startRepeat() {
        // Cancels any earlier timer first, so only one repeat runs at a time, for example when a
        // second button is pressed before the first is released.
        stopRepeat();
        repeatTimer = new Timer();
        // The task runs on the Timer's own background thread rather than the UI thread, so
        // sendCommand is called from that thread.
        repeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (commandListener != null)
                    commandListener.sendCommand(currentCommand, 0x28, 0);
            }
        }, 0, 500);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }



    /**
     * Hides the keyboard both when focus is gained and when it is lost. presetEdit is the only
     * view registered for this callback.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) presetEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(presetEdit.getApplicationWindowToken(), 0);
        }
        // Returns false so that the default handling of the editor action still runs.
        return false;
    }

    public void setSupFocus(boolean supFocus) {
    }
}
