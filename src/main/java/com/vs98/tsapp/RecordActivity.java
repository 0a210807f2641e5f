/*
 * Lets the user view and change a device's recording schedule: a start time, an end time and a
 * checkbox for whether recording is on. Once ready it issues two commands, and onMessage decodes
 * each reply by its type. Those replies fill the form from the stored setting and record whether
 * an SD card is present. Picker choices and the SD-card result reach the widgets through
 * timeHandler. The confirm icon packs the form into a request, which is only sent while a card is
 * known, and a successful set reply shows a toast and leaves the screen after a delay.
 */
package com.vs98.tsapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlGetRecordReq;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlGetSDCardResp;
import com.vs98.tsapp.manager.tutk.CppStruct.SMsgAVIoctrlSetRecordResp;
import com.vs98.tsapp.others.ProgressDialogHelper;

public class RecordActivity extends BaseSettingActivity implements View.OnClickListener {
    private TextView titleView,leftTitleView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private TextView startTimeText;
    private TextView closeTimeText;
   
    private CheckBox recordCheckBox;
    /**
     * Starts true so checking and saving work until an SD-card reply says otherwise. Only the
     * handler's what 0 branch changes it.
     */
    private boolean sdCardAvailable = true;
    private ProgressDialogHelper loadingDialog;


	@Override
	protected void onReady() {
		// Both commands carry no payload. Their replies come back through onMessage, which is the
		// only place that updates the form from the device.
		requestCommand(786, null);
    	requestCommand(2134, null);
	}

	/**
	 * Last decoded SD-card reply. onMessage sets it before posting message 0, so the handler can
	 * read its status.
	 */
	private SMsgAVIoctrlGetSDCardResp sdCardResp;
    
    @Override
    void initView() {
    	
    	loadingDialog = new ProgressDialogHelper(this);
    	
        titleView = (TextView) findViewById(R.id.tv_title1);
        findViewById(R.id.iv_right_title).setOnClickListener(this);
        leftTitleView = (TextView) findViewById(R.id.tv_left_title);
        recordCheckBox = (CheckBox) findViewById(R.id.triggerVideotape);
        ImageView confirmImg = (ImageView) findViewById(R.id.iv_confirm);

        // Clearing the background first and then setting the confirm icon replaces whatever
        // background the layout gave it.
        confirmImg.setBackgroundResource(0);
        confirmImg.setBackgroundResource(R.drawable.navigation_bar_icons_confirm);

        startTimeText = (TextView) findViewById(R.id.recode_start_time);
        closeTimeText = (TextView) findViewById(R.id.recode_close_time);
        startTimeLayout = (RelativeLayout) findViewById(R.id.starttime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.endtime);

        titleView.setText(R.string.dev_set_list_record_set);


        leftTitleView.setOnClickListener(this);

        endTimeLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);

        // While no SD card is known, any check is undone at once with a toast, so recording can't
        // be switched on. The setChecked calls in applyRecordSetting and in the handler also pass
        // through here.
        recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
            	if(!sdCardAvailable){
            		ToastUtils.showLongToastSafe(R.string.tfSet_noTf);
            		recordCheckBox.setChecked(false);
            	}
            }
        });

        // 调整大小.
        Drawable drawableBack = getResources()
                .getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Draws the back chevron at a quarter of its natural size; for example, an intrinsic 96×96
        // icon becomes 24×24. setCompoundDrawables uses these bounds as given.
        drawableBack.setBounds(0, 0, drawableBack.getIntrinsicWidth() / 4,
                drawableBack.getIntrinsicHeight() / 4);
        leftTitleView.setCompoundDrawables(drawableBack, null, null, null);

    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_record);
    }

    /**
     * Turns the two hour:minute labels into a request. Each label is split at the colon and each
     * half is parsed as a byte, so "08:30" gives hour 8 and minutes 30. It relies on both labels
     * already holding that form, which applyRecordSetting and the picker handler write.
     */
    public SMsgAVIoctrlGetRecordReq buildRecordRequest() {
        SMsgAVIoctrlGetRecordReq recordReq = new SMsgAVIoctrlGetRecordReq();
        String start = startTimeText.getText().toString();
        String close = closeTimeText.getText().toString();
        String[] startHM = start.split(":");
        String[] closeHM = close.split(":");
        recordReq.startHour = Byte.parseByte(startHM[0].equals("00") ? "0"
                : startHM[0]);
        recordReq.startMins = Byte.parseByte(startHM[1].equals("00") ? "0"
                : startHM[1]);
        recordReq.closeHour = Byte.parseByte(closeHM[0].equals("00") ? "0"
                : closeHM[0]);
        recordReq.closeMins = Byte.parseByte(closeHM[1].equals("00") ? "0"
                : closeHM[1]);
        // A checked box sends record type 4, and an unchecked one sends 0.
        recordReq.recordType = recordCheckBox.isChecked() ? 4 : 0;
        return recordReq;
    }

    /**
     * Fills the form from a decoded setting and ignores null. Any record type other than 0 shows
     * as checked. If no SD card is known, the checkbox listener immediately unchecks it again with
     * a toast.
     */
    public void applyRecordSetting(SMsgAVIoctrlGetRecordReq recordReq) {
        if (recordReq == null)return;
        if (recordReq.recordType == 0) {
            recordCheckBox.setChecked(false);
        } else
            recordCheckBox.setChecked(true);

        startTimeText.setText(BaojinActivity.formatTime(
                recordReq.startHour, recordReq.startMins));
        closeTimeText.setText(BaojinActivity.formatTime(
                recordReq.closeHour, recordReq.closeMins));
    }

    @Override
    public void onMessage(String uid, int type, byte[] data) {
	 	switch (type) {
	 	// Stored record setting: decode it and show it. A buffer that doesn't decode leaves the
	 	// form as it was.
	 	case 787:
	 		SMsgAVIoctrlGetRecordReq recordSetting = CppStruct.fromBuffer(data, SMsgAVIoctrlGetRecordReq.class);
	 		if(recordSetting == null){
	 			return;
	 		}
	 		applyRecordSetting(recordSetting);
	 		break;
	 		
	 	// Reply to a save. A nonzero result keeps the user on the screen with a failure toast,
	 	// while 0 confirms and closes after a delay.
	 	case 785:
	 		SMsgAVIoctrlSetRecordResp resp = CppStruct.fromBuffer(data, SMsgAVIoctrlSetRecordResp.class);
	 		if(resp == null){
	 			return;
	 		}
	 		if(resp.result != 0){
	 			ToastUtils.showLongToastSafe(R.string.configSSID_setFail);
	 			return;
	 		}
	 		ToastUtils.showLongToastSafe(R.string.set_ok);
	 		exitAfterDelay();
	 		break;
	 		
	 	// SD-card status. The reply is kept in the field and the widget updates are handed to
	 	// timeHandler, so they run on the thread that created it rather than on the one delivering
	 	// messages.
	 	case 2135:
	 		sdCardResp = CppStruct.fromBuffer(data, SMsgAVIoctrlGetSDCardResp.class);
	 		if(sdCardResp == null){
	 			return;
	 		}
	 		timeHandler.sendEmptyMessage(0);
	 		break;
	 	}
    }
  
    /**
     * Created without a looper argument, so it is bound to the thread that builds the activity,
     * where the views live. Message what 1 carries a picked time, and what 0 applies the stored
     * SD-card reply.
     */
    private Handler timeHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg != null && msg.what == 1){
    			int minute = (Integer) msg.getData().get("minute");
                int hour = (Integer) msg.getData().get("hour");

                // Tag 1 comes from the start-time row. Any other tag, which is 2 from the end row,
                // updates the end time.
                if (msg.getData().getInt("tag") == 1) {
    				startTimeText.setText(BaojinActivity.formatTime(hour, minute));
                } else {
                	closeTimeText.setText(BaojinActivity.formatTime(hour, minute));
                    
                }
    		}
    		
    		if(msg.what == 0){
    			// Status 0 is treated as no card: saving is blocked, the user is told, and
    			// recording is unticked. Any other status allows both again.
    			if(sdCardResp.status == 0){
    				sdCardAvailable = false;
    				ToastUtils.showLongToastSafe(R.string.tfSet_noTf);
    				recordCheckBox.setChecked(false);
    			} else {
    				sdCardAvailable = true;
    			}
    			// Drops any further what 0 messages already queued, since they would apply the
    			// same stored reply again.
    			removeMessages(msg.what);
    		}
    	}
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;

            case R.id.iv_right_title:
                saveRecordSetting();
                break;

            case R.id.starttime:
                // The start row uses tag 1. The label passed is only the anchor the popup is shown
                // against.
                showTimePicker(startTimeText, 1);
                applyTransition();
                break;

            case R.id.endtime:
                // Tag 2 routes the pick to the end label. startTimeText here is just the popup's
                // anchor, and the popup is full-screen and bottom-aligned either way.
                showTimePicker(startTimeText, 2);
                break;
        }
    }

    private void saveRecordSetting(){
    	// Without an SD card nothing is sent and no message is shown. Otherwise the result arrives
    	// later in onMessage as a set reply.
    	if(sdCardAvailable){
            sendRequest(784, CppStruct.toBuffer(buildRecordRequest()));
    	}
    }
    /**
     * Shows a full-screen popup from the bottom with a 24-hour picker. Confirm posts the picked
     * hour, minute and the caller's tag to timeHandler as what 1. Cancel and a tap on the outer
     * layout only dismiss it.
     */
    private void showTimePicker(View view, final int tag) {
        View popView = View.inflate(this, R.layout.dialog_datepicker, null);
        final TimePicker timePicker = (TimePicker) popView
                .findViewById(R.id.TimePicker);
        timePicker.setIs24HourView(true);
        // The second call replaces the first, so the picker's child fields can't take focus and no
        // keyboard entry is possible; values change by scrolling only.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_AFTER_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        final PopupWindow popup = new PopupWindow(popView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setTouchable(true);
        popup.setFocusable(true);
        // A non-null background lets the popup respond to outside touches and the back key on
        // older platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setAnimationStyle(R.style.popwin_anim_style);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // 取消
        popView.findViewById(R.id.datepicker_btcancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();

                    }
                });
        // 确定
        popView.findViewById(R.id.datepicker_btsure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        // The values go through a Bundle so the handler, not this listener, writes
                        // the label; the tag tells it which one.
                        Message msg = timeHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        
                        bundle.putInt("hour", timePicker.getCurrentHour());
    					bundle.putInt("minute",
    							timePicker.getCurrentMinute());
                        bundle.putInt("tag", tag);
                        msg.setData(bundle);
                        msg.what = 1;
                        timeHandler.sendMessage(msg);
                    }
                });
        // 取消
        popView.findViewById(R.id.ll_pop).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
    }

    /**
     * Plays the slide-in animation pair for the next activity change. Only the start-time row
     * calls it.
     */
    public void applyTransition() {
        // 设置转场动画.
        overridePendingTransition(R.anim.ac_st_in, R.anim.ac_st_out);
    }

}
