/*
 * Checks the app's start under Robolectric: the manifest's application class is in use and the SDK
 * provider holds its context. The launcher screen must then reach the login screen with the phone
 * field, password field and login button present.
 */
package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.priradex.kouyu.priradex_sdk.provider.DzSdkProvider;
import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The start: application and provider from the manifest, the launcher screen, then the login screen. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void launcherReachesLoginWithItsFields() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof com.priradex.pelian.priradex_land.MyApplication);
        assertNotNull(DzSdkProvider.mContext);
        Screens screens = new Screens();
        assertTrue(screens.startApp() instanceof LoginActivity);
        screens.need("dz_et_phone");
        screens.need("dz_et_password");
        screens.need("dz_bt_login");
    }
}
