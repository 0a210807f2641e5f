/*
 * Screen for viewing and editing a device's alarm regions drawn over its last snapshot. initView
 * loads the snapshot named by the device ID and sizes the picture container to the screen width at
 * the snapshot's aspect ratio. It then asks the manager for the stored regions, which come back
 * through onAlarmRect and are scaled from snapshot pixels to view pixels for DoodingView. Tapping
 * the right title enters edit mode; tapping it again makes saveAlarmRect scale the drawn points
 * back to snapshot pixels, pack them little-endian, send them as a control message and close the
 * screen. Messages of type 2215 reset the edit UI.
 */
package com.vs98.tsapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.struct.ByteWriters;
import com.vs98.struct.StructException;
import com.vs98.struct.StructWriter;
import com.vs98.tsapp.util.AppUtils;
import com.vs98.tsapp.manager.NetDevManager;
import com.vs98.tsapp.manager.tutk.CppStruct;
import com.vs98.tsapp.others.DoodingView;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EnclosureActivity extends BaseSettingActivity implements View.OnClickListener, NetDevManager.AlarmRectListener {

    private ImageView leftImage, imageView;
    private TextView rightText;
    private TextView titleText;
    private TextView cancelText, clearText;
    private RelativeLayout infoLayout;
    private RelativeLayout parentLayout;
    private DoodingView doodingView;

    private Bitmap bitmap;
    /**
     * True from tapping Edit until saving or cancelling; DoodingView.enabled is switched along
     * with it.
     */
    private boolean editing = false;
    private int imgHeight;
    private int imgWidth;
    /**
     * Holds the points converted in onAlarmRect only until they are handed to DoodingView, then is
     * reset to null.
     */
    List<DoodingView.Point2> alarmRects;

    @Override
    void setContentLayout() {
        setContentView(R.layout.enclosure_layout);
    }

    @Override
    void initView() {
        super.initView();
        leftImage = (ImageView) findViewById(R.id.leftImg);
        leftImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.centertitle);
        rightText = (TextView) findViewById(R.id.rightmsg);
        rightText.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.img);
        cancelText = (TextView) findViewById(R.id.cancelTv);
        cancelText.setOnClickListener(this);
        clearText = (TextView) findViewById(R.id.clearTv);
        clearText.setOnClickListener(this);

        doodingView = (DoodingView) findViewById(R.id.doodingView);
        doodingView.enabled = false;
        infoLayout = (RelativeLayout) findViewById(R.id.infoRl);
        parentLayout = (RelativeLayout) findViewById(R.id.parentRl);

        rightText.setText(R.string.local_playback_list_edit);
        titleText.setText(getResources().getString(R.string.electronic_setting));

        if (device != null) {
            // The snapshot is read from the picture media folder as the device ID plus .jpg; if
            // that file is missing, bitmap stays null and the width and height stay 0.
            String path = AppUtils.getMediaDir(AppUtils.MediaType.VS98_MEDIA_PICTURE) + device.getDevID() + ".jpg";
            bitmap = BitmapFactory.decodeFile(path);
            NetDevManager.getInstance().getEnclosureData(device, this);
        }
        if (bitmap != null) {
            imgHeight = bitmap.getHeight();// 图片的高
            imgWidth = bitmap.getWidth();// 图片的宽
            imageView.setImageBitmap(bitmap);
        }
        RelativeLayout imgRl = (RelativeLayout) findViewById(R.id.imgRl);
        int groupWidth = getWindowManager().getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgRl
                .getLayoutParams();
        //根据图片宽高比例设置控件高度
        layoutParams.height = scale(groupWidth, imgWidth, imgHeight);
        imgRl.setLayoutParams(layoutParams);

        int unspecified = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the ImageView a measured size now, and both coordinate
        // conversions scale by that size.
        imageView.measure(unspecified, unspecified);
    }

    /**
     * Returns value*total/used with int arithmetic and truncating division, or 0 when used is zero
     * (no snapshot, or a picture not measured).
     */
    private static int scale(int value, int used, int total) {
        return used == 0 ? 0 : (value * total) / used;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg:
                this.finish();
                break;
            case R.id.rightmsg:
                // The first tap enters edit mode on a black background; the next tap, while
                // editing, saves instead of toggling back.
                if (!editing) {
                    parentLayout
                            .setBackgroundColor(ContextCompat.getColor(EnclosureActivity.this, R.color.black));
                    infoLayout.setVisibility(View.VISIBLE);
                    rightText.setText(R.string.dev_set);
                    editing = true;
                    doodingView.enabled = true;
                } else {
                    saveAlarmRect();
                }

                break;
            case R.id.cancelTv:
                if (editing) {
                    parentLayout.setBackgroundColor(ContextCompat.getColor(EnclosureActivity.this, R.color.white));
                    infoLayout.setVisibility(View.GONE);
                    rightText.setText(R.string.local_playback_list_edit);
                    editing = false;
                    doodingView.enabled = false;
                }
                break;
            case R.id.clearTv:
                // Only the drawn points are cleared; edit mode is left as it is.
                doodingView.clearPoints();
                break;
        }
    }

    // 将绘制的区域按图片尺寸换算后发送给设备
    private void saveAlarmRect() {
        CppStruct.Point point = new CppStruct.Point();
        CppStruct.Point nullPoint = new CppStruct.Point();

        List<DoodingView.Point2> points = doodingView.getPoints();

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Little-endian layout: the request header with the snapshot size, then 8 slots of 8
        // points each, 64 points in total.
        StructWriter sw = ByteWriters.create(baos, ByteOrder.LITTLE_ENDIAN);

        CppStruct.SMsgSetAlarmRectReq rectReq = new CppStruct.SMsgSetAlarmRectReq();
        rectReq.width = imgWidth;
        rectReq.height = imgHeight;
        nullPoint.x = 0;
        nullPoint.y = 0;
        try {
            sw.write(rectReq);
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 4; j++) {
                    // Slot i takes drawn points i*4 to i*4+3, so only the first 32 drawn points
                    // are sent and unused positions become zero points. Example: with a measured
                    // width of 1080 and a 640-pixel snapshot, a drawn x of 540 becomes
                    // 540*640/1080 = 320.
                    int index = i * 4 + j;
                    if (index < points.size()) {
                        point.x = scale(points.get(index).x, imageView.getMeasuredWidth(), imgWidth);
                        point.y = scale(points.get(index).y, imageView.getMeasuredHeight(), imgHeight);
                        sw.write(point);
                    } else {
                        sw.write(nullPoint);
                    }
                }
                // The last four points of each slot are written as zero points.
                sw.write(nullPoint);
                sw.write(nullPoint);
                sw.write(nullPoint);
                sw.write(nullPoint);
            }
        } catch (StructException e) {
            e.printStackTrace();
        }

        // The screen closes right after sending, without waiting for a reply.
        NetDevManager.getInstance().sendControl(device, 2214, baos.toByteArray());
        finish();
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onMessage(String devId, int type, byte[] data) {
        super.onMessage(devId, type, data);
        // Only type 2215 is handled: the payload is parsed as SMsgSetAlarmRectResp, and if it
        // parses, the edit UI is reset on the UI thread.
        if (type == 2215) {
            CppStruct.SMsgSetAlarmRectResp rectResp =
                    CppStruct.fromBuffer(data, CppStruct.SMsgSetAlarmRectResp.class);
            if (rectResp == null) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentLayout.setBackgroundColor(ContextCompat.getColor(EnclosureActivity.this, R.color.white));
                    infoLayout.setVisibility(View.GONE);
                    doodingView.enabled = false;
                    ToastUtils.showLongToastSafe(R.string.set_ok);
                }
            });
        }
    }

    @Override
    public void onAlarmRect(final CppStruct.SMsgGetAlarmRectResp head, final CppStruct.Point[] points) {
        // Converted on the UI thread once the picture is laid out, at the size it is drawn at.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    onAlarmRect(head, points);
                }
            });
            return;
        }
        // A zero width or height means there are no usable regions; alarmRects becomes null and
        // setPoints receives null.
        if (head.width == 0 || head.height == 0) {
            alarmRects = null;
        } else {
            alarmRects = new ArrayList<>();
            // Points arrive in groups of 8, matching the slots written by saveAlarmRect, and only
            // the first four of each group are used. A group is skipped when its x chain
            // (x0-x1-x2-x3) or its y chain comes to zero, which covers an all-zero slot.
            for (int i = 0; i < points.length; i += 8) {
                if (points[i].x - points[i + 1].x - points[i + 2].x - points[i + 3].x == 0 ||
                        points[i].y - points[i + 1].y - points[i + 2].y - points[i + 3].y == 0) {
                    continue;
                }
                // Example: a device width of 640 and a measured width of 1080 turn an x of 320
                // into 320*1080/640 = 540.
                alarmRects.add(new DoodingView.Point2(scale(points[i].x, head.width, imageView.getMeasuredWidth()),
                        scale(points[i].y, head.height, imageView.getMeasuredHeight())));
                alarmRects.add(new DoodingView.Point2(scale(points[i + 1].x, head.width, imageView.getMeasuredWidth()),
                        scale(points[i + 1].y, head.height, imageView.getMeasuredHeight())));
                alarmRects.add(new DoodingView.Point2(scale(points[i + 2].x, head.width, imageView.getMeasuredWidth()),
                        scale(points[i + 2].y, head.height, imageView.getMeasuredHeight())));
                alarmRects.add(new DoodingView.Point2(scale(points[i + 3].x, head.width, imageView.getMeasuredWidth()),
                        scale(points[i + 3].y, head.height, imageView.getMeasuredHeight())));
            }
        }
        // This code is already on the UI thread, so the Runnable runs at once; clearing alarmRects
        // afterwards keeps the field only for this hand-off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doodingView.setPoints(alarmRects);
                alarmRects = null;
            }
        });
    }
}
