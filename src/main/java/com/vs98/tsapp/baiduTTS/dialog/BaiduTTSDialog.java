/*
 * Dialog that takes text and a voice sex from the user and hands them to an UploadCallback.
 * onCreate inflates the layout, anchors a full-width, one-third-height window to the bottom and
 * wires up the button and radio group. onClick validates the text and calls the callback. The
 * owner later reports the outcome through onResult, which closes the dialog on success.
 */
package com.vs98.tsapp.baiduTTS.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blankj.utilcode.utils.n;
import com.vs98.tsapp.R;
import com.vs98.tsapp.utils.ScreenUtils;
import com.vs98.tsapp.manager.TtsManager;

/**
 * 百度语音合成
 */
public class BaiduTTSDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected TtsManager.UploadTask resultListener;
    private Context context;
    /**
     * Starts at 0 whatever radio button the layout checks first; only onCheckedChanged changes it.
     */
    private int sex = 0; //0女，1男
    private Button uploadButton;
    private EditText inputText;
    private RadioGroup sexGroup;
    private RadioButton maleButton, femaleButton;
    private UploadCallback uploadCallback;

    public BaiduTTSDialog(Context context, UploadCallback callback) {
        super(context);
        this.context = context;
        this.uploadCallback=callback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_baidutts);
        Window window = getWindow();
        //去除标题下面的分割线
        View divider = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context);
        // One third of the screen height, e.g. 1920 / 3 = 640 px.
        params.height = ScreenUtils.getScreenHeight(context) / 3;
        window.setAttributes(params);
        // The listeners below read these fields, so they work only after onCreate has run.
        uploadButton = (Button) window.findViewById(R.id.baidutts_hecheng_upload);
        inputText = (EditText) window.findViewById(R.id.baidutts_input_text);
        sexGroup = (RadioGroup) window.findViewById(R.id.baidutts_sex);
        femaleButton = (RadioButton) window.findViewById(R.id.baidutts_female);
        maleButton = (RadioButton) window.findViewById(R.id.baidutts_male);
        uploadButton.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.baidutts_hecheng_upload:
                String inputString = inputText.getText().toString();
                // Empty text stops here and the callback is not called.
                if (TextUtils.isEmpty(inputString)) {
                    n.a(context.getResources().getString(R.string.jingbao_hintinput));
                    return;
                }
                // A selected button is treated as an upload already running; otherwise the
                // callback always gets hasPower true.
                if (!view.isSelected()) {
                    //可上传
                    uploadCallback.upload(sex,true,inputString);
                } else {
                    //不可上传
                    n.a(context.getResources().getString(R.string.jingbao_uploading));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // These are two separate checks: an id matching neither button, such as -1 when the group
        // is cleared, leaves sex unchanged.
        if (maleButton.getId() == checkedId) {
            sex = 1;
        }
        if (femaleButton.getId() == checkedId) {
            sex = 0;
        }
    }

    /**
     * 上传结果
     * @param isOk 结果
     */
    public void onResult(Boolean isOk) {
        //上传完成
        if (resultListener != null && !resultListener.isFinished()) {
            resultListener.finish();
        }
        // The pending task is finished before the result is checked, so it ends on failure too; a
        // failure keeps the text and the dialog open.
        if (!isOk) {
            n.a(context.getResources().getString(R.string.jingbao_uploading));
            return;
        }
        // Clearing the field before dismiss means a reused instance opens with an empty field.
        inputText.setText("");
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Implemented by the owner; upload receives the sex (0 or 1), a permission flag and the
     * non-empty text.
     */
    public interface UploadCallback{

        void upload(int sex,boolean hasPower,String inputString);

    }

}
