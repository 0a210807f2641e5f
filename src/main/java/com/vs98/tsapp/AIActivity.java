/*
 * Shows and edits a device's AI alarm settings. onCreate builds the screen and asks the device for
 * its settings with command 0x08B2. onMessage decodes the 0x08B3 reply into aiSettings, turns it
 * into one visibility flag per ability bit, and showSettings draws it. After that, the checkboxes,
 * the three bottom dialogs and the track-time input all write into that same aiSettings object,
 * which is the state they share. The confirm icon serializes aiSettings and sends it as 0x08B0,
 * and the 0x08B1 reply either closes the screen after a delay or shows a failure toast.
 */
package com.vs98.tsapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.util.BitUtil;
import com.vs98.tsapp.util.ViewInject;
import com.vs98.tsapp.util.ViewInjector;

import java.util.LinkedList;

/**
 * manager, device and exitAfterDelay come from BaseSettingActivity. onClick serves both the layout
 * rows and the injected title views.
 */
public class AIActivity extends BaseSettingActivity implements OnClickListener
{

    /**
     * The seven detection boxes are also listed in checkBoxes, where the ability mask can hide
     * them. dispRegionBox and dispTargetBox are not in that list, so nothing in showSettings hides
     * them.
     */
    private CheckBox faceDetectBox, figureDetectBox, moveDetectBox, dispRegionBox, dispTargetBox, carDetectBox, animalDetectBox,
            advMoveDetectBox, faceRecognitionBox;
    /**
     * The track-time spinner position.
     */
    private int trackTimeIndex = 0;
    /**
     * Track-time choices. The same positions are hard-coded in the switch in
     * showSettings.
     */
    private Integer[] trackTimeChoices;

    /**
     * Clicking any of these rows reaches onClick. The first two also belong to ptzControls, so a
     * device with abilityPTZ of 0 hides them.
     */
    private RelativeLayout trackTimeLayout, trackModeLayout, sensitivityLayout, checkSizeLayout; // 追踪时间,追踪模式,灵敏度,目标尺寸

    /**
     * Each dialog is built on its first click and then reused, so its button handlers are created
     * once.
     */
    private BottomPanelDialog trackModeDialog;// 底部弹出框追踪模式
    private BottomPanelDialog checkSizeDialog;// 底部弹出框追目标查尺寸
    private BottomPanelDialog sensitivityDialog;// 底部弹出框灵敏度

    private Spinner targetTimeSpinner;
    private TextView trackModeText, checkSizeText, sensitivityText;
    private EditText targetTimeInput;

    /**
     * Rebuilt from aiSettings.abilityAI on each 0x08B3 reply. Entry i decides the visibility of
     * checkBoxes entry i.
     */
    private LinkedList<Boolean> aiAbilityFlags;
    /**
     * Order matters here, because position i is matched against position i of aiAbilityFlags.
     */
    private LinkedList<CheckBox> checkBoxes;
    /**
     * Hidden and disabled together when abilityPTZ is 0.
     */
    private LinkedList<View> ptzControls;

    /**
     * Marked click = true. onClick handles this id by going back.
     */
    @ViewInject(viewId = R.id.tv_left_title, click = true)
    private TextView leftTitle;

    @ViewInject(viewId = R.id.tv_title1)
    private TextView title;

    /**
     * Marked click = true. onClick handles this id by sending the settings to the device.
     */
    @ViewInject(viewId = R.id.iv_confirm, click = true)
    private ImageView confirmIcon;

    /**
     * Starts as an empty struct so the listeners and dialogs have an object to write to before the
     * device replies. The 0x08B3 reply replaces it, which drops any edits made before that reply
     * arrived.
     */
    private CppStruct.SMsgAVIoctrlGetAiResp aiSettings = new CppStruct.SMsgAVIoctrlGetAiResp();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai);


        // Runs after setContentView so the injected ids can be found in the layout, and before
        // confirmIcon, leftTitle and title are used below.
        ViewInjector.injectViews(this);

        // Created here and filled below and in onMessage.
        aiAbilityFlags = new LinkedList<>();
        checkBoxes = new LinkedList<>();
        ptzControls = new LinkedList<>();

        // actionbar apprearance setting
        confirmIcon.setBackgroundResource(R.drawable.transparent_bg);
        confirmIcon.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);
        Drawable backIcon = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Scales the back chevron to a quarter of its intrinsic size, so 96 by 96 becomes 24 by
        // 24. setCompoundDrawables draws using these bounds, so they must be set first.
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth() / 4, backIcon.getIntrinsicHeight() / 4);
        leftTitle.setCompoundDrawables(backIcon, null, null, null);
        title.setText(getResources().getString(R.string.aibaojingSetting));
        //actionbar appearence setting end

        targetTimeInput = (EditText) findViewById(R.id.ai_et_targettime);
        targetTimeSpinner = (Spinner) findViewById(R.id.ai_spinner_targettime);

        trackModeText = (TextView) findViewById(R.id.tv_modledes);// 跟踪模式
        checkSizeText = (TextView) findViewById(R.id.tv_targetsizedes);// 目标尺寸
        sensitivityText = (TextView) findViewById(R.id.tv_feelleaveldes);// 灵敏度

        faceDetectBox = (CheckBox) this.findViewById(R.id.flagFaceDetect);
        figureDetectBox = (CheckBox) this.findViewById(R.id.flagFigureDetect);
        moveDetectBox = (CheckBox) this.findViewById(R.id.flagMoveDetect);

        trackTimeLayout = (RelativeLayout) findViewById(R.id.trackTime);
        trackTimeLayout.setOnClickListener(this);
        trackModeLayout = (RelativeLayout) findViewById(R.id.trackMode);
        trackModeLayout.setOnClickListener(this);
        sensitivityLayout = (RelativeLayout) findViewById(R.id.checkSensitivity);
        sensitivityLayout.setOnClickListener(this);
        checkSizeLayout = (RelativeLayout) findViewById(R.id.checkSize);
        checkSizeLayout.setOnClickListener(this);

        dispRegionBox = (CheckBox) this.findViewById(R.id.dispRegion);
        dispTargetBox = (CheckBox) this.findViewById(R.id.dispTarget);
        carDetectBox = (CheckBox) this.findViewById(R.id.flagCarDetect);
        // One checkedListener serves every box and tells them apart by view id.
        carDetectBox.setOnCheckedChangeListener(checkedListener);
        animalDetectBox = (CheckBox) this.findViewById(R.id.flagAnimalDetect);
        animalDetectBox.setOnCheckedChangeListener(checkedListener);
        advMoveDetectBox = (CheckBox) this.findViewById(R.id.flagAdvMoveDetect);
        advMoveDetectBox.setOnCheckedChangeListener(checkedListener);
        faceRecognitionBox = (CheckBox) this.findViewById(R.id.flagFaceRecognition);
        faceRecognitionBox.setOnCheckedChangeListener(checkedListener);

        faceDetectBox.setOnCheckedChangeListener(checkedListener);
        figureDetectBox.setOnCheckedChangeListener(checkedListener);
        moveDetectBox.setOnCheckedChangeListener(checkedListener);
        dispRegionBox.setOnCheckedChangeListener(checkedListener);
        dispTargetBox.setOnCheckedChangeListener(checkedListener);

        // This order must match the ability-mask positions read in onMessage: face, figure, car,
        // animal, move, advanced move, face recognition.
        checkBoxes.add(faceDetectBox);
        checkBoxes.add(figureDetectBox);
        checkBoxes.add(carDetectBox);
        checkBoxes.add(animalDetectBox);
        checkBoxes.add(moveDetectBox);
        checkBoxes.add(advMoveDetectBox);
        checkBoxes.add(faceRecognitionBox);

        // These four are hidden together when the device reports abilityPTZ of 0.
        ptzControls.add(trackModeLayout);
        ptzControls.add(trackTimeLayout);
        ptzControls.add(targetTimeInput);
        ptzControls.add(targetTimeSpinner);


        trackTimeChoices = new Integer[]{0, 5, 10, 15, 30, 60, 255};
        // The adapter shows the Integer values themselves, so getSelectedItem in onClick returns
        // the seconds directly.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, R.layout.spinnerview, trackTimeChoices);
        adapter.setDropDownViewResource(R.layout.spinnerview);
        targetTimeSpinner.setAdapter(adapter);

        // Requests the current AI settings with no payload. The reply arrives in onMessage as
        // 0x08B3.
        manager.sendCommand(device, 0x08B2, null);
        // Limits the keyboard to digits, because the confirm case parses this text with
        // Integer.parseInt.
        targetTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

    }

    /**
     * Handles the two replies this screen waits for. Any other message type matches no case and is
     * ignored.
     */
    @Override
    public void onMessage(String devId, int msgType, byte[] msgData)
    {
        switch (msgType)
        {
            case 0x08B1:   //回复是否设置好参数
                // Any non-null reply body counts as success. A null body shows the failure text
                // and keeps the screen open.
                if (msgData != null)
                {
                    ToastUtils.showLongToastSafe(R.string.set_ok); //布防提交成功
                    exitAfterDelay();
                }
                else
                {
                    ToastUtils.showLongToastSafe(R.string.configSSID_setFail);
                }
                break;
            case 0x08B3:
                // Replaces the whole settings object with the decoded reply, so earlier local
                // edits are lost. From here on, checkedListener and the dialogs write into the new
                // object.
                aiSettings = CppStruct.fromBuffer(msgData, CppStruct.SMsgAVIoctrlGetAiResp.class);
                // Cleared first so a second reply does not add to the old flags.
                aiAbilityFlags.clear();
                // one flag per bit of the AI ability mask
                String bitStr = Integer.toBinaryString(aiSettings.abilityAI);
                // The loop runs once per character of the binary string, so it stops at the
                // highest set bit. A mask of 5 gives "101" and three flags, a mask of 0 gives "0"
                // and one flag, and a negative mask gives 32 flags.
                for (int i = 0; i < bitStr.length(); i++)
                {
                    // A position becomes true when BitUtil.getBit returns a positive value for bit
                    // i.
                    if (BitUtil.getBit(aiSettings.abilityAI, i) > 0)
                        aiAbilityFlags.add(true);
                    else aiAbilityFlags.add(false);
                }
                // Runs after the flags are rebuilt, because showSettings reads them to set box
                // visibility.
                showSettings();
                break;
        }
    }


    /**
     * Copies aiSettings onto the screen: the labels, the spinner position, box visibility, the PTZ
     * controls and the checked states. A mode, size or sensitivity value outside the handled cases
     * leaves the old label text in place.
     */
    private void showSettings()
    {
        if (aiSettings.trackMode == 0)
            trackModeText.setText(getResources().getString(R.string.trackModelNo));
        else if (aiSettings.trackMode == 1)
            trackModeText.setText(getResources().getString(R.string.trackModelPoint));
        else if (aiSettings.trackMode == 2)
            trackModeText.setText(getResources().getString(R.string.trackModelNavigate));
        int trackTime = aiSettings.getTrackTime();
        // Maps seconds to a position in trackTimeChoices. For example, 30 maps to position 4. Any
        // value not listed falls back to position 0, which is 0 seconds. This must change together
        // with trackTimeChoices.
        switch (trackTime)
        {
            case 0:
                trackTimeIndex = 0;
                break;
            case 5:
                trackTimeIndex = 1;
                break;
            case 10:
                trackTimeIndex = 2;
                break;
            case 15:
                trackTimeIndex = 3;
                break;
            case 30:
                trackTimeIndex = 4;
                break;
            case 60:
                trackTimeIndex = 5;
                break;
            case 255:
                trackTimeIndex = 6;
                break;
            default:
                trackTimeIndex = 0;
                break;
        }
        // Only the spinner moves here. targetTimeInput is left as it is, so any text typed there
        // still wins on confirm.
        targetTimeSpinner.setSelection(trackTimeIndex);
        if (aiSettings.checkSize == 0)
            checkSizeText.setText(getResources().getString(R.string.checkSizeToSmall));
        else if (aiSettings.checkSize == 1)
            checkSizeText.setText(getResources().getString(R.string.checkSizeSmall));
        else if (aiSettings.checkSize == 2)
            checkSizeText.setText(getResources().getString(R.string.checkSizeCenter));
        else if (aiSettings.checkSize == 3)
            checkSizeText.setText(getResources().getString(R.string.checkSizeBig));
        else if (aiSettings.checkSize == 4)
            checkSizeText.setText(getResources().getString(R.string.checkSizeToBig));

        // The middle sensitivity level reuses the checkSizeCenter label.
        if (aiSettings.checkSensitivity == 0)
            sensitivityText.setText(getResources().getString(R.string.alertSet_veryLow));
        else if (aiSettings.checkSensitivity == 1)
            sensitivityText.setText(getResources().getString(R.string.alertSet_low));
        else if (aiSettings.checkSensitivity == 2)
            sensitivityText.setText(getResources().getString(R.string.checkSizeCenter));
        else if (aiSettings.checkSensitivity == 3)
            sensitivityText.setText(getResources().getString(R.string.alertSet_high));
        else if (aiSettings.checkSensitivity == 4)
            sensitivityText.setText(getResources().getString(R.string.alertSet_veryHigh));

        // Boxes past the end of aiAbilityFlags keep their current visibility. For example, a 3-bit
        // mask leaves the last four boxes as they are. Bits past the seventh have no box.
        if (aiAbilityFlags.size() > 0)
        {
            // The loop stops at the shorter of the two lists, so it never reads past the end of
            // either.
            for (int i = 0; i < aiAbilityFlags.size() && i < checkBoxes.size(); i++)
            {
                checkBoxes.get(i).setVisibility(aiAbilityFlags.get(i) ? View.VISIBLE : View.GONE);
            }
        }

        // Only a value of 0 changes the PTZ controls. A nonzero value leaves them as they are.
        if (aiSettings.abilityPTZ == 0)
        {
            for (int i = 0; i < ptzControls.size(); i++)
            {
                ptzControls.get(i).setClickable(false);
                ptzControls.get(i).setEnabled(false);
                ptzControls.get(i).setFocusable(false);
                ptzControls.get(i).setVisibility(View.GONE);
            }
        }


        // setChecked fires checkedListener for any box whose state changes. The listener writes
        // the same 0 or 1 back into aiSettings, so the struct stays as received.
        faceDetectBox.setChecked(aiSettings.flagFaceDetect != 0);
        figureDetectBox.setChecked(aiSettings.flagFigureDetect != 0);
        carDetectBox.setChecked(aiSettings.flagCarDetect != 0);
        animalDetectBox.setChecked(aiSettings.flagAnimalDetect != 0);
        moveDetectBox.setChecked(aiSettings.flagMoveDetect != 0);
        advMoveDetectBox.setChecked(aiSettings.flagAdvMoveDetect != 0);
        faceRecognitionBox.setChecked(aiSettings.flagFaceRecognition != 0);
        dispRegionBox.setChecked(aiSettings.dispRegion != 0);
        dispTargetBox.setChecked(aiSettings.dispTarget != 0);
    }


    // 布防监听
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
    {

        // Field initializers run before onCreate, so this listener already exists when onCreate
        // attaches it, even though it is declared further down. Each case stores 1 for checked and
        // 0 for unchecked in the matching aiSettings byte. Nothing is sent until confirm.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Ids not listed here are ignored.
            switch (buttonView.getId())
            {
                case R.id.flagFaceDetect:
                    aiSettings.flagFaceDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagFigureDetect:
                    aiSettings.flagFigureDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagMoveDetect:
                    aiSettings.flagMoveDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.dispRegion:
                    aiSettings.dispRegion = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.dispTarget:
                    aiSettings.dispTarget = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagCarDetect:
                    aiSettings.flagCarDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagAnimalDetect:
                    aiSettings.flagAnimalDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagAdvMoveDetect:
                    aiSettings.flagAdvMoveDetect = (byte) (isChecked ? 1 : 0);
                    break;
                case R.id.flagFaceRecognition:
                    aiSettings.flagFaceRecognition = (byte) (isChecked ? 1 : 0);
                    break;
            }
        }
    };


    /**
     * Handles the four layout rows and the two injected title views. Picks made in the dialogs
     * only change aiSettings and the labels; only the confirm case sends anything.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.trackTime:
                // Moves the cursor past the existing text before focusing, so typing adds to the
                // end.
                targetTimeInput.setSelection(targetTimeInput.getText().length());
                targetTimeInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); //软键盘唤起
                // Asks for the soft keyboard for targetTimeInput, whose text the confirm case
                // reads.
                inputManager.showSoftInput(targetTimeInput, InputMethodManager.SHOW_IMPLICIT);
                break;
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.iv_confirm:
                // The track time sent is the one typed in targetTimeInput, or else the spinner's
                // Integer item.
                String typedTime = targetTimeInput.getText().toString().trim();
                // With an empty field and the spinner at position 4, the value sent is 30. Typing
                // 20 sends 20 whatever the spinner shows. The cast unboxes the spinner's Integer
                // item.
                int trackTime = typedTime.isEmpty() ? (int) targetTimeSpinner.getSelectedItem() : Integer.parseInt(typedTime);
                // The time goes through setTrackTime, the counterpart of the getTrackTime read in
                // showSettings.
                aiSettings.setTrackTime(trackTime);
                // Sends the whole struct, including all checkbox and dialog edits. The result
                // comes back to onMessage as 0x08B1.
                manager.sendControl(device, 0x08B0, CppStruct.toBuffer(aiSettings));
                break;
            case R.id.trackMode:
                // Built once with setCancelable(false), so only its buttons close it. Each option
                // sets trackMode, updates the label and dismisses.
                if (trackModeDialog == null)
                    trackModeDialog = new BottomPanelDialog.Builder(AIActivity.this)
                            .setCancelable(false).setContentLayout(R.layout.dialog_ai_modle)
                            .setTheme(R.style.customedialog).addClickListener(R.id.btn_no_genzong, new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    // Mode values: 0 is no tracking, 1 is point tracking, 2
                                    // matches the navigate label. showSettings reads
                                    // the same values back.
                                    aiSettings.trackMode = 0;
                                    trackModeText.setText(getResources().getString(R.string.trackModelNo));
                                    trackModeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_point_genzong, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.trackMode = 1;
                                    trackModeText.setText(getResources().getString(R.string.trackModelPoint));
                                    trackModeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_xunhang_genzong, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.trackMode = 2;
                                    trackModeText.setText(getResources().getString(R.string.trackModelNavigate));
                                    trackModeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_modle_cancle, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Cancel closes the dialog without changing aiSettings or the
                                    // label.
                                    trackModeDialog.dismiss();
                                }
                            })

                            .create();
                if (aiSettings != null)
                    trackModeDialog.show();
                else
                    ToastUtils.showShortToastSafe(getResources().getString(R.string.dialog_error_title));
                break;
            case R.id.checkSize:
                // 显示目标框
                if (checkSizeDialog == null)
                    checkSizeDialog = new BottomPanelDialog.Builder(AIActivity.this)
                            .setCancelable(false).setContentLayout(R.layout.dialog_ai_targetsize)
                            .setTheme(R.style.customedialog)
                            .addClickListener(R.id.btn_toosmall, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Size values run from 0 (too small) to 4 (too big), the same
                                    // range showSettings labels.
                                    aiSettings.checkSize = 0;
                                    checkSizeText.setText(getResources().getString(R.string.checkSizeToSmall));
                                    checkSizeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_small, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSize = 1;
                                    checkSizeText.setText(getResources().getString(R.string.checkSizeSmall));
                                    checkSizeDialog.dismiss();
                                }
                            })
                            .addClickListener(R.id.btn_middle, new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSize = 2;
                                    checkSizeText.setText(getResources().getString(R.string.checkSizeCenter));
                                    checkSizeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_big,
                            new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSize = 3;
                                    checkSizeText.setText(getResources().getString(R.string.checkSizeBig));
                                    checkSizeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_toobig, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSize = 4;
                                    checkSizeText.setText(getResources().getString(R.string.checkSizeToBig));
                                    checkSizeDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_targetsize_cancle, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Cancel leaves checkSize and its label unchanged.
                                    checkSizeDialog.dismiss();
                                }
                            })
                            .create();
                if (aiSettings != null)
                    checkSizeDialog.show();
                else
                    ToastUtils.showShortToastSafe(getResources().getString(R.string.dialog_error_title));
                break;
            case R.id.checkSensitivity:
                // 显示灵敏度
                if (sensitivityDialog == null)
                    sensitivityDialog = new BottomPanelDialog.Builder(AIActivity.this)
                            .setCancelable(false).setContentLayout(R.layout.dialog_ai_feelleavel)
                            .setTheme(R.style.customedialog)
                            .addClickListener(R.id.btn_toolow, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Sensitivity values run from 0 (very low) to 4 (very high),
                                    // the same range showSettings labels.
                                    aiSettings.checkSensitivity = 0;
                                    sensitivityText.setText(getResources().getString(R.string.alertSet_veryLow));
                                    sensitivityDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_low, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSensitivity = 1;
                                    sensitivityText.setText(getResources().getString(R.string.alertSet_low));
                                    sensitivityDialog.dismiss();
                                }
                            })
                            .addClickListener(R.id.btn_center, new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSensitivity = 2;
                                    sensitivityText.setText(getResources().getString(R.string.checkSizeCenter));
                                    sensitivityDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_high,
                            new OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSensitivity = 3;
                                    sensitivityText.setText(getResources().getString(R.string.alertSet_high));
                                    sensitivityDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_toohigh, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    aiSettings.checkSensitivity = 4;
                                    sensitivityText.setText(getResources().getString(R.string.alertSet_veryHigh));
                                    sensitivityDialog.dismiss();
                                }
                            }).addClickListener(R.id.btn_feelleavel_cancle, new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Cancel leaves checkSensitivity and its label unchanged.
                                    sensitivityDialog.dismiss();
                                }
                            })
                            .create();
                if (aiSettings != null)
                    sensitivityDialog.show();
                else
                    ToastUtils.showShortToastSafe(getResources().getString(R.string.dialog_error_title));
                break;
        }
    }

    /**
     * Has no body here; the settings request is sent from onCreate.
     */
    @Override
    protected void onReady()
    {

    }
}
