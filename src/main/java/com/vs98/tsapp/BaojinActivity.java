/*
 * Runs a request/answer exchange with the camera and two ways of making an alarm sound. onReady
 * asks for the current motion-alarm struct, and onMessage keeps the whole struct and shows its
 * fields. The save button copies the widgets back into that struct and sends it, and the
 * acknowledgement closes the screen. Sounds come either from the hold-to-record dialog, whose
 * audio a capture thread writes to a cache file, or from text synthesised to a cache file. Both
 * paths end in uploadSound, which polls the uploader on the main thread until it finishes or times
 * out.
 */
package com.vs98.tsapp;

import android.app.TimePickerDialog;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.dialog.JingbaoDialog;
import com.vs98.tsapp.dialog.TtsDialog;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Alarm settings of one device (opened from its settings menu with the "devID" extra): the camera's
 * motion alarm (on/off, level, what it triggers, its hours) and its alarm sound, recorded or spoken from
 * a text and uploaded to the camera over RDT. It also gives the schedule screens their "H:mm" time texts.
 */
public class BaojinActivity extends BaseSettingActivity implements View.OnClickListener,
        JingbaoDialog.RecordCallback, TtsDialog.UploadListener {
    /** The IOTC channel the alarm sound is uploaded on. */
    private static final int SOUND_CHANNEL = 1;
    /**
     * Milliseconds, measured on uptimeMillis, that uploadSound waits for the camera before giving
     * up: 15 s.
     */
    private static final int UPLOAD_TIMEOUT = 15000;

    /**
     * Starts as a new struct, so a save pressed before the device answers still has an object to
     * fill.
     */
    private CppStruct.SMsgAVIoctrlMDAlarmReq alarm = new CppStruct.SMsgAVIoctrlMDAlarmReq();
    private CheckBox enableCheck, soundCheck, recordCheck, pushCheck;
    private SeekBar levelBar;
    private TextView startTimeText, closeTimeText;
    private JingbaoDialog recordDialog;
    private TtsDialog ttsDialog;
    private File soundFile;
    /**
     * Stream of the recording in progress. It is closed when the dialog reports the recording
     * finished, or when the next recording starts.
     */
    private FileOutputStream soundOut;
    /**
     * True only between startRecording and stopRecording, so stopCapture is called only after a
     * capture was started here.
     */
    private boolean recording;
    private TextToSpeech tts;
    /**
     * Created with the activity on the main thread, so the upload poll runs there too.
     */
    private final Handler handler = new Handler();

    /** "8:05" for 8 h 5 min. */
    public static String formatTime(int hour, int min) {
        // Hours are not padded and minutes always have two digits: (13, 30) gives "13:30".
        return String.format("%d:%02d", hour, min);
    }

    /** Minutes after midnight of an "H:mm" text, e.g. 485 for "8:05"; 0 when it is no such text. */
    public static int parseMinutes(String time) {
        // The text is split on ':', and the two parts become hours * 60 + minutes, with no range
        // check: "25:99" gives 1599. A missing part or a non-number throws an unchecked exception,
        // which the catch turns into 0.
        String[] parts = time.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_baojin);
    }

    @Override
    void initView() {
        ((TextView) findViewById(R.id.tv_title1)).setText(R.string.dev_set_list_aler_set);
        enableCheck = (CheckBox) findViewById(R.id.alarm_enable);
        levelBar = (SeekBar) findViewById(R.id.alarm_level);
        soundCheck = (CheckBox) findViewById(R.id.alarm_sound);
        recordCheck = (CheckBox) findViewById(R.id.alarm_record);
        pushCheck = (CheckBox) findViewById(R.id.alarm_push);
        startTimeText = (TextView) findViewById(R.id.alarm_start_time);
        closeTimeText = (TextView) findViewById(R.id.alarm_close_time);
        // The two time texts open the time picker, and the two sound entries open their dialogs.
        int[] clickable = {R.id.tv_left_title, R.id.iv_right_title, R.id.alarm_start_time, R.id.alarm_close_time,
                R.id.alarm_record_sound, R.id.alarm_tts_sound};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onReady() {
        // 2208 asks for the motion alarm; 2209 answers with it.
        requestCommand(2208, null);
    }

    @Override
    public void onMessage(String devid, int cmd, byte[] data) {
        switch (cmd) {
            case 2209:
                // A null result leaves both the screen and the kept struct unchanged.
                CppStruct.SMsgAVIoctrlMDAlarmReq read = CppStruct.fromBuffer(data, CppStruct.SMsgAVIoctrlMDAlarmReq.class);
                if (read == null) {
                    return;
                }
                // Kept whole, so the fields this screen does not show go back as they came.
                alarm = read;
                enableCheck.setChecked(alarm.enable != 0);
                levelBar.setProgress(alarm.level);
                soundCheck.setChecked(alarm.trigAudioOut != 0);
                recordCheck.setChecked(alarm.trigRecord != 0);
                pushCheck.setChecked(alarm.trigMsgPush != 0);
                startTimeText.setText(formatTime(alarm.startHour, alarm.startMins));
                closeTimeText.setText(formatTime(alarm.closeHour, alarm.closeMins));
                break;
            // The answer to the save request sent by the save button.
            case 2207:
                ToastUtils.showLongToastSafe(R.string.set_ok);
                exitAfterDelay();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                finishWithAnimation();
                break;
            case R.id.iv_right_title:
                // Checked boxes become 1 and cleared ones 0.
                alarm.enable = (byte) (enableCheck.isChecked() ? 1 : 0);
                alarm.level = (byte) levelBar.getProgress();
                alarm.trigAudioOut = (byte) (soundCheck.isChecked() ? 1 : 0);
                alarm.trigRecord = (byte) (recordCheck.isChecked() ? 1 : 0);
                alarm.trigMsgPush = (byte) (pushCheck.isChecked() ? 1 : 0);
                // The chosen times live only in the texts, so they are parsed back here; "8:05"
                // gives 485, that is startHour 8 and startMins 5.
                int start = parseMinutes(startTimeText.getText().toString());
                int close = parseMinutes(closeTimeText.getText().toString());
                alarm.startHour = (byte) (start / 60);
                alarm.startMins = (byte) (start % 60);
                alarm.closeHour = (byte) (close / 60);
                alarm.closeMins = (byte) (close % 60);
                // 2206 sets the motion alarm; 2207 answers.
                sendRequest(2206, CppStruct.toBuffer(alarm));
                break;
            case R.id.alarm_start_time:
            case R.id.alarm_close_time:
                pickTime((TextView) v);
                break;
            case R.id.alarm_record_sound:
                if (recordDialog == null) {
                    recordDialog = new JingbaoDialog(this, this);
                }
                recordDialog.show();
                break;
            case R.id.alarm_tts_sound:
                if (ttsDialog == null) {
                    ttsDialog = new TtsDialog(this, this);
                }
                ttsDialog.show();
                break;
        }
    }

    private void pickTime(final TextView view) {
        // The picker opens at the time shown, or at 0:00 when the text does not parse. The 24-hour
        // mode (true) matches the H:mm texts.
        int minutes = parseMinutes(view.getText().toString());
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int min) {
                // Only the text changes here; the struct takes the new time when the user saves.
                view.setText(formatTime(hour, min));
            }
        }, minutes / 60, minutes % 60, true).show();
    }

    /** Starts recording the alarm sound (the hold-to-record dialog's press): 8 kHz G.711 A-law, as the talk. */
    public void startRecording() {
        // Ends any capture still running before a new one starts on the same file.
        stopRecording();
        // A tap too short to count leaves the last recording's file open.
        if (soundOut != null) {
            try {
                soundOut.close();
            } catch (IOException ignore) {
            }
        }
        // The file name is fixed, so each recording overwrites the previous one.
        soundFile = new File(getCacheDir(), "alarm.g711");
        try {
            soundOut = new FileOutputStream(soundFile);
        } catch (IOException e) {
            // If the file cannot be opened, no capture starts and recording stays false.
            return;
        }
        // The capture callback writes to this local copy, so replacing soundOut on a later call
        // does not redirect an older capture's data.
        final FileOutputStream out = soundOut;
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until stopRecording.
                AudioEchoProcessor.getInstance().startCapture(new AudioEchoProcessor.AudioDataListener() {
                    @Override
                    public void onAudioData(byte[] data, int dataLen) {
                        try {
                            // Write errors are dropped so that capture goes on; the file may then
                            // lack that data.
                            out.write(data, 0, dataLen);
                        } catch (IOException ignore) {
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops recording the alarm sound. */
    public void stopRecording() {
        if (recording) {
            recording = false;
            AudioEchoProcessor.getInstance().stopCapture();
        }
    }

    @Override
    public void onRecordFinished(boolean finished) {
        try {
            // The file is closed before upload, so everything written so far is in it.
            soundOut.close();
        } catch (IOException ignore) {
        }
        // false marks a recorded sound, so the result is reported to recordDialog.
        uploadSound(soundFile, false);
    }

    /** Speaks the text into a sound file, with a lower voice for the male choice (1), and uploads it. */
    @Override
    public void upload(final int sex, boolean record, final String text) {
        final File file = new File(getCacheDir(), "alarm.wav");
        // Any earlier engine is shut down before a new one replaces it.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    ToastUtils.showLongToastSafe(R.string.errys);
                    return;
                }
                // A pitch below 1.0 is lower than normal and above 1.0 higher: 0.8 for choice 1,
                // 1.2 for any other.
                tts.setPitch(sex == 1 ? 0.8f : 1.2f);
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String id) {
                    }

                    @Override
                    public void onDone(String id) {
                        // Posted to the UI thread because uploadSound uses the main-thread handler
                        // and the dialogs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadSound(file, true);
                            }
                        });
                    }

                    @Override
                    public void onError(String id) {
                        ToastUtils.showLongToastSafe(R.string.errys);
                    }
                });
                // "alarm" is the utterance id handed back to the progress listener; onDone then
                // starts the upload.
                tts.synthesizeToFile(text, null, file, "alarm");
            }
        });
    }

    /** Uploads the sound file to the camera and tells the dialog it came from when the camera has it. */
    private void uploadSound(File file, final boolean spoken) {
        // A missing device, or a device that gives no uploader, ends the attempt with the error
        // toast.
        final NetDevManager.FileUploader uploader = device == null ? null : device.createUploader(SOUND_CHANNEL);
        if (uploader == null) {
            ToastUtils.showLongToastSafe(R.string.errys);
            return;
        }
        uploader.upload(file.getPath(), file.getName());
        // The deadline is fixed once, and the first check runs as soon as the handler gets to it.
        final long end = SystemClock.uptimeMillis() + UPLOAD_TIMEOUT;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uploader.isDone()) {
                    ToastUtils.showLongToastSafe(R.string.set_ok);
                    // spoken chooses which dialog is told: the TTS dialog or the record dialog.
                    if (spoken) {
                        ttsDialog.onUploadFinished(true);
                    } else {
                        recordDialog.onRecordResult(true);
                    }
                } else if (SystemClock.uptimeMillis() > end) {
                    uploader.release();
                    ToastUtils.showLongToastSafe(R.string.errys);
                } else {
                    // Checks again every 200 ms, so within the 15000 ms limit there are about 75
                    // checks.
                    handler.postDelayed(this, 200);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        stopRecording();
        // Drops a pending upload poll, so it cannot reach the dialogs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
