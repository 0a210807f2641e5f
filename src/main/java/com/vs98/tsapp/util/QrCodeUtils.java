/*
 * Renders text as a QR code bitmap and saves it as a JPEG. createQrCode encodes the content with
 * ZXing at the requested size and copies the bit matrix into a black-and-white pixel array. If a
 * logo is given, overlayLogo draws it over the centre. The result is then compressed to the given
 * path. Any encoding or file error returns false.
 */
package com.vs98.tsapp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtils {


    /**
     * @param content 请求二维码内容
     * @param widthPix 二维码宽度
     * @param heightPix 二维码高度
     * @param logoBm 二维码中心的Logo图标
     * @param filePath 保存位置
     * @param maring 边距
     * @return 是否保存成功
     */
    public static boolean createQrCode (String content, int widthPix,int heightPix , Bitmap logoBm, String filePath, int maring)
    {
        try
        {
            // Null or empty content returns false before any encoding takes place.
            if(content == null || "".equals(content))
            {
                return false;
            }
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符转码格式
            // Level H can recover up to about 30% of damaged modules, which leaves room for a
            // centred logo to cover some of them.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置二维码容错率
            hints.put(EncodeHintType.MARGIN, maring);//设置二维码边距

            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix,//生成二维码矩阵
                    heightPix,hints);
            // The matrix has the requested size, and pixel (x, y) is stored row by row at y *
            // widthPix + x; with a width of 300, for example, (10, 2) goes to index 610.
            int[] pixels = new int[widthPix * heightPix];

            for (int y = 0; y < heightPix; y++)
            {
                for (int x = 0; x < widthPix; x++)
                {
                    if (matrix.get(x, y))
                    {
                        // Set modules become opaque black and all others opaque white.
                        pixels[y * widthPix + x] = 0xff000000;
                    } else
                    {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888); //新建Bitmap

            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);//将二维码写入Bitmap
            Bitmap logoBitmap = null;
            if (logoBm != null){//如果有Logo图标，将其覆盖
                logoBitmap = overlayLogo(bitmap, logoBm);//覆盖Logo
            }
            else
            {
                logoBitmap = bitmap;//无Logo图标，则使用原图片
            }
            boolean resVal = false;
            if (logoBitmap != null)//保存到文件
            {
                // Saves as JPEG at quality 100; compress reports whether the write succeeded.
                resVal = logoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(filePath));
            }
            return resVal;
        } catch (WriterException | IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 将一个bitmap二维码覆盖Logo
     * */
    private static Bitmap overlayLogo(Bitmap qrBm, Bitmap logoBm){
        if(qrBm == null){
            return null;
        }
        if(logoBm == null){
            return qrBm;
        }
        int qrWidth = qrBm.getWidth();
        int qrHeight = qrBm.getHeight();
        int logoWidth = logoBm.getWidth();
        int logoHeight = logoBm.getHeight();
        // A zero-sized QR bitmap gives null, while a zero-sized logo returns the QR bitmap
        // unchanged.
        if((qrWidth == 0 || qrHeight == 0)){
            return null;
        }
        if((logoWidth == 0 || logoHeight == 0)){
            return qrBm;
        }
        //logo大小约为二维码整体大小的1/5
        float scaleFactor = qrWidth*1.0f/5/logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        try{
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBm, 0, 0, null);
            // The scaleFactor computed above makes the logo's drawn width a fifth of the QR width.
            // For a 500 px code and a 200 px logo it is 0.5, so the logo drawn at (150, 150) to
            // (350, 350) is scaled about the centre to (200, 200) to (300, 300).
            canvas.scale(scaleFactor, scaleFactor, qrWidth/2, qrHeight/2);
            canvas.drawBitmap(logoBm, (qrWidth - logoWidth)/2, (qrHeight - logoHeight)/2, null);
            canvas.save();
            canvas.restore();
        }catch(Exception e)
        {
            // A drawing failure gives null, which createQrCode then reports as false.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }
}
