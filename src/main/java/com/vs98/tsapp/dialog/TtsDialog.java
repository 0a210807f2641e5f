/*
 * Shows a bottom sheet, one third of the screen high, where the user types text, picks a voice sex
 * with two radio buttons and taps upload. onCheckedChanged keeps the sex field in step with the
 * radio group. onClick passes sex, a true flag and the text to the UploadListener.
 * onUploadFinished takes the outcome: it releases any unfinished uploader, then either shows the
 * uploading toast or clears the text and dismisses.
 */
package com.vs98.tsapp.dialog;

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

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.R;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.util.InputValidator;


public class TtsDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    private Button uploadButton;
    private EditText inputText;
    private UploadListener listener;
    private RadioGroup sexGroup;
    private RadioButton femaleButton;
    private RadioButton maleButton;
    /**
     * 0 for female and 1 for male, as set in onCheckedChanged. It starts at 0 before any button is
     * checked.
     */
    private int sex = 0;
    protected NetDevManager.FileUploader uploader;

    public TtsDialog(Context context, UploadListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_baidutts);
        Window window=getWindow();
        // Recolors the platform title divider if a view by that name is found, otherwise skips it.
        View divider= findViewById(context.getResources().getIdentifier("android:id/titleDivider",null,null));
        if (divider!=null){
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params=window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width=InputValidator.getScreenWidth(context);
        params.height=InputValidator.getScreenHeight(context)/3;
        window.setAttributes(params);
        uploadButton= (Button) window.findViewById(R.id.baidutts_hecheng_upload);
        inputText= (EditText) window.findViewById(R.id.baidutts_input_text);
        sexGroup= (RadioGroup) window.findViewById(R.id.baidutts_sex);
        femaleButton= (RadioButton) window.findViewById(R.id.baidutts_female);
        maleButton= (RadioButton) window.findViewById(R.id.baidutts_male);
        uploadButton.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.baidutts_hecheng_upload){
            String input = inputText.getText().toString();
            // Null or empty input is rejected with a hint toast, and nothing is sent.
            if (TextUtils.isEmpty(input)){
                ToastUtils.showShortToastSafe(context.getResources().getString(R.string.jingbao_hintinput));
                return;
            }
            // While the button is selected, a tap only shows the uploading toast and sends
            // nothing.
            if (!v.isSelected()){
                listener.upload(sex,true, input);
            }else{
                ToastUtils.showShortToastSafe(context.getResources().getString(R.string.jingbao_uploading));
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // These are two separate checks, so an id that matches neither button leaves sex
        // unchanged.
        if (maleButton.getId()==checkedId){
            sex =1;
        }
        if (femaleButton.getId()==checkedId){
            sex =0;
        }
    }

    /**
     * On false, the dialog and its text stay as they are. On true, the input is cleared before
     * dismissing.
     */
    public void onUploadFinished(Boolean finished){
        if (null != uploader && !uploader.isDone()) {
            uploader.release();
        }
        if (!finished){
            ToastUtils.showShortToastSafe(context.getResources().getString(R.string.jingbao_uploading));
        }else{
            inputText.setText("");
            dismiss();
        }
    }

    /**
     * Adds nothing to Dialog's own dismiss. onUploadFinished calls it on success.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * onClick always calls this with record set to true.
     */
    public interface UploadListener {
        void upload(int sex,boolean record,String text);
    }


}
