/*
 * Takes a pasted share link or code, works out which of several formats it is, turns it into a
 * field array and opens ModifyDevActivity with it under "1". Formats are tried in order: a "p2p"
 * prefix, a share URL with a fixed marker, a second URL prefix, then Base64 text that decodes to a
 * "p2p" code, and finally any text containing 20 or more letters and digits in a row, passed as a
 * single field. Every rejection shows a toast and stays on the screen.
 */
package com.vs98.tsapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.EncodeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.vs98.tsapp.util.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 粘贴链接->添加设备
 */
public class InputeUriActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvLeftTitle, tvTitle;
    private ImageView confirmImage;
    private TextView uriText;
    private Button confirmButton;

    /**
     * Static reference set in initView so other screens can reach this activity.
     */
    public static Activity instance = null;

    @Override
    void initView() {
        instance = this;
        tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        tvTitle = (TextView) findViewById(R.id.tv_title1);
        confirmImage = (ImageView) findViewById(R.id.iv_confirm);
        tvTitle.setText(R.string.share_uri_info);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 4, drawable.getIntrinsicHeight() / 4);
        tvLeftTitle.setCompoundDrawables(drawable, null, null, null);
        tvLeftTitle.setOnClickListener(this);
        confirmImage.setBackgroundResource(R.drawable.transparent_bg);
        uriText = (TextView) findViewById(R.id.uri_tv);
        confirmButton = (Button) findViewById(R.id.que_uri);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = uriText.getText().toString().trim();
                String[] fields = null;
                // Input that is empty after trimming is rejected.
                if (link == null || link.length() == 0) {
                    ToastUtils.showLongToastSafe(R.string.no_null);
                    return;
                }

                if (link.startsWith("p2p")) {
                    fields = parseCode(link);
                    if (fields == null) {
                        ToastUtils.showLongToastSafe(R.string.scan_noUserCode);
                        return;
                    }
                } else if (link.startsWith("https://app.example/app/share?")) {
                    // The three groups split the link around the marker; group 3 is everything
                    // after it.
                    Pattern p = Pattern.compile("(.*)(o=icute)(.*)");
                    Matcher matcher = p.matcher(link);
                    if (matcher.find()) {
                        String[] items = new String[matcher.groupCount()];
                        for (int i = 0; i < matcher.groupCount(); i++) {
                            items[i] = matcher.group(i + 1);
                        }
                        // Skips the first three characters of the tail, or all of a shorter tail,
                        // and parses the rest; a tail "abcDEF" gives "DEF".
                        String code = items[2].substring(Math.min(3, items[2].length()), items[2].length());
                        fields = parseCode(code);
                    } else {
                        ToastUtils.showLongToastSafe(R.string.scan_noUserCode);
                        return;
                    }
                } else if (link.startsWith("http://app.example:8080/app?id=")) {
                    // The full link, not only the part after "id=", is given to the parser.
                    fields = parseCode(link);
                } else {
                    String decoded;
                    try {
                        // Text that isn't valid Base64 throws IllegalArgumentException and is
                        // rejected.
                        decoded = new String(EncodeUtils.base64Decode(link));
                    } catch (IllegalArgumentException ex) {
                        ToastUtils.showLongToastSafe(R.string.scan_noUserCode);
                        return;
                    }
                    if (decoded.startsWith("p2p")) {
                        fields = parseCode(decoded);
                    } else {
                        // The fallback tests the original link, not the decoded text, and the run
                        // may sit anywhere in it; on a match the whole link becomes the only
                        // field.
                        Pattern p = Pattern.compile("([a-zA-Z0-9]{20,})");
                        Matcher matcher = p.matcher(link);
                        if (matcher.find()) {
                            fields = new String[] { link };
                        } else {
                            ToastUtils.showLongToastSafe(R.string.scan_noUserCode);
                            return;
                        }
                    }
                }
                // parseCode has already shown its toast when it returned null.
                if (fields == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(InputeUriActivity.this, ModifyDevActivity.class);
                intent.putExtra("1", fields);
                startActivity(intent);
            }
        });
    }

    private String[] parseCode(String code) {
        // Same check as after QR scanning: null, or an empty first or third field, means the code
        // is unusable.
        String[] fields = AppUtils.parseQrCode(code);
        if (fields == null
                || fields[0].isEmpty()
                || fields[2].isEmpty()) {
            ToastUtils.showShortToastSafe(R.string.scan_noUserCode);
            return null;
        }
        return fields;
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_inpute_uri);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }
}
