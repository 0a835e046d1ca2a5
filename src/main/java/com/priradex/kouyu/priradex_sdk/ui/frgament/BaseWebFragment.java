/*
 * Shows one web page per fragment view: a WebView built in code, with a back button laid over it,
 * loading the URL a subclass gives through getUrl(). onCreateView builds the views, and
 * onViewCreated applies prepare() and starts loading. onResume and onPause forward to the WebView,
 * while onDestroyView destroys it and clears the field, which is why the later methods check
 * webView for null. A back press walks the page's own history before it leaves.
 */
package com.priradex.kouyu.priradex_sdk.ui.frgament;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

/**
 * A page of the main screen that shows one web page (getUrl()) with a back button over its top
 * left corner. Back goes back in the page's history first, then pops this fragment off the back
 * stack.
 */
public abstract class BaseWebFragment extends BaseFragment {
    private static final String TAG = "BaseWebFragment";

    /**
     * Set in onCreateView and cleared in onDestroyView, so it holds a live WebView only between
     * those two calls.
     */
    protected WebView webView;

    protected abstract String getUrl();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A FrameLayout lets the back button sit on top of the full-size WebView.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.WHITE);
        // Clicks must not fall through to the fragment underneath.
        root.setClickable(true);

        webView = new WebView(inflater.getContext());
        webView.setId(R.id.dz_webview);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView back = new TextView(inflater.getContext());
        back.setId(R.id.dz_iv_back);
        back.setText("‹ 返回");
        back.setTextColor(Color.WHITE);
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        back.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#80000000"));
        bg.setCornerRadius(dp(18));
        back.setBackground(bg);
        back.setPadding(dp(14), dp(6), dp(14), dp(6));
        // The button is pinned to the top-start corner with 16 dp margins; START moves it to the
        // right in right-to-left layouts.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.setMargins(dp(16), dp(16), dp(16), dp(16));
        root.addView(back, lp);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen button takes the same path as a back press: history first, then
                // popping the fragment.
                onBackPressed();
            }
        });
        return root;
    }

    /** Settings for the app's web pages; links navigate inside the same view. */
    public static void prepare(WebView webView) {
        // Static, so it needs no fragment and applies to any WebView. JavaScript and DOM storage
        // are on, and wide viewport plus overview mode scale the page to fit the view's width.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same view, and returning true keeps the system from
                // handing the URL elsewhere. This also builds the history that onBackPressed walks
                // back through.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // prepare runs before loadUrl, so the settings and the client already apply to the first
        // page load.
        prepare(webView);
        // getUrl is asked again each time the view is created, so a rebuilt view loads a freshly
        // computed URL.
        String url = getUrl();
        LogUtil.i(TAG, getClass().getSimpleName() + " load " + url);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and the field cleared before super, so any later onResume,
        // onPause or onBackPressed skips it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Both branches return true, so the caller always treats the press as handled.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // getActivity() is null once the fragment is detached. Otherwise the activity's top
        // back-stack entry is popped.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    protected BaseMvpPresenter createPresenter() {
        return null;
    }

    /**
     * Same truncating dp-to-pixel conversion, using the fragment's resources, so it works only
     * while the fragment is attached.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
