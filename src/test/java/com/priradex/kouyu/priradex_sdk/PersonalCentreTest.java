/*
 * Logs into the app through Screens and walks the personal centre and its settings as a user
 * would, checking texts, toasts, EventBus registrations and static state in InClassInfo and
 * UserProfileManger. Most tests open the centre through centre, which waits for the loaded
 * lesson-hour label before anything is read. Several tests start further Screens that log in again
 * to show what the server kept. The password test restores the old password in finally so other
 * tests can still log in with it. The avatar test points Robolectric's storage at the temp folder
 * and clears FileProvider's cache before it plays the camera and cropper.
 */
package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.ui.activity.AvatarActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.PolicyActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;

/** The personal centre and settings from login: profile, lesson hours, settings, password, parent lock, log out. */
@RunWith(AppRunner.class)
public class PersonalCentreTest {
    /**
     * The main Screens of each test; any extra Screens made inside a test starts the app again
     * from its launcher.
     */
    private final Screens screens = new Screens();

    private void centre(String phone, String password) {
        screens.login(phone, password);
        screens.tap("dz_rl_personl");
        // The wait needs the label to start with 剩余, so the remaining-hours value is there and not
        // just the view.
        screens.until(() -> screens.find("tv_keshi") != null && screens.text("tv_keshi").startsWith("剩余"), 5000);
    }

    @Test
    public void centreShowsInfoLockStateAdsAndTroublePage() throws Exception {
        centre("13800000001", "abc123");
        assertEquals("小明", screens.text("dz_tv_name"));
        assertEquals("剩余20课时", screens.text("tv_keshi"));
        // The ad image can arrive after the profile, so it gets its own wait.
        screens.until(() -> screens.find("iv_center_ad") != null, 5000);
        screens.tap("cl_trouble");
        screens.until(() -> screens.find("dz_webview") != null, 3000);
        View web = screens.need("dz_webview");
        // The trouble page may be a platform WebView or the com.tencent.smtt.sdk one, so the URL
        // is read through whichever class the view has.
        String url = web instanceof android.webkit.WebView ? ((android.webkit.WebView) web).getUrl() : ((com.tencent.smtt.sdk.WebView) web).getUrl();
        // Fetches that URL directly and checks its text, so the page must really serve the help
        // content.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("常见问题"));
        }
        // A second Screens logs in as another account; the centre must show that account's hours
        // and name, not values left over from the first login.
        Screens other = new Screens();
        other.login("13800000004", "tom12345");
        other.tap("dz_rl_personl");
        other.until(() -> other.find("tv_keshi") != null && "剩余4课时".equals(other.text("tv_keshi")), 5000);
        assertEquals("Tom", other.text("dz_tv_name"));
    }

    @Test
    public void editProfileSavesAndRefreshesAndRefusesEmptyName() throws Throwable {
        centre("parent@example.com", "hello123");
        screens.tap("dz_tv_name");
        // Kept so the test can later check the bus let go of it after the dialog closed.
        Dialog info = ShadowDialog.getLatestDialog();
        // An empty name must be refused with a toast, and the dialog stays open for the retry.
        screens.type("et_name", "");
        screens.tap("bt_update");
        screens.until(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()), 5000);
        screens.type("et_name", "Lucy Li");
        screens.tap("bt_update");
        screens.until(() -> "Lucy Li".equals(screens.text("dz_tv_name")), 5000);
        assertFalse(EventBus.getDefault().isRegistered(info)); // the closed dialog is let go
        // the server keeps it: a new login shows it
        Screens again = new Screens();
        again.login("parent@example.com", "hello123");
        // InClassInfo.name is static and filled at login, so waiting on it shows the new login
        // read the name the server saved.
        again.until(() -> "Lucy Li".equals(InClassInfo.name), 5000);
        again.tap("dz_rl_personl");
        again.until(() -> again.find("dz_tv_name") != null && "Lucy Li".equals(again.text("dz_tv_name")), 5000);
        again.tap("dz_tv_name");
        again.type("et_name", "Lucy");
        again.tap("bt_update");
        again.until(() -> "Lucy".equals(again.text("dz_tv_name")), 5000);

        // the centre opened while the server could not be reached has no profile; an edit from the home avatar still shows
        Screens third = new Screens();
        third.login("parent@example.com", "hello123");
        // HomeTest.offline runs the block with the server unreachable; opening the centre then
        // only shows the network-error toast.
        HomeTest.offline(() -> {
            third.tap("dz_rl_personl");
            third.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        });
        // The home avatar opens the same profile dialog; after the edit the centre's name label
        // must update even though the centre never loaded a profile.
        third.tap("dz_iv_avatar");
        third.type("et_name", "Lucy");
        third.tap("bt_update");
        third.until(() -> "Lucy".equals(third.text("dz_tv_name")), 5000);
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndShownEverywhere() throws Exception {
        // Robolectric gives each test new folders, but Constant.PHOTO_FILE_PATH and the FileProvider's roots keep the
        // first ones the JVM saw; on a device DCIM and the app's folders all lie under the external storage root
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));
        // Clearing FileProvider's static sCache map makes it build its roots again from the
        // storage directory set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        centre("parent@example.com", "hello123");
        screens.tap("dz_tv_name");
        View header = screens.need("iv_header"); // the profile dialog's: under the avatar page while that is open
        screens.tap("iv_header");
        screens.until(() -> screens.top() instanceof AvatarActivity, 3000);
        Activity avatar = screens.top();
        // a picture the gallery has no row for is not cropped
        screens.tap("dz_iv_toolbar_more");
        screens.need("btn_album").performClick();
        Intent pick = shadowOf(avatar).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(shadowOf(avatar).peekNextStartedActivityForResult());
        screens.tap("dz_iv_toolbar_more");
        screens.need("btn_photo").performClick();
        // Lets the permission request start before it is read.
        screens.settle(300);
        // the user grants the camera and storage
        Intent ask = shadowOf(avatar).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // Grants each permission asked for: new int[names.length] is all zeros and
        // PERMISSION_GRANTED is 0, so two names give {0, 0}.
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(avatar).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        // the camera takes a photo where it was asked to, then the cropper writes its square
        Intent camera = shadowOf(avatar).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera by writing a 64x64 red JPEG to the DCIM file the app asked the camera
        // to fill.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returned with no data intent, so the app must take the photo from the file it named.
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(avatar).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Plays the cropper by copying the photo to crop.jpg in Constant.PHOTO_FILE_PATH, which is
        // the file the test then expects to be uploaded.
        File cropped = new File(Constant.PHOTO_FILE_PATH, "crop.jpg");
        Files.copy(photo.toPath(), cropped.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, null);
        // the server's URL reaches the profile dialog and the centre, and serves the uploaded picture
        screens.until(() -> glideUrl(header).endsWith("crop.jpg"), 5000);
        String url = glideUrl(header);
        // Compares the downloaded bytes with the cropped file, so the server must serve exactly
        // what was uploaded.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), in.readAllBytes()));
        }
        screens.tap("dz_iv_back");
        // Back on MainActivity, the static InClassInfo.avatar must hold that same URL.
        screens.until(() -> screens.top() instanceof MainActivity && url.equals(InClassInfo.avatar), 5000);
        assertEquals(url, glideUrl("dz_iv_header"));
        // The home avatar gets its own wait, since it can reload after the centre.
        screens.until(() -> url.equals(glideUrl("dz_iv_avatar")), 5000);
    }

    /** The address Glide last loaded into the image view (its request's model). */
    private String glideUrl(String id) {
        return glideUrl(screens.need(id));
    }

    private static String glideUrl(View v) {
        // Glide keeps its request in the view's tag; the request's private model field holds what
        // was passed to load, here the URL, read by reflection.
        Object request = v.getTag();
        try {
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            // A missing field fails as an assertion, so the test reports it like any other check.
            throw new AssertionError(e);
        }
    }

    @Test
    public void lessonHourRecordsWithLabelsAndWeekdays() {
        centre("13800000001", "abc123");
        screens.tap("tv_keshi");
        screens.until(() -> screens.find("tv_yuyue") != null, 5000);
        RecyclerView list = (RecyclerView) screens.need("rl_expend");
        // The test account's record list must hold exactly four entries.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("完成课程", screens.text("tv_yuyue"));
        // The time text needs a tab followed by a weekday character; the text itself is the
        // failure message.
        assertTrue(screens.text("tv_time"), screens.text("tv_time").matches(".*\t.*[一二三四五六日天].*"));
    }

    @Test
    public void settingsVersionEyeSwitchPagesAndLockRow() {
        centre("13800000001", "abc123");
        // Taken before leaving the centre so the bus can be checked once its view is gone.
        Fragment centre = ((FragmentActivity) screens.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        screens.tap("cl_set");
        screens.until(() -> screens.find("tv_version") != null, 3000);
        assertFalse(EventBus.getDefault().isRegistered(centre)); // the centre's view is gone, and the bus lets go of it
        assertTrue(screens.text("tv_version").contains("1.2.2"));
        assertEquals("未开启", screens.text("tv_lock"));
        // Reads the stored eye setting first, so whichever way it starts, one tap must flip it.
        boolean eye = UserProfileManger.getInstance().getIsEye();
        screens.tap("sitch_eyes");
        assertEquals(!eye, UserProfileManger.getInstance().getIsEye());
        screens.tap("cl_xieyi");
        screens.until(() -> screens.top() instanceof PolicyActivity, 3000);
        // The agreement row must open PolicyActivity with type 1; the default 0 comes back when
        // the extra is missing, which fails the check.
        assertEquals(1, screens.top().getIntent().getIntExtra("type", 0));
    }

    @Test
    public void changePasswordRefusesMistakesThenLogsInWithTheNewOne() {
        centre("13800000004", "tom12345");
        screens.tap("cl_set");
        screens.until(() -> screens.find("cl_changePswd") != null, 3000);
        screens.tap("cl_changePswd");
        screens.until(() -> screens.find("bt_change") != null, 3000);
        // An empty form is refused right after the tap's short settle, with no wait, so this check
        // is made before any request.
        screens.tap("bt_change");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Mismatched new passwords are also refused at once.
        change("tom12345", "tom54321", "tom00000");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A wrong old password is only caught by the server, hence the wait for its toast.
        change("wrong123", "tom54321", "tom54321");
        screens.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        change("tom12345", "tom54321", "tom54321");
        try {
            screens.until(() -> "密码更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
            Screens again = new Screens();
            // A fresh login with the new password must reach MainActivity.
            assertTrue(again.login("13800000004", "tom54321") instanceof MainActivity);
        } finally {
            // Runs even if the checks above fail, so other tests that log in with the old password
            // still work; it types the new password as the old one and changes it back.
            Screens back = new Screens();
            back.login("13800000004", "tom54321");
            back.tap("dz_rl_personl");
            back.tap("cl_set");
            back.until(() -> back.find("cl_changePswd") != null, 3000);
            back.tap("cl_changePswd");
            back.until(() -> back.find("bt_change") != null, 3000);
            back.type("et_old_pswd", "tom54321");
            back.type("et_newpaswd", "tom12345");
            back.type("et_newpaswd2", "tom12345");
            back.tap("bt_change");
            back.until(() -> "密码更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        }
    }

    /**
     * Fills the three password fields and submits; callers check the toast that follows.
     */
    private void change(String old, String pass, String again) {
        screens.type("et_old_pswd", old);
        screens.type("et_newpaswd", pass);
        screens.type("et_newpaswd2", again);
        screens.tap("bt_change");
    }

    @Test
    public void parentLockSetWrongPinThenTurnedOff() {
        centre("parent@example.com", "hello123");
        openLock();
        // No button is tapped after the PIN, so the wait for the success toast shows the PIN is
        // taken as soon as it is typed.
        screens.type("dz_et_code", "2468");
        screens.until(() -> "家长锁开启成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(InClassInfo.isOpen);
        screens.until(() -> screens.find("tv_lock_title") != null, 3000);
        screens.tap("tv_lock_title");
        screens.until(() -> screens.find("dz_et_code") != null, 3000);
        // A wrong PIN must leave the static lock flag on.
        screens.type("dz_et_code", "1111");
        screens.until(() -> "密码验证失败请重新输入".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(InClassInfo.isOpen);
        // Clears the field before the right PIN, so the entry starts from empty rather than
        // following the wrong one.
        screens.type("dz_et_code", "");
        screens.type("dz_et_code", "2468");
        screens.until(() -> "家长锁关闭成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(!InClassInfo.isOpen);
    }

    /**
     * From the centre: settings, then the lock row, then the title that opens the PIN field, each
     * step waiting for its view.
     */
    private void openLock() {
        screens.tap("cl_set");
        screens.until(() -> screens.find("cl_lock") != null, 3000);
        screens.tap("cl_lock");
        screens.until(() -> screens.find("tv_lock_title") != null, 3000);
        screens.tap("tv_lock_title");
        screens.until(() -> screens.find("dz_et_code") != null, 3000);
    }

    @Test
    public void logOutClearsTokenAndOpensLogin() {
        centre("13800000001", "abc123");
        Activity main = screens.top();
        screens.tap("tv_exit");
        screens.until(() -> screens.top() instanceof LoginActivity, 3000);
        // The home activity must be finishing or already destroyed, so it is no longer in the back
        // stack behind login.
        assertTrue(main.isFinishing() || main.isDestroyed());
        // Logging out must leave the stored token as the empty string.
        assertEquals("", UserProfileManger.getInstance().getToken());
    }
}
