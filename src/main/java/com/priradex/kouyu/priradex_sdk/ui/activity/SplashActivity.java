/*
 * Launch screen that locks the orientation, landscape when MyApplication.isPad() is true and
 * portrait otherwise. It then shows activity_splash and hands control to
 * SplashPresenter.enterApp().
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.SplashPresenter;
import com.priradex.kouyu.priradex_sdk.ui.view.SplashView;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (MyApplication.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        mvpPresenter.enterApp();

    }

    @Override
    protected SplashPresenter createPresenter() {
        // Supplies the presenter with this activity as its SplashView, so the presenter can call
        // back into the screen.
        return new SplashPresenter(this);
    }
}
