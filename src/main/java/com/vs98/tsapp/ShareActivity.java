/*
 * Shows a QR code and, for device sharing, a link that others can use to add the device. With a
 * "share_ssid" extra it encodes "ssid:passwd:7:" for Wi-Fi setup; without it, it encodes a p2p URI
 * built from the device's user, password, id and name taken from NetDevManager. initViews fills
 * shareContent first, then a background thread renders it to a JPEG file whose path both image
 * views read back on the UI thread. The same content, Base64-encoded, forms the link shown in
 * shareUriView. A clipboard listener registered here is removed in onDestroy.
 */
package com.vs98.tsapp;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.EncodeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.QrCodeUtils;
import com.vs98.tsapp.manager.NetDevManager;

import java.io.File;

public class ShareActivity extends TsclientBaseActivity implements View.OnClickListener {


    TextView shareInfoView;
    ImageView qrImageView;
    Dialog qrDialog;
    StringBuilder shareContent;//待分享内容
    ImageView dialogQrImage;
    /**
     * Path of the generated QR image, made unique per opening by a millisecond timestamp; it is
     * shared by the render thread, both image views and the share button.
     */
    String qrFilePath;
    TextView shareUriView;
    Button copyUriButton;
    Button addQrButton;
    ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public void initViews() {
        // The presence of the SSID extra alone selects Wi-Fi setup mode over device-share mode.
        boolean hasSsid = getIntent().getStringExtra("share_ssid") != null;
        shareContent = new StringBuilder();
        addQrButton=findView(R.id.add_btn_qr);
        copyUriButton=findView(R.id.copy_share_uri);
        shareUriView=findView(R.id.share_uri);
        addQrButton.setOnClickListener(this);
        shareInfoView = findView(R.id.share_info);
        qrImageView = findView(R.id.share_QR);
        // qrDialog is created further down in this method; this handler only reads it on a tap,
        // after initViews has finished.
        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.show();
            }
        });
        addQrButton.setOnClickListener(this);
        if (hasSsid){
            super.setMiddleTitle(R.string.qr_con);
            shareInfoView.setText(getResources().getString(R.string.codeConfig_alert));
            // Example: SSID home and password abc123 give home:abc123:7:.
            shareContent.append(getIntent().getStringExtra("share_ssid")).append(":").append(getIntent().getStringExtra("share_passwd")).append(":7:");
        }else {
            super.setMiddleTitle(R.string.share);
            super.setRightImage(R.drawable.share);
            shareInfoView.setText(getResources().getString(R.string.share_qr));
            addQrButton.setVisibility(View.GONE);
            NetDevManager.DeviceNode devNode=NetDevManager.getInstance().findNode(getIntent().getStringExtra("devID"));
            shareContent.append("p2p://").append(devNode.getUser()).append(":").append(devNode.getPass()).append("@").append(devNode.getDevID()).append("/").append(devNode.getDevName());
            shareUriView.setVisibility(View.VISIBLE);
            copyUriButton.setVisibility(View.VISIBLE);

        }
        // Enlarged view of the same QR; tapping its image dismisses it and touching outside
        // cancels it.
        qrDialog = new Dialog(this, R.style.edit_AlertDialog_style);
        qrDialog.setContentView(R.layout.dialog_signelimage);
        dialogQrImage = (ImageView) qrDialog.findViewById(R.id.code_img);
        qrDialog.setCanceledOnTouchOutside(true);
        // Offsets the dialog window (x 0, y 40) and applies the change through
        // onWindowAttributesChanged.
        WindowManager.LayoutParams params = qrDialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 40;
        qrDialog.onWindowAttributesChanged(params);
        dialogQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });
        qrFilePath=getSaveDir(ShareActivity.this) + File. separator + "qr_" + System.currentTimeMillis() + ".jpg";
        // Renders off the UI thread; on success the file is decoded once per image view inside
        // runOnUiThread, since views may only be touched there. If rendering fails, both images
        // stay empty and the share button finds no file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // shareContent is complete before the thread starts, so the text read here is
                // final.
                String content=shareContent.toString();
                String path=qrFilePath;
                if (QrCodeUtils.createQrCode(content,1600,1600,null,path, 8)){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qrImageView.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
                            dialogQrImage.setImageBitmap(BitmapFactory.decodeFile(qrFilePath));
                        }
                    });
                }
            }
        }).start();

        StringBuilder builder=new StringBuilder("https://app.example/app/share?");
        // The link carries the Base64 form of shareContent in its p parameter; it is built in both
        // modes, but shareUriView and the copy button are made visible only in the device-share
        // branch.
        builder.append("o=").append("icute").append("&p=").append(new String(EncodeUtils.base64Encode(shareContent.toString()))) ;
        shareUriView.setText(builder);
        final ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // This listener fires on any change of the primary clip while it is registered (until
        // onDestroy), not only on copies made with copyUriButton.
        clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ToastUtils.showLongToastSafe(R.string.copy_success_info);
            }
        });
        copyUriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the clip fires the listener registered above, which shows the success
                // toast.
                ClipData clip = ClipData.newPlainText(getResources().getString(R.string.share_to), builder);
                clipboard.setPrimaryClip(clip);
            }
        });
        super.getRightImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In device-share mode this sends a chooser with the app name, an info line and
                // the link as plain text, and only once the QR file exists; in Wi-Fi setup mode
                // the button instead closes the screens through finishAll.
                if (getIntent().getStringExtra("share_ssid")==null){
                    final File qrFile=new File(qrFilePath);
                    if (qrFile.exists()){
                        Intent shareIntent = new Intent();
                        // From Lollipop up, except API 24, a FileProvider URI is derived and read
                        // and write grant flags are added; both branches set ACTION_SEND.
                        if (Build.VERSION.SDK_INT!=24 && Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
                            Uri contentUri = FileProvider.getUriForFile(ShareActivity.this, getPackageName()+".fileprovider", qrFile);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            shareIntent.setAction(Intent.ACTION_SEND);
                        } else {
                            shareIntent.setAction(Intent.ACTION_SEND);
                        }
                        shareIntent.putExtra(Intent.EXTRA_TEXT,com.blankj.utilcode.utils.AppUtils.getAppName(ShareActivity.this)+"\n"+getResources().getString(R.string.ipcam_share_info)+"\n"+builder.toString());
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
                    }
                }else {
                    finishAll();
                }

            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    public void share(View view) {
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled here; it opens AddMethodActivity and is hidden in
        // device-share mode.
        switch (v.getId()){
            case R.id.add_btn_qr:
                Intent addIntent=new Intent(this,AddMethodActivity.class);
                startActivity(addIntent);
                break;
        }

    }

    private String getSaveDir(Context context) {
        // Prefers the app's external files directory when storage is mounted and that directory is
        // available, otherwise falls back to internal files storage, so a path is always returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir=context.getExternalFilesDir(null);
            if (dir!=null){
               return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
