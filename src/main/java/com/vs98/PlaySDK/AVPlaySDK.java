/*
 * Java side of the native library vsplaysdk, exposed as one lazily created instance whose native
 * methods act on player ports, which are long handles returned by PlayerCreate. PlayerPlayJ stores
 * a frame-size callback and an audio callback per port before starting native playback, and
 * PlayerStopJ and PlayerDestroyJ remove them. The static bmpCallBack and audioPlayCallBack take a
 * WeakReference to the instance, like the one handed to native_setup, and route each event to
 * whatever callback is registered for its port. The static PlayerFE methods are driven by the
 * GL2JNIView renderer on surface creation, surface resize and release.
 */
package com.vs98.PlaySDK;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AVPlaySDK {
    public static final String TAG = "AVPlaySDK";

    /**
     * A port of 0 means no player; GL2JNIView's renderer checks for it to draw a bitmap instead of
     * native video.
     */
    public static final long INVALID_PORT = 0;

    public static final int FN_RET_OK = 0;

    public static final int QF_PM_REALTIME_STREAM = 0;
    public static final int QF_PM_FILE_STREAM = 1;

    public static final int QFPS_Playing	= 1;
    public static final int QFPS_Pause		= 2;
    public static final int QFPS_Step		= 3;//单步

    public static final int QFPS_PLayNormal = 0x09;//正常速度
    public static final int QFPS_Fast1		= 0x0a;//快放
    public static final int QFPS_Fast2		= 0x0b;//快放
    public static final int QFPS_Fast3		= 0x0c;//快放
    public static final int QFPS_Fast4		= 0x0d;//快放
    public static final int QFPS_Fast5		= 0x0e;//快放
    public static final int QFPS_Slow1		= 0x14;//慢放
    public static final int QFPS_Slow2		= 0x15;//慢放
    public static final int QFPS_Slow3		= 0x16;//慢放
    public static final int QFPS_QUICK		= 0x1E;
    public static final int QFPS_SLOW		= 0x1F;
    //播放状态

    public static final int QF_CODEC_UNKNOW = 0;//未知编码
    public static final int QF_CODEC_ADPCM  = 0xf0001; //ADPCM音频编码
    public static final int QF_CODEC_G711A  = 0xF0002; //G.711 A律编码
    public static final int QF_CODEC_G726   = 0xF0003; //G.726 音频编码
    public static final int QF_CODEC_AAC    = 0xF0004; //AAC 音频编码
    public static final int QF_CODEC_PCM    = 0xF0000; //未压缩音频编码
    public static final int QF_CODEC_G711U  = 0xF0005; //G.711 U律编码
    public static final int QF_CODEC_G729   = 0xF0006; //G.729 音频编码
    public static final int QF_CODEC_OPUS   = 0xF0007; //OPUS 音频编码

    public static final int QF_CODEC_H264 = 27; //264视频编码
    public static final int QF_CODEC_H264_HI = 28; //HI264100视频编码
    public static final int QF_CODEC_H265 = 29; //265视频编码

    public static final int QF_FT_AUDIO = 1; // 音频
    public static final int QF_FT_IFRAME = 2; // 视频I帧
    public static final int QF_FT_BFRAME = 3; // 视频B帧

    /**
     * Set by the first getInstance call and returned unchanged by every later call; the
     * constructor is private, so this is the only instance made here.
     */
    private static AVPlaySDK smPlaySDK = null;

    /**
     * Keyed by port: PlayerPlayJ fills both maps, and PlayerStopJ and PlayerDestroyJ empty them. A
     * port with no entry makes the static callbacks do nothing.
     */
    private Map<Long, CBOnAudioPlay> mOnAudioPlayMap = new HashMap<Long, CBOnAudioPlay>();
    private Map<Long, CBOnBitmap> mOnBitmapMap = new HashMap<Long, CBOnBitmap>();
    // used by the native library
    private long mJniData = 0;

    static {
        // The library loads once, when the class initializes; any Throwable, including a failing
        // native_init, is caught and logged, so class loading still succeeds.
        try {
            Log.i(TAG, "Start loadLibrary(libvsplaysdk.so)");
            System.loadLibrary("vsplaysdk");
            native_init();
        } catch (Throwable e) {
            Log.e(TAG, "The load problem: " + e.getMessage());
        }
    }

    private AVPlaySDK() {
        Log.i(TAG, "AVPlaySDK() Initialization");
        // The static callbacks cast their first argument back to a WeakReference of this type, so
        // native code must pass back the object given here.
        native_setup(new WeakReference<AVPlaySDK>(this));
    }

    /**
     * The first call also runs the constructor, and with it native_setup; later calls skip both.
     */
    public static AVPlaySDK getInstance()
    {
        if(smPlaySDK == null) {
            smPlaySDK = new AVPlaySDK();
        }
        return smPlaySDK;
    }
    
    /**
     * Callbacks go before the native destroy, so any event that arrives for this port afterwards
     * finds no entry and is dropped.
     */
    public int PlayerDestroyJ(long port) {
        mOnBitmapMap.remove(port);
        mOnAudioPlayMap.remove(port);
    	return PlayerDestroy(port);
    }
    
    /**
     * Calling again for the same port replaces both earlier callbacks; a null callback is stored
     * but skipped when events arrive. The port is also passed as the second, window argument of
     * PlayerPlay.
     */
    public int PlayerPlayJ(long port, CBOnBitmap cbOnBitmap, CBOnAudioPlay cbOnAudioPlay) {
    	mOnBitmapMap.put(port, cbOnBitmap);
    	mOnAudioPlayMap.put(port, cbOnAudioPlay);
    	return PlayerPlay(port, port);
    }
    
    public int PlayerStopJ(long port) {
        mOnBitmapMap.remove(port);
        mOnAudioPlayMap.remove(port);
    	return PlayerStop(port);
    }

    /**
     * Only native state is released; the Java callback maps keep their entries.
     */
    public void release() {
        Log.i(TAG, "AVPlaySDK() release");
        native_release();
    }
    
    @Override
    protected void finalize() {
        Log.i(TAG, "AVPlaySDK() finalize");
        native_finalize();
    }

    private native final int native_setup(Object weakThis);

    private native final void native_release();

    private native final void native_finalize();

    private static final native void native_init();

    /**
     * The returned handle is the first argument of every per-port method below and the key of both
     * callback maps.
     */
    public native long PlayerCreate();
    
    private native int PlayerDestroy(long port); 
    
    private native int PlayerPlay(long port, long native_window_port); 
    
    private native int PlayerStop(long port); 
    
    public native int PlayerVideoInit(long port, int videoCodec, int reserved);
    
    public native int PlayerInputData(long port, byte[] databuf, int databuflen, long dwTimeStamp, int dwFrameType); 
	
	public native int PlayerAudioInit(long port, int audioCodec, int nSamplesPerSec, int nBitsPerSample, int nChannels);
	
	public native int PlayerSetPlayMode(long port, int playMode);

	/**
	 * Called once per frame by the renderer, with its current view type and the id of its first
	 * texture.
	 */
	public native int PlayerUpdateImage(long port, int glType, int texture);
	
	public native int PlayerOpenFile(long port, String fileName);
	
	public native int PlayerSetPlayState(long port, int iPlayState); 
	
	public native int PlayerGetTotalTime(long port); 
	
	public native int PlayerGetCurrentTime(long port); 
	
	public native int PlayerSeekTime(long port, int iTime);

	public native int PlayerIsOver(long port); 
	
	public native int PlayerCaptureIamge(long port, String fileName); 
	
	public native int PlayerClearBuffer(long port);
	
	public native int PlayerClipVideo(long port, int clipMode, int endTime, int saveFilename);
	
	public native int PlayerStartRecord(long port, String fileName);
	
	public native int PlayerStopRecord(long port);
	
	/**
	 * Called from onSurfaceCreated with the renderer's initData, and with a length of 0 when that
	 * is null.
	 */
	public native static int PlayerFEInit(byte[] bytes, int length);
	
	public native static void PlayerFEResize(int surfaceWidth, int surfaceHeight);

	public native static void PlayerFEUninit();
	
	/**
	 * Drops the event if the instance has been collected or no bitmap callback is registered for
	 * the port; otherwise it forwards the width and height.
	 */
	private static void bmpCallBack(Object weakThis,int w, int h, long port) {
        AVPlaySDK playSDK = (AVPlaySDK)((WeakReference)weakThis).get();
        if(playSDK != null
                && playSDK.mOnBitmapMap != null) {
        	CBOnBitmap cbOnBitmap = playSDK.mOnBitmapMap.get(port);
        	if(cbOnBitmap != null) {
        		cbOnBitmap.onData(w, h);
        	}
        }
    }
	
	public interface CBOnBitmap {
        public void onData(int w, int h);
    }

	/**
	 * Same routing as bmpCallBack, but for the audio buffer and its sample rate, bit depth and
	 * channel count.
	 */
	private static void audioPlayCallBack(Object weakThis, byte[] audioData, int dataSize, int nSamplesPerSec, int nBitsPerSample, int nChannels, long port) {
        AVPlaySDK playSDK = (AVPlaySDK)((WeakReference)weakThis).get();
        if(playSDK != null
                && playSDK.mOnAudioPlayMap != null) {
        	CBOnAudioPlay cbOnAudioPlay = playSDK.mOnAudioPlayMap.get(port);
        	if(cbOnAudioPlay != null) {
        		cbOnAudioPlay.onData(audioData, dataSize, nSamplesPerSec, nBitsPerSample, nChannels);
        	}
        }
    }
    
    public interface CBOnAudioPlay {
        public void onData(byte[] audioData, int dataSize, int nSamplesPerSec, int nBitsPerSample, int nChannels);
    }
}
