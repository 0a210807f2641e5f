/*
 * A singleton that records 8 kHz mono 16-bit microphone audio, encodes each 640-sample frame to
 * A-law bytes and passes them to a listener, and plays PCM received for one session through an
 * AudioTrack. The constructor runs once, when the class is initialised: it builds the AudioRecord,
 * attaches the platform effects to the recorder's session and configures the software echo
 * canceller. startCapture loops on the calling thread until the recording flag is cleared, so
 * stopCapture has to be called from another thread or from the listener. Playback needs
 * startPlayback before writePlayback. writePlayback drops data for another session id or while
 * muted, and stopPlayback releases the track and mutes again.
 */
package com.vs98.tsapp;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import java.util.Date;

import ru.theeasiestway.libaecm.AEC;

public class AudioEchoProcessor {
    /**
     * Eagerly built, so the field initialisers below, including creating the recorder, run when
     * the class is first used.
     */
    private static AudioEchoProcessor INSTANCE = new AudioEchoProcessor();
    private String TAG = "AudioEcoPlayer";
    private AudioTrack audioTrack;
    /**
     * Set up for 8 kHz and aggressive mode in setupAudioEffects, the same rate the recorder uses.
     */
    private AEC echoCanceller = new AEC();
    private long lastCaptureTime = 0;
    private long lastRecordTime = 0;
    private long lastWriteTime = 0;
    private long lastPlayStartTime = 0;
    private long lastSendTime = 0;
    private long lastReceiveTime = 0;
    private int bitWidth;
    private int channels;
    private long sessionId;
    /**
     * Samples per captured frame: at 8000 Hz, 640 samples last 80 ms, and they become 640 A-law
     * bytes per listener call.
     */
    private int frameSize = 640;
    /**
     * Starts true, so writePlayback discards audio until setMuted(false); stopPlayback sets it
     * back to true.
     */
    public boolean muted = true;
    /**
     * Loop condition of startCapture; stopCapture clears it, and the loop ends after the read in
     * progress.
     */
    public boolean recording;
    private AudioDataListener listener;
    // 录制通道设置为单声道模式
    private int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Uses the same rate, channel mask and encoding as the getMinBufferSize call above, with that
     * minimum as its buffer size.
     */
    private AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    private int playBufferSize;
    private String brand;
    private String model;




    /**
     * If the recorder fails to initialise, this is only logged, and construction carries on with
     * effects and fields set up as usual.
     */
    private AudioEchoProcessor() {

        // check state of audio recorder
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "m_clAudioRecord 初始化失败！");
        }

        Log.i("buffSize",String.valueOf(minBufferSize));
        Log.i("phonemodel",getModel());

        // voice quality enhancements
        setupAudioEffects();
        // isOppoPcl10 reads these cached values, so they must be set before any capture starts.
        brand = Build.BRAND;
        model = getModel();
    }

    public static AudioEchoProcessor getInstance() {
        return INSTANCE;
    }


    /**
     * True only when both Build values equal these literals exactly, compared case-sensitively.
     */
    private Boolean isOppoPcl10(){
        if (brand.equals("OPPO") && model.equals("PCLM10")){
            return true;
        }
        return false;
    }
    private String getModel() {
        return Build.MODEL;
    }


    /**
     * The noise suppressor and gain control are nested under the echo canceller check, so a device
     * without the platform echo canceller gets none of the three. The effect objects are not kept
     * in fields.
     */
    private void setupAudioEffects() {
        if (AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
            if (aec != null) {
                aec.setEnabled(true);
                Log.d(TAG,"initAEC: ----> success");
            } else {
                Log.d(TAG,"initAEC: ----> fail");
            }
            //降噪
            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor noiseSuppressor = NoiseSuppressor.create( audioRecord.getAudioSessionId());
                // A null from create is mapped to ERROR, so one failure log covers both a missing
                // effect and a failed enable.
                int res = noiseSuppressor != null ? noiseSuppressor.setEnabled(true) : AudioEffect.ERROR;
                if (res == AudioEffect.SUCCESS) {
                    Log.d(TAG,"initNoiseSuppressor: ----> success");
                } else {
                    Log.d(TAG,"initNoiseSuppressor: ----> fail");
                }
            }
            //自动启动增益控制
            if (AutomaticGainControl.isAvailable()) {
                AutomaticGainControl gainControl = AutomaticGainControl.create( audioRecord.getAudioSessionId());
                int res = gainControl != null ? gainControl.setEnabled(true) : AudioEffect.ERROR;
                if (res == AudioEffect.SUCCESS) {
                    Log.d(TAG,"initAutomaticGainControl: ----> success");
                } else {
                    Log.d(TAG,"initAutomaticGainControl: ----> fail");
                }
            }
        }

        // Runs whether or not any platform effect was available.
        echoCanceller.setSampFreq(AEC.SamplingFrequency.FS_8000Hz);
        echoCanceller.setAecmMode(AEC.AggressiveMode.AGGRESSIVE);
    }

    /**
     * Blocks the caller. Each pass allocates fresh buffers and reads one frame. The count that
     * read returns is not used, so the whole 640-sample array is encoded.
     */
    public void startCapture(AudioDataListener _listener) {
        listener = _listener;
        recording = true;

        audioRecord.startRecording();

        while (recording) {
            short[] audiodata = new short[frameSize];

            audioRecord.read(audiodata, 0, audiodata.length);

            // 该机型的录音数据放大4倍
            if(isOppoPcl10()) {
                for (int i = 0; i < audiodata.length; ++i) {
                    // The compound assignment narrows to short, so a sample beyond ±8191 wraps:
                    // 10000 × 4 = 40000 becomes 40000 − 65536 = −25536.
                    audiodata[i] *= 4;
                }
            }

            // A-law uses one byte per sample, so the output length equals frameSize.
            byte[] alawdata = new byte[frameSize];
            encodeAlawBuffer(audiodata, alawdata, audiodata.length);

            // The field is read on every frame, so once stopCapture nulls it, no further frames
            // are delivered even if the loop is still running.
            if (listener != null)
                listener.onAudioData(alawdata, alawdata.length);
        }
    }

    /**
     * The flag and listener are cleared before the recorder stops. The recorder is not released,
     * so startCapture can run again on the same instance.
     */
    public void stopCapture() {
        listener = null;
        recording = false;

        if (audioRecord != null) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        }
    }

    /**
     * Always returns true.
     */
    public boolean setMuted(boolean _muted) {
        muted = _muted;
        return true;
    }

    /**
     * Only bit widths 16 and 8 map to a PCM encoding; any other width leaves ENCODING_INVALID. The
     * track is reassigned without releasing an earlier one, so each call should be paired with
     * stopPlayback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startPlayback(long _sessionId, int samplerate, int _bitWidth, int _channels) {
        bitWidth = _bitWidth;
        sessionId = _sessionId;
        channels = _channels;
        int audioFormat = AudioFormat.ENCODING_INVALID;

        if (bitWidth == 16)
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        else if (bitWidth == 8) {
            audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        }

        // The minimum is taken for stereo, while the track below is mono, and then doubled.
        playBufferSize = AudioTrack.getMinBufferSize(samplerate,
                AudioFormat.CHANNEL_OUT_STEREO, audioFormat);

        // Stream mode lets writePlayback push data in pieces. The track is created on the
        // recorder's audio session id.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate,
                AudioFormat.CHANNEL_OUT_MONO, audioFormat, playBufferSize * 2,
                AudioTrack.MODE_STREAM,audioRecord.getAudioSessionId());

        audioTrack.setVolume(1.0f);
        // A failed initialisation is only logged, and play() is still called.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.i(TAG, "AudioTrack类对象初始化失败！");
        }

        audioTrack.play();
    }

    /**
     * Frames tagged with another session id are ignored. The timestamp is updated even when muted.
     * The whole array is written and dataLen is not consulted; in stream mode write blocks until
     * the bytes fit in the track's buffer.
     */
    public void writePlayback(long _sessionId, byte[] data, int dataLen) {
        if (sessionId != _sessionId)
            return;

        lastWriteTime = new Date().getTime();

        // filling the buffer
        if (!muted)
            audioTrack.write(data, 0, data.length);
    }

    /**
     * Does nothing when no track exists. Re-muting here means the next playback starts silent
     * until setMuted(false).
     */
    public void stopPlayback() {
        if (audioTrack != null) {
            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.stop();
            }
            // release the mAudioTrack
            audioTrack.release();
            audioTrack = null;
            muted = true;
        }
    }

    /* A-law 各段的上限值 */
    static short[] seg_aend = { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };

    /**
     * Linear scan that returns the first index whose entry is ≥ val, or size when val exceeds
     * every entry. For example, 300 returns 1, because 300 > 0xFF and 300 ≤ 0x1FF.
     */
    static short search(short val, short[] table, short size) {
        short i;

        for (i = 0; i < size; i++) {
            if (val <= table[i]) {
                return (i);
            }
        }
        return (size);
    }
    /* 此处的val为一个采样点的值 */
    static byte linear2alaw(short pcm_val) /* 2's complement (16-bit range) */
    {
        short mask;
        short seg;
        byte aval;

        // Non-negative samples use a mask with the sign bit set. Negative samples become −x − 1,
        // so −1 maps to 0 and −32768 maps to 32767.
        if (pcm_val >= 0) {
            mask = 0xD5; /* sign (7th) bit = 1 */
        } else {
            mask = 0x55; /* sign bit = 0 */
            pcm_val = (short) (-pcm_val - 1);
            if (pcm_val < 0)
                pcm_val = Short.MAX_VALUE;
        }

        /* Convert the scaled magnitude to segment number. */
        seg = search(pcm_val, seg_aend, (short) 8);

        /* Combine the sign, segment, and quantization bits. */

        if (seg >= 8) /* out of range, return maximum value. */
            return (byte) (0x7F ^ mask);
        else {
            // The segment number sits in bits 4–6, and the low nibble holds four magnitude bits
            // shifted by seg + 3 (by 4 for segments 0–1). Worked example: 1000 gives seg 2, 0x20 |
            // ((1000 >> 5) & 0xF) = 0x2F, and XOR with 0xD5 gives 0xFA.
            aval = (byte) (seg << 4);
            if (seg < 2)
                aval |= (pcm_val >> 4) & 0xF;
            else
                aval |= (pcm_val >> (seg + 3)) & 0xF;
            // XOR with the mask inverts the alternate bits selected by 0x55, and it also sets the
            // sign bit when the mask is 0xD5.
            return (byte) (aval ^ mask);
        }
    }

    /**
     * Encodes the first bufferLen samples; both arrays must hold at least that many elements.
     */
    public static void encodeAlawBuffer(short[] pcm, byte[] alaw, int bufferLen) {
        for (int i=0; i<bufferLen; ++i) {
            alaw[i] = linear2alaw(pcm[i]);
        }
    }


    /**
     * Called on the capture thread once per frame with that frame's A-law bytes.
     */
    public interface AudioDataListener {
        public void onAudioData(byte[] data, int dataLen);
    }

}
