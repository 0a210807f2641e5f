package com.vs98.tsapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vs98.tsapp.util.QrCodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareQrTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void qrPictureReadsBackAsItsText() throws Exception {
        File file = new File(tmp.getRoot(), "qr.jpg");
        String text = "p2p://admin:12345678@ABCD1234EFGH5678/cam";
        assertTrue(QrCodeUtils.createQrCode(text, 300, 300, null, file.getPath(), 1));
        Bitmap bm = BitmapFactory.decodeFile(file.getPath());
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        RGBLuminanceSource src = new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px);
        assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText());
        assertFalse(QrCodeUtils.createQrCode("", 300, 300, null, file.getPath(), 1));
    }
}
