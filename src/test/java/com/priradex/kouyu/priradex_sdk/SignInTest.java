/*
 * Drives the app's sign-in flows end to end under Robolectric against a live server whose address
 * comes from the server.base system property. The flows covered are password login, code login,
 * setting and resetting a password, the consent dialog and policy pages, the permission request,
 * and entry from a host app through DzLauncher. Each test steps through screens with a Screens
 * instance and reads the signed-in state back from the UserProfileManger singleton. Codes sent by
 * the server are read back from its dev/sms endpoint through the shared http helper. The tests
 * rely on server accounts such as 13800000001 with password abc123, and on the 139 numbers having
 * no password.
 */
package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priradex.kouyu.priradex_sdk.bean.AndroidVersion;
import com.priradex.kouyu.priradex_sdk.provider.launcher.DzLauncher;
import com.priradex.kouyu.priradex_sdk.provider.launcher.IRouteLoading;
import com.priradex.kouyu.priradex_sdk.provider.launcher.Route;
import com.priradex.kouyu.priradex_sdk.ui.activity.ForgetPasswdActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.PolicyActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.SetPasswdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sign-in jobs from the program's start against the replacement server (issue 3). */
@RunWith(AppRunner.class)
public class SignInTest {
    /**
     * Navigation helper used by each test's own steps and by smsLogin; a test that needs a second
     * start from scratch builds another one.
     */
    private final Screens screens = new Screens();
    /**
     * Singleton where the app keeps the signed-in user's token, phone, id and password; tests read
     * it to see what a login stored.
     */
    private static UserProfileManger profile() {
        return UserProfileManger.getInstance();
    }

    /**
     * Text of the latest toast Robolectric recorded; tests compare it with the app's own
     * validation and error messages.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A finished login shows the home screen and stores a bearer token, the phone and a positive
     * numeric user id; a non-numeric id fails here with NumberFormatException rather than an
     * assertion.
     */
    private static void assertHome(Screens screens, String phone) {
        assertTrue(screens.top() instanceof MainActivity);
        assertTrue(profile().getToken().startsWith("bearer "));
        assertEquals(phone, profile().getPhone());
        assertTrue(Integer.parseInt(profile().getId()) > 0);
    }

    /** From the start, switches to code login, asks the server for a code and logs in with it. */
    private void smsLogin(String phone) {
        screens.startApp();
        // The consent dialog shows only while the profile marks a first start, and agreeing
        // dismisses it so the login fields can be reached.
        if (screens.find("tv_agree") != null) screens.tap("tv_agree");
        screens.tap("dz_login_code");
        screens.type("dz_et_phone", phone);
        screens.tap("dz_tv_getCode");
        // The countdown label shows that the send request went through before the code is read
        // back from the server.
        screens.until(() -> screens.text("dz_tv_getCode").endsWith("s后获取"), 5000);
        screens.type("dz_et_code", smsCode(phone));
        screens.tap("dz_bt_login");
        // Where the login ends up is left to the caller: home for a phone with a password, the
        // set-password screen otherwise.
        screens.until(() -> !(screens.top() instanceof LoginActivity), 10000);
    }

    /** The server the app talks to (AppRunner.server is the runner's, outside this sandbox). */
    private static final String BASE = System.getProperty("server.base");

    /** The code the server last sent to this phone, as its log shows it. */
    private static String smsCode(String phone) {
        // Expects a body shaped like {"data":{"code":...}}; any network, status or parse failure
        // becomes an AssertionError, so callers need no throws clause.
        try {
            return JsonParser.parseString(http("dev/sms?phone=" + phone, null)).getAsJsonObject()
                    .getAsJsonObject("data").get("code").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends a GET when json is null and a POST with an application/json body otherwise. The path
     * is appended straight to BASE, so BASE must end with a slash. Any status other than 200 fails
     * the test, and the response is closed after its body is read.
     */
    private static String http(String path, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(BASE + path);
        if (json != null) b.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    @Test
    public void passwordLogin() {
        screens.startApp();
        if (screens.find("tv_agree") != null) screens.tap("tv_agree");
        // The empty phone is checked first; a seven-digit number then fails the format check even
        // with a valid password.
        screens.type("dz_et_phone", "");
        screens.tap("dz_bt_login");
        assertEquals("手机号为空", toast());
        screens.type("dz_et_phone", "1380000");
        screens.type("dz_et_password", "abc123");
        screens.tap("dz_bt_login");
        assertEquals("手机号格式有误", toast());

        screens.type("dz_et_phone", "13800000001");
        screens.type("dz_et_password", "wrong99");
        screens.tap("dz_bt_login");
        // A wrong password needs a server round trip, so the toast is awaited, and the login
        // screen must still be on top afterwards.
        screens.until(() -> "账号或密码错误".equals(toast()), 5000);
        assertTrue(screens.top() instanceof LoginActivity);

        screens.type("dz_et_password", "abc123");
        screens.tap("dz_bt_login");
        screens.until(() -> screens.top() instanceof MainActivity, 10000);
        assertHome(screens, "13800000001");
        // The password typed at login is kept in the profile as well.
        assertEquals("abc123", profile().getPasswd());
    }

    @Test
    public void smsCodeLoginChecksThePassword() {
        smsLogin("13800000001");
        assertHome(screens, "13800000001");

        // a code the server never sent is refused; the countdown on the button runs 60 s
        Screens again = new Screens();
        again.startApp();
        again.tap("dz_login_code");
        again.type("dz_et_phone", "13900000031");
        again.type("dz_et_code", "0000");
        again.tap("dz_bt_login");
        // A code typed before any was requested is refused with a toast, and the wait covers any
        // round trip.
        again.until(() -> "请先获取验证码".equals(toast()), 5000);
        again.tap("dz_tv_getCode");
        // While running, the label is digits followed by the suffix, and the button refuses taps.
        again.until(() -> again.text("dz_tv_getCode").matches("\\d+s后获取"), 5000);
        assertFalse(again.need("dz_tv_getCode").isClickable());
        // Idling the main looper for 61 seconds runs the whole countdown, so the label resets and
        // the button becomes tappable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", again.text("dz_tv_getCode"));
        assertTrue(again.need("dz_tv_getCode").isClickable());

        // a new number with no password goes to set one
        again.type("dz_et_code", smsCode("13900000031"));
        again.tap("dz_bt_login");
        again.until(() -> again.top() instanceof SetPasswdActivity, 10000);
        assertEquals("13900000031", profile().getPhone());
    }

    @Test
    public void setPasswordThenLoginWithIt() {
        smsLogin("13900000032");
        assertTrue(screens.top() instanceof SetPasswdActivity);
        // The set-password screen is prefilled with the phone from the code login.
        assertEquals("13900000032", screens.text("dz_et_phone"));
        screens.type("dz_et_password", "first123");
        // The confirmation differs by one character; the mismatch toast is asserted at once, with
        // no wait for the server.
        screens.type("dz_et_confirmPass", "first124");
        screens.tap("dz_bt_setPasswd");
        assertEquals("密码不一致", toast());
        screens.type("dz_et_confirmPass", "first123");
        screens.tap("dz_bt_setPasswd");
        screens.until(() -> screens.top() instanceof MainActivity, 10000);
        assertHome(screens, "13900000032");

        Screens next = new Screens();
        // A fresh start followed by an ordinary password login proves the new password took
        // effect.
        next.login("13900000032", "first123");
        assertHome(next, "13900000032");
    }

    @Test
    public void forgottenPasswordIsReset() {
        smsLogin("13900000033");
        // Backing out of the screen the code login opened returns to the login screen.
        screens.top().onBackPressed();
        screens.until(() -> screens.top() instanceof LoginActivity, 3000);
        screens.tap("dz_login_code");
        screens.tap("dz_tv_forget");
        screens.until(() -> screens.top() instanceof ForgetPasswdActivity, 3000);
        // The forgot-password screen is prefilled with the phone from the earlier login.
        assertEquals("13900000033", screens.text("dz_et_phone"));
        screens.type("dz_et_password", "reset123");
        screens.tap("dz_bt_setPasswd");
        // Submitting before a code is requested is refused with an empty-code toast.
        assertEquals("验证码不能为空", toast());
        screens.tap("dz_tv_getCode");
        screens.until(() -> screens.text("dz_tv_getCode").endsWith("s后获取"), 5000);
        screens.type("dz_et_code", smsCode("13900000033"));
        screens.tap("dz_bt_setPasswd");
        screens.until(() -> screens.top() instanceof LoginActivity, 5000);
        // A successful reset returns to login and stores the new password in the profile.
        assertEquals("reset123", profile().getPasswd());

        Screens next = new Screens();
        next.login("13900000033", "reset123");
        assertHome(next, "13900000033");
    }

    @Test
    public void consentDialogLinksAndPolicyPages() throws Exception {
        // Forces the first-start flag so the consent dialog is shown.
        profile().setIsFirstLogin(true); // a fresh install
        screens.startApp();
        TextView text = (TextView) screens.need("tv_text");
        // The dialog text must hold exactly two links: the user agreement first, then the privacy
        // policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"embed/user-agreement.html", "embed/privacy-policy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            screens.until(() -> screens.top() instanceof PolicyActivity, 3000);
            // Each link opens the policy screen, whose web view loads that page from BASE.
            assertEquals(BASE + pages[i], loadedUrl());
            screens.top().onBackPressed();
            screens.until(() -> screens.top() instanceof LoginActivity, 3000);
        }
        screens.tap("tv_agree");
        // Agreeing removes the dialog and clears the first-start flag, so it will not show again.
        assertNull(screens.find("tv_agree"));
        assertFalse(profile().getIsFirstLogin());

        // the settings screen opens the cancel-account page as type 3
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("ORIENTATION", 1).putExtra("type", 3);
        // Launched directly with the extras the settings screen would pass.
        screens.launch(cancel);
        assertEquals("注销账号", screens.text("dz_title"));
        assertEquals(BASE + "embed/logoff.html", loadedUrl());
        // a page that answers 404 with no body leaves the screen as it is
        android.webkit.WebView web = systemWebView();
        // Feeds a 404 with a null request and no body to the system web view's client; the title
        // must stay as it was.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, null,
                new android.webkit.WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        assertEquals("注销账号", screens.text("dz_title"));
        for (String page : new String[]{pages[0], pages[1], "embed/logoff.html"}) {
            // The server itself must serve each page as HTML with a heading.
            assertTrue(http(page, null).contains("<h1>"));
        }
    }

    /**
     * Reads the last URL handed to the inner system web view, through its Robolectric shadow.
     */
    private String loadedUrl() {
        return shadowOf(systemWebView()).getLastLoadedUrl();
    }

    /** The system web view the page's X5 view hands on to. */
    private android.webkit.WebView systemWebView() {
        // The layout's web view wraps a system WebView, which getView returns; the shadow and its
        // client live on that inner view.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) screens.need("dz_webview")).getView();
    }

    @Test
    public void loginScreenAsksForPermissions() {
        // Starting the app shows the login screen, which fires the platform's permission-request
        // intent.
        Activity login = screens.startApp();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(NAMES);
        // The request must name exactly the login screen's Permissions array, in the same order.
        assertEquals(Arrays.asList(LoginActivity.Permissions), Arrays.asList(asked));

        // the user refuses for good: the login screen says so and opens the app's settings
        Intent answer = new Intent().putExtra(NAMES, asked).putExtra(RESULTS, new int[asked.length]);
        // Marks every asked permission as denied, which the test treats as a refusal for good.
        Arrays.fill(answer.getIntArrayExtra(RESULTS), PackageManager.PERMISSION_DENIED);
        // Delivers the denial to the login screen, then lets queued work run so its handler can
        // show the toast and open settings.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, answer);
        screens.settle(100);
        assertEquals("被永久拒绝授权，请手动授予权限", toast());
        // The next activity the login screen starts is this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }

    /**
     * Extra keys the platform's permission-request intent uses for the asked names and for the
     * results.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** A host app's entry with the server's login answer for this phone; loading counts the host's start and end calls. */
    private static void pageTo(Activity host, String loginType, JsonObject data, String phone, int[] loading) {
        // Counts the host's loading hooks: index 0 counts start calls and index 1 counts end
        // calls.
        IRouteLoading hooks = new IRouteLoading() {
            @Override
            public void start() {
                loading[0]++;
            }

            @Override
            public void end() {
                loading[1]++;
            }
        };
        // The launcher takes the login type, the token type and access token from the server's
        // answer, the user id and the phone.
        HashMap<String, String> map = new HashMap<>();
        map.put("login_type", loginType);
        map.put("token_type", data.get("token_type").getAsString());
        map.put("access_token", data.get("access_token").getAsString());
        map.put("userId", data.get("userId").getAsString());
        map.put("phone", phone);
        DzLauncher.getInstance().pageTo(host, Route.DzMainActivity, map, hooks);
    }

    /**
     * Posts the body to the app login endpoint and returns its data object, which carries
     * token_type, access_token and userId.
     */
    private static JsonObject login(String body) throws Exception {
        return JsonParser.parseString(http("api/app/login", body)).getAsJsonObject().getAsJsonObject("data");
    }

    @Test
    public void hostAppEntryOpensHome() throws Exception {
        JsonObject data = login("{\"principal\":\"13800000001\",\"credentials\":\"abc123\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] loading = new int[2];
        // Login type 0 is a password login.
        pageTo(host, "0", data, "13800000001", loading);
        // Waits until the launcher has started an activity from the host, then launches that
        // intent so home comes up.
        screens.until(() -> shadowOf(host).peekNextStartedActivity() != null, 5000);
        screens.launch(shadowOf(host).getNextStartedActivity());
        assertHome(screens, "13800000001");
        // The host's start hook ran once.
        assertEquals(1, loading[0]);

        // login_type 1 (a code login) checks the password first: this account has none
        http("api/app/sms/send", "{\"mobile\":\"13900000034\"}");
        // Gets a token for a phone that has no password by sending it a code and logging in with
        // that code.
        data = login("{\"principal\":\"13900000034\",\"smsCode\":\"" + smsCode("13900000034") + "\"}");
        pageTo(host, "1", data, "13900000034", loading);
        // The second end call marks the launcher as finished; the host then starts the
        // set-password screen instead of home.
        screens.until(() -> loading[1] == 2, 5000);
        assertEquals(SetPasswdActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hostEntryEndsItsLoadingWhenHomeOpensAndWhenTheConfigFails() throws Throwable {
        JsonObject data = login("{\"principal\":\"13800000004\",\"credentials\":\"tom12345\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] loading = new int[2];
        pageTo(host, "0", data, "13800000004", loading);
        // For a password login, the host's loading ends once home has been started.
        screens.until(() -> loading[1] == 1, 5000);
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a token the server refuses: nothing opens, and the loading still ends
        data.addProperty("access_token", "expired");
        // Login type 1 with a refused token starts nothing, and the start and end counts both
        // reach 2.
        pageTo(host, "1", data, "13800000004", loading);
        screens.until(() -> loading[1] == 2, 5000);
        assertEquals(2, loading[0]);
        assertNull(shadowOf(host).getNextStartedActivity());

        // no server: the failure is shown, and the loading ends
        HomeTest.offline(() -> {
            // Third entry, made inside offline with the server unreachable.
            pageTo(host, "0", data, "13800000004", loading);
            screens.until(() -> loading[1] == 3, 5000);
        });
        // The failure is reported as a network-error toast.
        assertEquals("网络错误", toast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void hostEntryKeepsTheUpdatesAddress() throws Exception {
        // Clears the static update fields, so the wait below passes only once this entry fills
        // them.
        AndroidVersion.latest_version = AndroidVersion.url = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pageTo(host, "0", login("{\"principal\":\"13800000005\",\"credentials\":\"amy12345\"}"), "13800000005", new int[2]);
        screens.until(() -> AndroidVersion.latest_version != null, 5000);
        // The update address is stored as BASE plus the APK path.
        assertEquals(BASE + "files/app-latest.apk", AndroidVersion.url);
    }
}
