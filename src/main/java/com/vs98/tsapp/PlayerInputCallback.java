/*
 * Receives stream callbacks from NetDevManager and feeds them into the AVPlaySDK decoder handle of
 * the UI's playback session. The UI is held weakly, and every callback returns early if the UI is
 * gone, has no session, or the session is not in the needed state. onVideoParams initialises the
 * video and audio decoders for a playing session. onFrame routes frames by message type and uses
 * the session's ready flag to drop video until an I-frame decodes.
 */
package com.vs98.tsapp;

import com.vs98.PlaySDK.AVPlaySDK;
import com.vs98.tsapp.manager.NetDevManager;

import java.lang.ref.WeakReference;

public class PlayerInputCallback implements NetDevManager.StreamListener {
    private AVPlaySDK player;
    /**
     * A weak reference, so this callback does not keep the screen alive.
     */
    private WeakReference<MainYuvShowUI> uiRef;

    /**
     * With a null ui, both fields stay null and every callback returns at its first check.
     */
    public PlayerInputCallback(AVPlaySDK player, MainYuvShowUI ui) {
        if (ui != null) {
            this.player = player;
            uiRef = new WeakReference<>(ui);
        }
    }

    @Override
    public void onVideoParams(int videoEnc, int audioEnc, int samplerate, int channels, int bitWidth) {
        if (uiRef == null) {
            return;
        }

        MainYuvShowUI ui = uiRef.get();
        if (ui == null) {
            return;
        }

        if (ui.playbackSession == null)
            return;

        if (!ui.playbackSession.isPlaying())
            return;

        // 初始化Video
        if (videoEnc != 0){
            player.PlayerVideoInit(ui.playbackSession.getPlayerHandle(), videoEnc, 0);
        }
        // 初始化Audio
        if (audioEnc != 0)
            player.PlayerAudioInit(ui.playbackSession.getPlayerHandle(), audioEnc, samplerate, bitWidth, channels);
    }

    @Override
    public void onFrame(byte[] frameData, int dataLen, int msgType, int frameType, long timeStamp) {
        if (uiRef == null) {
            return;
        }

        MainYuvShowUI ui = uiRef.get();
        if (ui == null) {
            return;
        }

        if (ui.playbackSession == null)
            return;

        // Frames are dropped until the session reports it is ready for capture.
        if (!ui.playbackSession.isReadyForCapture())
            return;

        // msgType 0 为视频, 1 为音频
        if (msgType == 0) {
            // 如果当前未同步到I帧, 不播放.
            if (!ui.playbackSession.isReady() && (frameType != 1))
                return;

            // 解码视频帧, I帧传2, 其他传3.
            int ret = player.PlayerInputData(ui.playbackSession.getPlayerHandle(), frameData, dataLen, timeStamp,
                    frameType == 1 ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME);

            // A successful decode marks the session ready, so non-I-frames pass from now on. A
            // result of −11 clears the flag, so the session waits for the next I-frame. Other
            // errors leave the flag as it is.
            if (ret == AVPlaySDK.FN_RET_OK) {
                ui.playbackSession.setReady(true);
            } else if (-11 == ret) {
                // 需要同步I帧.
                ui.playbackSession.setReady(false);
            }
        } else if (msgType == 1) {

            // The audio result is not checked, and a msgType other than 0 or 1 is dropped.
            player.PlayerInputData(ui.playbackSession.getPlayerHandle(), frameData, dataLen, timeStamp,
                    AVPlaySDK.QF_FT_AUDIO);
        }
    }
}
