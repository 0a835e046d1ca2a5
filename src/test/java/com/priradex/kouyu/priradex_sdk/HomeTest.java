/*
 * Drives the home screen under Robolectric through the shared Screens helper: each test logs in,
 * then checks the info header, tab switching, ad slots, both class lists, entering a class,
 * courseware pages, the star rank page and the update flow. Server behaviour is steered by
 * swapping the Retrofit instance in ApiClient's private mRetrofit field for one whose OkHttp
 * client runs a test interceptor, put back in a finally block once the steps end. Gestures are
 * built as raw MotionEvent sequences, and the main looper is idled by hand where a started
 * activity must stay unopened. The fragment's presenter, FileProvider's cache and the runner's
 * server config are reached by reflection.
 */
package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.base.BaseFragment;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.base.MvpView;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.media.video.VideoFullActivity;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMainTurn;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNetChanged;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;
import com.priradex.kouyu.priradex_sdk.ui.adapter.ClassListAdpater;
import com.priradex.kouyu.priradex_sdk.ui.adapter.NoNetworkAdapter;
import com.priradex.kouyu.priradex_sdk.ui.dialog.ActivityHtmlDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.MyInfoDialog;
import com.priradex.kouyu.priradex_sdk.ui.frgament.StarRankWebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import retrofit2.Retrofit;

/** The home screen from login: shell, banners and ad slots, class lists, entering, courseware, ranking, update. */
@RunWith(AppRunner.class)
public class HomeTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so every test drives its own
     * Screens.
     */
    private final Screens screens = new Screens();

    @Test
    public void shellShowsInfoSwitchesTabsAndPostsNetworkChanges() {
        // The activity shown after login is kept so broadcasts can be sent from it and back can be
        // pressed on it.
        Activity main = screens.login("13800000004", "tom12345");
        // InClassInfo's static fields are filled when the info call answers, so the name is
        // awaited before the hours and avatar are read.
        screens.until(() -> "Tom".equals(InClassInfo.name), 5000);
        assertEquals(4, InClassInfo.leftNormalClsHour);
        assertTrue(InClassInfo.avatar.endsWith("avatar.png"));
        // Each tab tap is followed by a wait on a view only the opened page has, so the next tap
        // lands on the page that was asked for.
        screens.tap("dz_rl_personl");
        screens.until(() -> screens.find("tv_keshi") != null, 5000);
        screens.tap("dz_rl_classlist");
        screens.until(() -> screens.find("dz_tv_star") != null, 5000);
        screens.tap("dz_iv_avatar");
        screens.until(() -> screens.find("et_name") != null && "Tom".equals(textOf("et_name")), 3000);

        // The listener is unregistered in finally, so a failed assertion does not leave it on the
        // default bus for later tests.
        NetListener listener = new NetListener();
        EventBus.getDefault().register(listener);
        try {
            // The broadcast carries no extras; only the arrival of some EventNetChanged is
            // checked, not its contents.
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Gives the receiver time to run and post before the listener's field is read.
            screens.settle(100);
            assertNotNull(listener.got);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // back on a page opened over the list (the rank page) pops it, not the screen
        Object list = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(idOf("fragment_content"));
        // The fragment captured above is the list page; its EventBus registration is checked while
        // the rank page covers it and again after back.
        screens.tap("dz_tv_star");
        screens.until(() -> screens.find("dz_webview") != null, 3000);
        assertFalse(EventBus.getDefault().isRegistered(list)); // its views are gone, so are its events
        // Back is called on the activity directly; the rank page must pop while the activity stays
        // unfinished and the list fragment registers again.
        main.onBackPressed();
        screens.settle(100);
        assertFalse(main.isFinishing());
        assertNotNull(screens.find("dz_rl_classlist"));
        assertTrue(EventBus.getDefault().isRegistered(list));
    }

    @Test
    public void bannerDialogAndBrandSlots() {
        screens.login("13800000001", "abc123");
        screens.until(() -> screens.find("iv_banner") != null, 5000);
        // the slot's image shows and the page title gives way to it
        screens.until(() -> screens.find("iv_top_ad") != null && screens.find("tv_title") == null, 5000);
        screens.tap("dz_rl_personl");
        screens.until(() -> screens.find("iv_center_ad") != null, 5000);
        // the bottom slot is a phone slot, not served to a pad: it hides itself
        assertNull(screens.find("iv_bottom_ad"));
    }

    @Test
    public void waitingClassesReloadOnPullAndShowPlaceholderOrOfflineList() throws Throwable {
        Activity main = screens.login("13800000001", "abc123");
        // both lists in
        screens.until(() -> "Hello, Friends!".equals(textOf("tv_lesson_title")) && screens.find("tv_lesson_title2") != null, 5000);
        // The list inside the content fragment holds one row per waiting class, two for this
        // account.
        RecyclerView list = waitList();
        assertEquals(2, list.getAdapter().getItemCount());
        // With the adapter removed, the check below can only pass once the pull reloads the list
        // and sets a new adapter.
        list.setAdapter(null);
        pull(screens.need("swipeLayout"));
        screens.until(() -> list.getAdapter() instanceof ClassListAdpater && list.getAdapter().getItemCount() == 2, 5000);

        // a failed call: the list page opened while the server cannot be reached
        screens.tap("dz_rl_personl");
        // Only the tap back to the list page runs offline, so the requests that page makes on
        // opening fail with a connection error and the list gets NoNetworkAdapter.
        offline(() -> {
            screens.tap("dz_rl_classlist");
            // waitList is asked twice because the list is absent until the page is attached.
            screens.until(() -> waitList() != null && waitList().getAdapter() instanceof NoNetworkAdapter, 5000);
        });
        // a server error with an empty body, as with no network
        screens.tap("dz_rl_personl");
        // A 502 answer with an empty body must end in the same NoNetworkAdapter as the failed
        // connection above.
        through(chain -> answer(chain, 502, ""), () -> {
            screens.tap("dz_rl_classlist");
            screens.until(() -> waitList() != null && waitList().getAdapter() instanceof NoNetworkAdapter, 5000);
        });

        // no classes and no hours left
        Screens other = new Screens();
        // A second Screens logs in an account with no classes; InClassInfo is static, so the hours
        // it holds are whichever info answer came last.
        other.login("parent@example.com", "hello123");
        // the placeholder reads the hours the info call brings; a list answered before it is pulled again
        other.until(() -> InClassInfo.leftNormalClsHour == 0, 5000);
        // Pulled only after the hours read zero, so the placeholder built from this answer reads
        // them.
        pull(other.need("swipeLayout"));
        other.until(() -> other.find("tv_empty") != null
                && ((TextView) other.need("tv_empty")).getText().toString().startsWith("您的课时不足哦"), 5000);
    }

    @Test
    public void aPullWithNoNetworkAfterAnEmptyListShowsTheNetworkRow() throws Throwable {
        FragmentActivity main = (FragmentActivity) screens.login("parent@example.com", "hello123");
        screens.until(() -> screens.find("tv_empty") != null, 5000);
        // The fragment in the content container is the list page; it is used as the view to
        // reattach to its presenter.
        MvpView page = (MvpView) main.getSupportFragmentManager().findFragmentById(idOf("fragment_content"));
        // The presenter sits in BaseFragment's private mvpPresenter field, reached by reflection.
        Field presenter = BaseFragment.class.getDeclaredField("mvpPresenter");
        presenter.setAccessible(true);
        offline(() -> {
            // the server stops answering the list page's requests
            ((BaseMvpPresenter) presenter.get(page)).attachView(page);
            pull(screens.need("swipeLayout"));
            screens.until(() -> screens.find("网络连接失败，请下拉刷新重试") != null, 5000);
        });
        // Once the network row shows, both placeholder views must be gone: the row replaces the
        // placeholder rather than sitting beside it.
        assertNull(screens.find("tv_empty"));
        assertNull(screens.find("im_empty"));
    }

    @Test
    public void finishedPagesAfterAnUnsuccessfulOrOvertakenAnswer() throws Throwable {
        screens.login("13800000001", "abc123");
        screens.until(() -> screens.find("tv_lesson_title2") != null, 5000);
        // Records the current query parameter of each finished-list request in order; the list is
        // thread-safe because OkHttp can run the interceptor off the test thread.
        List<String> pages = new CopyOnWriteArrayList<>(); // the finished pages asked for
        // Blocks the fourth finished-list request until completed; completeOnTimeout frees the
        // blocked request thread after 10 s even if the test fails before completing it.
        CompletableFuture<Void> held = new CompletableFuture<>();
        screens.tap("dz_rl_personl");
        through(chain -> {
            // Requests for every other path pass through untouched.
            if (!chain.request().url().encodedPath().endsWith("finish/classList")) return chain.proceed(chain.request());
            pages.add(chain.request().url().queryParameter("current"));
            // The second request gets HTTP 200 whose body carries code 500, an answer the app must
            // treat as refused.
            if (pages.size() == 2) return answer(chain, 200, "{\"code\":500,\"message\":\"busy\"}");
            if (pages.size() == 4) held.completeOnTimeout(null, 10, TimeUnit.SECONDS).join();
            return chain.proceed(chain.request());
        }, () -> {
            screens.tap("dz_rl_classlist");
            screens.until(() -> screens.find("tv_lesson_title2") != null, 5000);
            // a pull's page 1 is refused: dragging the list on at its end asks for page 1 again
            pull(screens.need("swipeLayout"));
            // Request order: opening the page makes the first, this pull the second (refused), so
            // size 2 means the refusal has been served.
            screens.until(() -> pages.size() == 2, 5000);
            screens.settle(300);
            RecyclerView finished = (RecyclerView) screens.need("rl_finish_class");
            // Position 2 is the footer after the one row of cards, so the drag below starts from
            // the list's end and asks for more.
            finished.scrollToPosition(2);
            screens.settle(100);
            drag(finished);
            screens.until(() -> pages.size() == 3, 5000);
            screens.settle(300);
            // The third request asks page 1 again, since the refused pull left no page loaded.
            assertEquals("1", pages.get(2));
            // a pull while page 1 still loads asks for page 1 anew
            pull(screens.need("swipeLayout"));
            // This pull makes the fourth request, which the interceptor holds.
            screens.until(() -> pages.size() == 4, 5000);
            // A second pull while the fourth request is held makes the fifth.
            pull(screens.need("swipeLayout"));
            screens.until(() -> pages.size() == 5, 5000);
            // Releasing the held request lets the overtaken answer arrive after the newer one; the
            // checks below show it changes nothing.
            held.complete(null);
            screens.settle(500);
        });
        assertEquals("1", pages.get(4));
        // The late answer must not bring the network-failure row back.
        assertNull(screens.find("网络连接失败，请下拉刷新重试"));
        assertEquals(3, ((RecyclerView) screens.need("rl_finish_class")).getAdapter().getItemCount()); // two rows, the footer
    }

    @Test
    public void enterClassStartsClassroomForResultAndRefusesTooEarly() {
        Activity main = screens.login("13800000001", "abc123");
        // The second row's title is awaited so both rows are bound before their buttons are
        // tapped.
        screens.until(() -> "My Family".equals(textOf(1, "tv_lesson_title")), 5000);
        // the second class begins three hours from now
        tapInRow(1, "tv_enterClass");
        // The refusal is a toast; no activity has been started for a result.
        assertEquals("课前五分钟才能进入课堂哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        tapInRow(0, "tv_enterClass");
        // pump is used instead of Screens.until so the started classroom stays recorded and
        // unopened for the checks below.
        pump(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TeachClassActivity.class.getName(), started.intent.getComponent().getClassName());
        // The classroom is started for a result with request code 2.
        assertEquals(2, started.requestCode);
        assertEquals(3001, started.intent.getIntExtra("ClassId", 0));
        // The class id goes into the intent extra and into the static InClassInfo alike.
        assertEquals(3001, InClassInfo.classId);
    }

    @Test
    public void finishedClassesTwoPerRowWithFooter() {
        screens.login("13800000001", "abc123");
        screens.until(() -> screens.find("tv_lesson_title2") != null, 5000);
        // One row holds two finished classes, read from its two title views.
        assertEquals("Colors", finishedText("tv_lesson_title"));
        assertEquals("Animals", finishedText("tv_lesson_title2"));
        // each card's cover comes from the server into its own image
        screens.until(() -> glideLoaded("iv_lesson2"), 5000);
        RecyclerView finished = (RecyclerView) screens.need("rl_finish_class");
        // Three items: the row of cards shown above plus the footer, as in the paging test.
        assertEquals(3, finished.getAdapter().getItemCount());
        finished.scrollToPosition(2);
        // The footer's text is bound only once the list scrolls to its position 2.
        screens.until(() -> "没有更多了".equals(textOf("tv_foot")), 3000);
    }

    @Test
    public void coursewarePagesAudioAndVideo() {
        screens.login("13800000001", "abc123");
        screens.until(() -> screens.find("tv_courseware") != null, 5000);
        tapInRow(0, "tv_courseware");
        screens.until(() -> screens.find("banner_title") != null, 5000);
        // The page title is shown padded with three spaces on each side.
        assertEquals("   Warm up   ", screens.text("banner_title"));
        screens.tap("iv_back");
        // Back on the first courseware page only toasts.
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        screens.tap("iv_next");
        assertEquals("点击播放音频", screens.text("tv_button_name"));
        // ShadowMediaPlayer needs media info registered for the exact data source, or preparing it
        // fails; here a 3000 ms duration with no preparation delay.
        String audio = System.getProperty("server.base") + "files/hello.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
        screens.tap("llyt_media_play");
        // Within 3 s the played time reads one or two seconds in.
        screens.until(() -> screens.find("dz_tv_current_time") != null && textOf("dz_tv_current_time").matches("\\(00:00:0[12]\\)"), 3000);
        screens.tap("iv_next");
        // The next page has no media, so its play button is gone.
        assertNull(screens.find("llyt_media_play"));
        ShadowDialog.getLatestDialog().dismiss();

        // the review of a finished class with a video page
        screens.until(() -> screens.find("tv_review2") != null, 5000);
        // The review button of the second card in the finished row.
        screens.tap("tv_review2");
        screens.until(() -> "   Look   ".equals(textOf("banner_title")), 5000);
        // Two pages forward is the video page of this courseware.
        screens.tap("iv_next");
        screens.tap("iv_next");
        assertEquals("点击播放视频", screens.text("tv_button_name"));
        screens.tap("llyt_media_play");
        screens.until(() -> screens.top() instanceof VideoFullActivity, 3000);
        // The full-screen video is titled with the class name.
        assertEquals("Animals", screens.text("title"));
    }

    @Test
    public void starRankTipRankPageAndTurnAfterClass() throws Exception {
        // Zero means the tip has never shown, so login must show it and count one showing.
        UserProfileManger.getInstance().setShowStarsRankTimes(0); // a new install
        Activity main = screens.login("13800000001", "abc123");
        screens.until(() -> screens.find("fl_tips") != null, 3000);
        assertEquals(1, UserProfileManger.getInstance().getShowStarsRankTimes());
        screens.tap("dz_tv_star");
        screens.until(() -> screens.find("dz_webview") != null, 3000);
        View web = screens.need("dz_webview");
        // The page can be the platform WebView or the SDK's own WebView class; both give the
        // loaded URL.
        String url = web instanceof android.webkit.WebView ? ((android.webkit.WebView) web).getUrl() : ((com.tencent.smtt.sdk.WebView) web).getUrl();
        assertTrue(url, url.contains("starRanking.html?Authorization="));
        // The page is fetched again straight from the test server to check the star count it
        // renders.
        assertTrue(read(url).contains("我的星星：36"));

        // after a class the home screen opens the activity page
        EventBus.getDefault().post(new EventMainTurn("TeachClassActivity", 2));
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActivityHtmlDialog);
    }

    @Test
    public void updateDownloadsTheApkAndInstallsIt() throws Exception {
        Object config = serverConfig();
        Field version = config.getClass().getDeclaredField("latestVersion");
        version.setAccessible(true);
        Object old = version.get(config);
        // Raises the server's latest version so the app offers an update; restored in finally
        // because the server outlives the test.
        version.set(config, "1.3.0");
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            Activity main = screens.login("13800000001", "abc123");
            // Linked before the update dialog appears, so the download lands where the app's fixed
            // directory points.
            shareDownloadDir(app);
            screens.until(() -> screens.find("立即安装") != null, 5000);
            // need fails if the ignore button is missing.
            screens.need("忽略");
            screens.tap("立即安装");
            // The install intent comes only after the APK finishes downloading, hence the 10 s
            // wait.
            Intent install = waitForInstall(main, 10000);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertEquals("com.priradex.pelian.priradex_land.fileprovider", install.getData().getAuthority());

            // already downloaded: installed at once
            Screens again = new Screens();
            Activity main2 = again.login("13800000004", "tom12345");
            again.until(() -> again.find("立即安装") != null, 5000);
            again.tap("立即安装");
            // The APK from the first login is still in the shared folder, so install starts within
            // 1 s without a download.
            assertNotNull(waitForInstall(main2, 1000));
        } finally {
            version.set(config, old);
        }
    }

    // ---- helpers ----

    public static class NetListener {
        /**
         * The last event received; null until one is delivered.
         */
        EventNetChanged got;

        @Subscribe
        public void on(EventNetChanged e) {
            got = e;
        }
    }

    private String textOf(String id) {
        // Null when the view is not on screen, so it can sit inside a wait condition.
        View v = screens.find(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private String textOf(int row, String id) {
        // Null before the list page is attached; otherwise the row is scrolled in and laid out
        // before its holder is looked up.
        RecyclerView list = waitList();
        if (list == null) return null;
        list.scrollToPosition(row);
        screens.settle(20);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(row);
        // Null while the row's holder is not yet bound.
        return h == null ? null : ((TextView) h.itemView.findViewById(idOf(id))).getText().toString();
    }

    private void tapInRow(int row, String id) {
        // Clicks the view inside the row's holder directly rather than through touch events.
        waitList().scrollToPosition(row);
        // the list may be reloaded (on resume) and rebound meanwhile
        screens.until(() -> waitList().findViewHolderForAdapterPosition(row) != null, 5000);
        // no settle after the tap: a started classroom is checked before anything opens it
        waitList().findViewHolderForAdapterPosition(row).itemView.findViewById(idOf(id)).performClick();
    }

    private RecyclerView waitList() {
        // Null while the content container is absent, as during a page change.
        View content = screens.find("fragment_content");
        return content == null ? null : (RecyclerView) content.findViewById(idOf("dz_rl_classlist"));
    }

    private String finishedText(String id) {
        // findViewById returns the first match in the list's view tree, the first card of the
        // first bound row.
        TextView v = screens.need("rl_finish_class").findViewById(idOf(id));
        return v == null ? null : v.getText().toString();
    }

    private static int idOf(String name) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for a name with no id resource.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private boolean glideLoaded(String id) {
        android.widget.ImageView v = (android.widget.ImageView) screens.find(id);
        // True only once the image holds a drawable whose class name contains Glide's package, not
        // one set from the layout.
        return v != null && v.getDrawable() != null && v.getDrawable().getClass().getName().contains("glide");
    }

    /** Runs the main looper without following activity starts, so a started classroom stays unopened. */
    private static void pump(BooleanSupplier condition, long ms) {
        // Each pass advances the looper clock 10 ms and sleeps 10 ms of real time, so network
        // threads can answer between checks.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The last toast is put in the failure message, since the app reports refusals that
            // way.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the steps while the app's API client points where no server answers. */
    static void offline(ThrowingRunnable steps) throws Throwable {
        // Every request fails with a ConnectException naming the host, as with a server that
        // cannot be reached.
        through(chain -> {
            throw new java.net.ConnectException("Failed to connect to " + chain.request().url().host());
        }, steps);
    }

    /** Runs the steps while the app's API client goes through the interceptor (a page opened then asks through it). */
    private static void through(Interceptor interceptor, ThrowingRunnable steps) throws Throwable {
        // mRetrofit is a private static field, so the swap reaches every caller that asks
        // ApiClient from now until it is restored.
        Field f = ApiClient.class.getDeclaredField("mRetrofit");
        f.setAccessible(true);
        Retrofit real = ApiClient.retrofit();
        // The new Retrofit keeps the real one's setup but gets a fresh OkHttp client carrying only
        // the given interceptor, not the real client's settings.
        f.set(null, real.newBuilder().client(new okhttp3.OkHttpClient.Builder().addInterceptor(interceptor).build()).build());
        try {
            steps.run();
        } finally {
            // Restored even when the steps throw, so later tests talk to the real client.
            f.set(null, real);
        }
    }

    /** The server's answer to the request: an HTTP status and a JSON body. */
    private static okhttp3.Response answer(Interceptor.Chain chain, int code, String body) {
        // The status message is OK for 200 and Bad Gateway for any other code.
        return new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(code)
                .message(code == 200 ? "OK" : "Bad Gateway").body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"), body)).build();
    }

    private static void pull(View v) {
        // Down at y 10, then a move every 20 px and 20 ms to y 800, up at 900 ms: a 790 px
        // downward drag, enough for the swipe layout to refresh.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    /** A finger drawn from right to left across a horizontal list. */
    private static void drag(View v) {
        // Down at x 400, moves from x 380 to 0 in 20 px steps at 20 to 400 ms, up at 500 ms, all
        // on y 50.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
        for (int x = 380; x >= 0; x -= 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 50, 0));
    }

    private Intent waitForInstall(Activity main, long ms) {
        // A one-slot array lets the condition lambda store what it finds.
        Intent[] found = new Intent[1];
        screens.until(() -> {
            // Drains every started activity on each check and keeps the last view intent, skipping
            // any other starts.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        }, ms);
        return found[0];
    }

    /**
     * The app's directory constants are fixed when their class first loads in this JVM (as in one app process),
     * while Robolectric gives each test its own temp folders: link this test's cache folder to the one they hold.
     */
    private static void shareDownloadDir(android.app.Application app) throws Exception {
        // The parent of the app's fixed download directory, as set when its class first loaded.
        java.nio.file.Path fixed = new java.io.File(com.priradex.kouyu.priradex_sdk.config.DirectoryConfig.DIR_DOWNLOAD).getParentFile().toPath();
        java.nio.file.Path current = app.getExternalCacheDir().toPath();
        if (!java.nio.file.Files.isSameFile(fixed, current)) {
            // Files.delete only removes an empty directory, so this expects the current cache
            // folder to be unused yet.
            java.nio.file.Files.delete(current);
            java.nio.file.Files.createSymbolicLink(current, fixed);
        }
        // FileProvider keeps its path strategies in a static cache; clearing it makes the next
        // content URI resolve against the linked folder.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static Object serverConfig() throws Exception {
        // the runner's server, as the runner outside the sandbox holds it
        Object server = Class.forName(AppRunner.class.getName(), true, ClassLoader.getSystemClassLoader()).getField("server").get(null);
        Field s = server.getClass().getDeclaredField("s");
        s.setAccessible(true);
        // The configuration sits two private fields deep, in the server's s and then its config.
        Object seed = s.get(server);
        Field c = seed.getClass().getDeclaredField("config");
        c.setAccessible(true);
        return c.get(seed);
    }

    private static String read(String url) throws Exception {
        // Reads the whole body over a plain URL connection, outside the app.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
