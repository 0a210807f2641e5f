/*
 * Shows the app's help manual in an in-app WebView, choosing the page from the device language and
 * region in initWebView, which initView calls once the title bar is set up. A chrome client drives
 * the progress bar and the web page's file picker. The picker's pending callback is kept in
 * fileCallback until onActivityResult delivers the picked files under request code 100. The Back
 * key and the left title step back through the page history before closing the screen, while the
 * right title closes it at once.
 */
package com.vs98.tsapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 网页展示使用帮助
 */
public class AboutWebActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "AboutWebActivity";

    private TextView title,leftTitle;
    private LinearLayout rightTitle;
    private ProgressBar progressBar;
    /**
     * Pending single-Uri file callback, delivered and cleared by the pre-Lollipop branch of
     * onActivityResult under request code 1.
     */
    private ValueCallback<Uri> uriCallback;
    /**
     * Pending multi-file callback from onShowFileChooser; it is non-null only while a chooser
     * started here is still open.
     */
    public ValueCallback<Uri[]> fileCallback;

    private WebView webView;
    /**
     * Starts as the Chinese page, and initWebView always overwrites it with the page for the
     * current locale.
     */
    private String url = "https://manual.example/app/doc/chs/";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch finishes its callback at most once and then nulls it, so a later result with
        // the same code is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // in the lollipop & new version, there would just be one type of interface now.
            if (requestCode != 100) {
                return;
            }
            if (fileCallback == null) {
                return;
            }
            // parseResult turns the result into Uri array form and yields null when the picker is
            // cancelled, which the page reads as no file chosen.
            fileCallback.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;

        } else {
            // before Android 5.0, a single Uri is returned.
            if (requestCode != 1) {
                return;
            }

            if (uriCallback == null) {
                return;
            }
            // Stays null unless the picker returned RESULT_OK with data, so a cancel still
            // finishes the callback with null.
            Uri result = null;

            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }

    @Override
    void initView() {
        leftTitle = (TextView) findViewById(R.id.tv_left_title);
        rightTitle = (LinearLayout) findViewById(R.id.iv_right_title);
        findViewById(R.id.iv_confirm).setBackgroundResource(R.drawable.close);
        rightTitle.setOnClickListener(this);
        leftTitle.setOnClickListener(this);
        title = (TextView) findViewById(R.id.tv_title1);
        title.setText(R.string.about_app);
        Drawable dwLeft = getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp);
        // Draws the back arrow at a quarter of its intrinsic size, so a 96x96 icon becomes 24x24
        // beside the text.
        dwLeft.setBounds(0, 0, dwLeft.getIntrinsicWidth()/4, dwLeft.getIntrinsicHeight()/4);
        leftTitle.setCompoundDrawables(dwLeft, null, null, null);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (WebView) findViewById(R.id.about_webview);
        initWebView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also removes the disk cache, so the next visit fetches the pages again
        // despite LOAD_CACHE_ELSE_NETWORK.
        webView.clearCache(true);
        webView.clearHistory();
    }

    private void initWebView() {
        WebSettings mWebSettings = webView.getSettings();
        // Cached copies are used even when stale, and the network is read only for pages that are
        // not cached.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(false);

        mWebSettings.setAllowFileAccess(true);//设置允许访问文件数据
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Only the language part is compared, so en-US and en-GB both read "en" and fall through
        // to the English page.
        String language = Locale.getDefault().getLanguage().toLowerCase();//获取当前系统语言
        // Chinese of Taiwan, or Chinese in Traditional script (as Hong Kong's), reads the "tw" page.
        if (language.equals("zh") && (Locale.getDefault().getCountry().equals("TW")
                || Locale.getDefault().getScript().equals("Hant"))) {
            language = "tw";
        }

        if (language.equals("zh")) {//根据当前的系统语言加载不同的URL
            url = "https://manual.example/app/doc/chs/";
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        } else if (language.equals("ja")) {
            url = "https://manual.example/app/doc/jap/";
            webView.setVisibility(View.VISIBLE);
            // For Japanese the custom client is removed, so LinkWebViewClient's link handling and
            // its onPageFinished hook don't run there; onProgressChanged still hides the bar at
            // 100.
            webView.setWebViewClient(null);
            webView.loadUrl(url);
        } else if (language.equals("tw")) {
            webView.setVisibility(View.VISIBLE);
            url = "https://manual.example/app/doc/cht/";
            webView.loadUrl(url);
        } else {
            url = "https://manual.example/app/doc/eng/";
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        // Set after loadUrl has been called, but before this method returns control to the page's
        // progress callbacks.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // For example, 40 shows the bar at 40, and 100 hides it.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
            //android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Finishes an earlier unanswered request as cancelled before taking the new one,
                // so no callback is left waiting.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                fileCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    fileCallback = null;
                    // Returning false tells WebView no chooser was shown, so this class no longer
                    // owns filePathCallback; returning true commits it to answer through
                    // onActivityResult.
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public class LinkWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView and returns true, so pages open inside the app
            // and not in another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {  // 页面加载完成
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    void setContentLayout() {
        setContentView(R.layout.activity_about_web);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_title:
                onBackPressed();
                break;
            case R.id.tv_left_title:
                // The left title steps back through the page history first and closes the screen
                // only when no page is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key is consumed only when the page history can go back; otherwise the normal
        // back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
