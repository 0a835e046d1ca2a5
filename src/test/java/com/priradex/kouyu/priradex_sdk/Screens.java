package com.priradex.kouyu.priradex_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would for a user: launches activities as the app starts them (with their results),
 * lets the main looper's clock run with real time, finds views by id name or text in the top activity and its
 * dialogs, taps, types, goes back, prints what the screen shows (with the toasts since the last print) and saves
 * it as a PNG.
 */
public class Screens {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private Activity last;
    private int toastsPrinted;
    /** Screens of other apps the app has opened since the last print (an install, a browser). */
    private final List<Intent> opened = new ArrayList<>();
    /** When the main looper last ran (real time, ns): one looper for the app, so one for all Screens. */
    private static long lastStep = System.nanoTime();

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public Activity launch(Intent intent) {
        return start(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !top().isFinishing()) stack.peek().controller.pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            last = c.get();
            stack.push(new Entry(c, requestCode));
            c.setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher entry, as a user does, and waits for the login screen. */
    public Activity startApp() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        until(() -> top() instanceof LoginActivity, 15000);
        return top();
    }

    /** From the start, agrees to the consent dialog if shown and logs in with a password; waits for the home screen. */
    public Activity login(String phone, String password) {
        startApp();
        if (find("tv_agree") != null) tap("tv_agree");
        type("dz_et_phone", phone);
        type("dz_et_password", password);
        tap("dz_bt_login");
        until(() -> top() instanceof MainActivity, 10000);
        return top();
    }

    /** Runs the main looper until ms milliseconds pass on the app's clock (about as long in real time), following activity starts and finishes. */
    public void settle(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            step(end - SystemClock.uptimeMillis());
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Runs like settle until the condition holds; fails after timeoutMs. */
    public void until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen:\n" + dump());
            step(Long.MAX_VALUE);
        }
    }

    /** Lets the real time since the last step (at most max ms, and 100 ms) pass on the app's clock. */
    private void step(long max) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.nanoTime();
        long passed = Math.max(1, Math.min(Math.min((now - lastStep) / 1_000_000, 100), max));
        lastStep = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
        follow();
    }

    private void follow() {
        for (boolean moved = true; moved; ) {
            moved = false;
            if (stack.isEmpty() && last == null) return;
            // the splash screen may finish before its start of the next screen is recorded
            ShadowActivity shadow = shadowOf(stack.isEmpty() ? last : top());
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                start(next.intent, next.requestCode);
                moved = true;
                continue;
            }
            if (next != null) opened.add(next.intent);
            List<Entry> done = new ArrayList<>();
            for (Entry e : stack) if (e.controller.get().isFinishing()) done.add(e);
            for (Entry e : done) {
                boolean wasTop = e == stack.peek();
                stack.remove(e);
                Activity finished = e.controller.get();
                if (!finished.isDestroyed()) e.controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    Activity caller = top();
                    if (e.requestCode >= 0) {
                        ShadowActivity f = shadowOf(finished);
                        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), f.getResultCode(), f.getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                }
                moved = true;
            }
        }
    }

    /** The views on screen: the top activity's, then each of its showing dialogs' (topmost last). */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) roots.add(top().getWindow().getDecorView());
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    /** The top activity's showing dialogs (topmost last): those of activities under it or gone are not seen. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && c == top() && c != null) shown.add(d);
        }
        return shown;
    }

    /** The device's back key: to the topmost showing dialog, else to the top activity. */
    public void back() {
        List<Dialog> shown = dialogs();
        if (shown.isEmpty()) {
            top().onBackPressed();
        } else {
            Dialog d = shown.get(shown.size() - 1);
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(100);
    }

    /** A view that shows, by its id name, or else by its text. */
    public View find(String idOrText) {
        View found = null;
        for (View root : roots()) {
            View v = search(root, idOrText);
            if (v != null) found = v;
        }
        return found;
    }

    private View search(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() > 0 && key.equals(idName(v))) return v;
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = search(g.getChildAt(i), key);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    public View need(String idOrText) {
        View v = find(idOrText);
        if (v == null) throw new AssertionError("not on screen: " + idOrText + "\n" + dump());
        return v;
    }

    public void tap(String idOrText) {
        View v = need(idOrText);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle(50);
    }

    public void type(String id, String text) {
        ((EditText) need(id)).setText(text);
    }

    public String text(String id) {
        return ((TextView) need(id)).getText().toString();
    }

    /**
     * What the screen shows: each visible view with an id or a text (a web view with its address), indented by
     * depth; then the toasts and the other apps' screens opened since the last print.
     */
    public String dump() {
        StringBuilder b = new StringBuilder();
        b.append("screen: ").append(top() == null ? "none" : top().getClass().getSimpleName()).append('\n');
        for (View root : roots()) dump(root, 0, b);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        try {
            java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                b.append("toast: ").append(String.valueOf(text.get(Shadow.extract(toasts.get(toastsPrinted)))).replace('\n', ' ')).append('\n');
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Intent i : opened) b.append("opens: ").append(i.getAction()).append(' ').append(i.getData()).append(' ').append(i.getType()).append('\n');
        opened.clear();
        return b.toString();
    }

    private void dump(View v, int depth, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? idName(v) : null;
        String text = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            text = t.getText().length() > 0 ? t.getText().toString()
                    : (t.getHint() != null ? "(" + t.getHint() + ")" : null);
        }
        if (id != null || text != null || v instanceof android.webkit.WebView) {
            b.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) b.append(" #").append(id);
            if (text != null) b.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof android.webkit.WebView) b.append(" url ").append(((android.webkit.WebView) v).getUrl());
            b.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, b);
        }
    }

    /** Saves the top activity with its dialogs drawn over it as a PNG. */
    public void png(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            canvas.save();
            canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
