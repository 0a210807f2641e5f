/*
 * Offers two ways to add a device: opening the in-network search, or scanning a QR code.
 * btnScanQROption starts CaptureActivity with request code 4, and onActivityResult only handles
 * results under that code. A parsed code whose first and third fields are both non-empty opens
 * ModifyDevActivity with the whole field array; otherwise a toast reports that no user code was
 * found.
 */
package com.vs98.tsapp;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.AppUtils;
import com.zxing.android.CaptureActivity;

/*
 * 扫描二维码添加摄像头设备
 * 添加内网摄像头设备
 */
public class AddMethodActivity extends TsclientBaseActivity {

    @Override
    public void initViews() {
        super.setMiddleTitle(R.string.add_dev);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_method;
    }

    public void jumpToInnerSearch(View v){
        startActivity(new Intent(AddMethodActivity.this,InnerNetSearchActivity.class));
    }

    /**
     * 二维码扫描入口
     */
    public void btnScanQROption(View view) {
        startActivityForResult(new Intent(this,
                CaptureActivity.class), 4);
    }

    /**
     * 二维码解析成功则打开设备修改界面，否则提示没有用户码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 4)
                && (resultCode == RESULT_OK)) {
            if (data != null) {
                String codedContent = data.getStringExtra("codedContent");
                String fields[] = AppUtils.parseQrCode(codedContent);

                //工具类刚刚将二维码的内容解析完成，返回设备数组
                if (fields == null || fields[0].isEmpty() || fields[2].isEmpty()) {
                    ToastUtils.showShortToastSafe(R.string.scan_noUserCode);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(AddMethodActivity.this,ModifyDevActivity.class);
                    // The whole array is passed under the key "1", which the edit screen has to
                    // read back with the same key.
                    intent.putExtra("1",fields);
                    startActivity(intent);
                }
            }
        }
    }

}
