/*
 * Shows one of three web documents (user agreement, privacy policy or account cancellation),
 * picked by the "type" intent extra, in a web view with a title and back button. The "ORIENTATION"
 * extra locks the screen: 1 or missing gives landscape, any other value portrait. onCreate chooses
 * the url and title, onStart configures the web view and loads the url, and onDestroy destroys the
 * web view. No presenter is used.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PolicyActivity";
    ImageView ivBack;
    TextView title;
    WebView webview;
    /**
     * Stays null when the "type" extra is missing or not 1, 2 or 3.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 1 means landscape when the caller passes no orientation.
        if (getIntent().getIntExtra("ORIENTATION", 1) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_policy);
        bindView();
        // 1 selects the agreement, 2 the privacy policy and 3 account cancellation; any other
        // value leaves url and title unset.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            url = Constant.agreementUrl;
            title.setText("用户协议");
        } else if (type == 2) {
            url = Constant.PolicyUrl;
            title.setText("隐私政策");
        }else if (type==3){
            url = Constant.cancelUrl;
            title.setText("注销账号");
        }
    }

    private void bindView() {
        ivBack = findViewById(R.id.dz_iv_back);
        webview = findViewById(R.id.dz_webview);
        title = findViewById(R.id.dz_title);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dz_iv_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every start, coming back to the activity sets up the web view again
        // and reloads the page.
        initWebView();
    }

    private void initWebView() {
        WebSettings ws = webview.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setAllowFileAccess(true);

        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        // Every link is loaded in this same view, and returning true stops the system from handing
        // it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtil.e(TAG, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtil.e(TAG, "onReceivedSslError");
                super.onReceivedSslError(view, handler, error);
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP and load errors are only logged; the default handling still runs.
                LogUtil.e(TAG, errorResponse.getData() + "---" + errorResponse.getStatusCode());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LogUtil.e(TAG, error.getErrorCode() + "");
                super.onReceivedError(view, request, error);
            }

        });
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webview.destroy();
        super.onDestroy();
    }
    @Override
    protected BaseMvpPresenter createPresenter() {
        // This page needs no presenter, so null is returned.
        return null;
    }
}
