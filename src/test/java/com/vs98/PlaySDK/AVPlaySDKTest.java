package com.vs98.PlaySDK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AVPlaySDKTest {
    // an I-frame of 640 x 360 by the stand-in's "VSIZ" rule
    private static final byte[] IFRAME = {'V', 'S', 'I', 'Z', 0x02, (byte) 0x80, 0x01, 0x68, 1, 2, 3};
    private static final byte[] PFRAME = {4, 5, 6};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final AVPlaySDK sdk = AVPlaySDK.getInstance();
    private final BlockingQueue<int[]> sizes = new ArrayBlockingQueue<>(16);
    private final BlockingQueue<Object[]> sounds = new ArrayBlockingQueue<>(16);
    private long port;

    @After
    public void destroy() {
        sdk.PlayerDestroyJ(port);
    }

    /** As MainYuvShowUI.PlaybackSession.start2 and PlayerInputCallback.onVideoParams set up a live player. */
    private long play(long port, int mode) {
        sdk.PlayerSetPlayMode(port, mode);
        sdk.PlayerPlayJ(port, new AVPlaySDK.CBOnBitmap() {
            @Override
            public void onData(int w, int h) {
                sizes.add(new int[]{w, h});
            }
        }, new AVPlaySDK.CBOnAudioPlay() {
            @Override
            public void onData(byte[] data, int len, int rate, int bits, int channels) {
                sounds.add(new Object[]{data, len, rate, bits, channels});
            }
        });
        sdk.PlayerVideoInit(port, AVPlaySDK.QF_CODEC_H264_HI, 0);
        sdk.PlayerAudioInit(port, AVPlaySDK.QF_CODEC_G711A, 8000, 16, 1);
        return port;
    }

    @Test
    public void liveFramesReportSizeAndSound() throws Exception {
        port = play(sdk.PlayerCreate(), AVPlaySDK.QF_PM_REALTIME_STREAM);
        assertEquals(0, sdk.PlayerInputData(port, IFRAME, IFRAME.length, 1000, AVPlaySDK.QF_FT_IFRAME));
        assertArrayEquals(new int[]{640, 360}, sizes.poll(2, TimeUnit.SECONDS));
        // A-law 0xAA is +32256, 0x55 is -8
        assertEquals(0, sdk.PlayerInputData(port, new byte[]{(byte) 0xAA, 0x55}, 2, 1010, AVPlaySDK.QF_FT_AUDIO));
        Object[] sound = sounds.poll(2, TimeUnit.SECONDS);
        assertNotNull(sound);
        assertArrayEquals(new byte[]{0x00, 0x7E, (byte) 0xF8, (byte) 0xFF}, (byte[]) sound[0]);
        assertArrayEquals(new Object[]{4, 8000, 16, 1}, new Object[]{sound[1], sound[2], sound[3], sound[4]});
    }

    @Test
    public void captureWritesPictureOfFrameSize() throws Exception {
        port = play(sdk.PlayerCreate(), AVPlaySDK.QF_PM_REALTIME_STREAM);
        sdk.PlayerInputData(port, IFRAME, IFRAME.length, 1000, AVPlaySDK.QF_FT_IFRAME);
        sizes.poll(2, TimeUnit.SECONDS);
        File picture = new File(tmp.getRoot(), "shot.jpg");
        assertEquals(0, sdk.PlayerCaptureIamge(port, picture.getPath()));
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(640, bitmap.getWidth());
        assertEquals(360, bitmap.getHeight());
    }

    @Test
    public void recordingPlaysBackWithItsLength() throws Exception {
        port = play(sdk.PlayerCreate(), AVPlaySDK.QF_PM_REALTIME_STREAM);
        String video = new File(tmp.getRoot(), "video").getPath();
        assertEquals(0, sdk.PlayerStartRecord(port, video));
        for (int ms = 1000; ms <= 3500; ms += 500) {
            byte[] frame = ms % 2000 == 1000 ? IFRAME : PFRAME;
            sdk.PlayerInputData(port, frame, frame.length, ms,
                    frame == IFRAME ? AVPlaySDK.QF_FT_IFRAME : AVPlaySDK.QF_FT_BFRAME);
        }
        assertEquals(0, sdk.PlayerStopRecord(port));
        sdk.PlayerDestroyJ(port);
        sizes.clear();

        // as LocalPlayBackActivity.PlayController opens and plays it, here at 8 times the speed
        port = sdk.PlayerCreate();
        assertEquals(0, sdk.PlayerOpenFile(port, video));
        play(port, AVPlaySDK.QF_PM_FILE_STREAM);
        assertEquals(2, sdk.PlayerGetTotalTime(port));
        assertEquals(0, sdk.PlayerSetPlayState(port, AVPlaySDK.QFPS_Fast3));
        assertArrayEquals(new int[]{640, 360}, sizes.poll(2, TimeUnit.SECONDS));
        for (int i = 0; i < 40 && sdk.PlayerIsOver(port) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, sdk.PlayerIsOver(port));
        assertEquals(2, sdk.PlayerGetCurrentTime(port));
        sdk.PlayerSeekTime(port, 1);
        assertEquals(0, sdk.PlayerIsOver(port));
        assertEquals(0, sdk.PlayerGetCurrentTime(port));
    }

    @Test
    public void faultsAreReportedNotPlayed() throws Exception {
        port = play(sdk.PlayerCreate(), AVPlaySDK.QF_PM_REALTIME_STREAM);
        File picture = new File(tmp.getRoot(), "none.jpg");
        assertNotEquals(0, sdk.PlayerCaptureIamge(port, picture.getPath()));
        assertFalse(picture.exists());
        String video = new File(tmp.getRoot(), "empty").getPath();
        assertEquals(0, sdk.PlayerStartRecord(port, video));
        assertEquals(-11, sdk.PlayerInputData(port, PFRAME, 3, 1000, AVPlaySDK.QF_FT_BFRAME));
        assertNotEquals(0, sdk.PlayerStopRecord(port));
        assertFalse(new File(video).exists());
        assertEquals(0, sdk.PlayerInputData(port, IFRAME, IFRAME.length, 1040, AVPlaySDK.QF_FT_IFRAME));
        assertEquals(0, sdk.PlayerInputData(port, PFRAME, 3, 1080, AVPlaySDK.QF_FT_BFRAME));
        sdk.PlayerStopJ(port);
        assertNotEquals(0, sdk.PlayerInputData(port, IFRAME, 3, 1120, AVPlaySDK.QF_FT_IFRAME));

        // a replay player that does not play yet fills up and asks the caller to retry
        long replay = sdk.PlayerCreate();
        sdk.PlayerSetPlayMode(replay, AVPlaySDK.QF_PM_FILE_STREAM);
        int ret = 0;
        for (int i = 0; ret == 0; i++) {
            ret = sdk.PlayerInputData(replay, IFRAME, 3, i, AVPlaySDK.QF_FT_IFRAME);
        }
        assertEquals(-1, ret);
        File notRecord = tmp.newFile("other");
        new FileOutputStream(notRecord).write(IFRAME);
        assertNotEquals(0, sdk.PlayerOpenFile(replay, notRecord.getPath()));
        sdk.PlayerDestroyJ(replay);

        // ports 0, -1 and destroyed ones are errors, never "full" or "playing"
        for (long bad : new long[]{0, -1, replay}) {
            assertEquals(-2, sdk.PlayerInputData(bad, IFRAME, 3, 0, AVPlaySDK.QF_FT_IFRAME));
            assertNotEquals(0, sdk.PlayerIsOver(bad));
            assertNotEquals(0, sdk.PlayerDestroyJ(bad));
        }
    }
}
