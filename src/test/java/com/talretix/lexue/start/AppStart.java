package com.talretix.lexue.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.talretix.backend.AccountApi;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.backend.LiveApi;
import com.talretix.lexue.TestApp;
import com.tencent.LiveCloud;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexuelibrary.net.rxhttp.HttpClient;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the phone and its user under Robolectric. The app (TestApp = App with the
 * backend stand-in started on 127.0.0.1 first) is launched through the manifest's launcher intent;
 * the activities it starts are brought up and finished ones taken down as a phone would (a
 * singleTask activity gets the new intent), the services it starts run, the phone draws its frames,
 * gives the window in front focus, turns as the foreground activity asks and has WeChat installed;
 * another app's screen waits for its answer. Then the steps of a steps file run, and after each one
 * the foreground activity and the texts its windows (its dialogs and popups too), new toasts and a
 * waiting screen of another app show are printed.
 * <p>
 * Steps, one a line ('#' at the start or after a space begins a comment). A view is its id name or
 * the text it shows in quotes ({@code "英语"}), with {@code #n} after it for the n-th on screen ({@code edit#2}):
 * {@code tap <view> [<x>,<y>]} (a finger on it; at x,y dp from its corner as real touches),
 * {@code tap <x>,<y>} (a finger on the screen), {@code type <view> <text>}, {@code back} (the back key),
 * {@code wait <ms>}, {@code swipe <left|right|up|down> [<view>]} (to the screen's edge),
 * {@code clock <seconds>} (time passes), {@code allow} / {@code deny} (the permission prompt),
 * {@code pick <image file>} (the system image picker), {@code wechat <unionid>|cancel|uninstall}
 * (WeChat's answer to the login request; no WeChat), {@code sms <view> <phone>} (types the code last
 * sent to the phone), {@code launch [<link>]}, {@code say <member id> <text>} and
 * {@code announce <member id> <title> <content>} (another member of the live room),
 * {@code room <event> ...} (the teachers' side of the room: see room()), {@code elsewhere <phone>}
 * (the same student logs in on another phone), {@code expire <phone>} (her session runs out).
 * Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=<file> [-Dlink=<uri>]}
 * The tests use the same phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart implements TestRule {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** System screens the app waits on for a result (permission prompt, image picker), with who asked. */
    private final Map<Intent, Activity> waiting = new LinkedHashMap<>();
    private int toastsShown;
    private int startIds;
    private Activity focused;
    private static final String WECHAT = "com.tencent.mm";

    {
        // The display's vsync comes at its own pace, as the clock goes on, not at once for each frame asked for.
        ShadowChoreographer.setPaused(true);
        // A finger works the screen: the phone is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        wechat(true);
    }

    /**
     * The phone's back on an activity, named in robolectric.properties: after the app's own handling, the
     * activity finishes through its own finish(), which Robolectric's ShadowActivity would skip.
     */
    @Implements(Activity.class)
    public static class BackKey extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            realActivity.finish();
        }
    }

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        if (steps == null) throw new IllegalArgumentException("give the steps file: -Dsteps=<file>");
        System.out.println("backend stand-in at " + TestApp.server().baseUrl());
        String link = System.getProperty("link");
        launch(link == null ? null : Uri.parse(link));
        settle(1500);
        System.out.println(screen("launch" + (link == null ? "" : " " + link)));
        for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
            String step = line.replaceAll("(^|\\s)#.*", "").trim();
            if (step.isEmpty()) continue;
            String note = perform(step);
            settle(800);
            System.out.println(screen(step + note));
        }
    }

    /** As a test's rule: when the test ends, so does the app's process. */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    test.evaluate();
                } finally {
                    quit();
                }
            }
        };
    }

    /**
     * The app's process ends: its background threads stop taking work, its HTTP calls are cancelled and
     * answered (as failed) while its screens are still there, so none reaches the next test's app; then its
     * screens and services are taken down. Work handed to its stopped threads meanwhile is dropped.
     */
    public void quit() {
        Schedulers.shutdown();
        RxJavaPlugins.setErrorHandler(e -> {
            if (!(e.getCause() instanceof RejectedExecutionException)) throw new IllegalStateException(e);
        });
        Dispatcher calls = calls();
        while (calls.runningCallsCount() > 0 || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("RxCachedThreadScheduler"))) {
            calls.cancelAll();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            pause();
        }
        ShadowLooper.idleMainLooper();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        while (!stack.isEmpty()) stack.remove(stack.size() - 1).destroy();
        while (!services.isEmpty()) services.remove(services.size() - 1).destroy();
    }

    /** Performs one step of a steps file; returns a note when the finger met nothing to do or the step is not understood. */
    public String perform(String step) {
        try {
            return performOrThrow(step);
        } catch (IllegalArgumentException e) {
            return "  (" + e.getMessage() + ")";
        }
    }

    private String performOrThrow(String step) {
        String[] p = step.split("\\s+", 2);
        String rest = p.length > 1 ? p[1] : "";
        String[] target = target(rest);
        BackendServer server = TestApp.server();
        switch (p[0]) {
            case "tap": return tap(rest);
            case "type": return type(target[0], target[1]);
            case "back": back(); return "";
            case "wait": settle(Long.parseLong(rest)); return "";
            case "swipe": return swipe(target[0], target[1].isEmpty() ? null : target[1]);
            case "clock": clock(Long.parseLong(rest)); return "";
            case "allow": case "deny": return permissions(p[0].equals("allow"));
            case "pick": return pick(new File(rest));
            case "wechat":
                if (rest.equals("uninstall")) return wechat(false);
                return wechat(rest.equals("cancel") ? null : AccountApi.wechatAuthorize(server, rest));
            case "sms":
                String code = AccountApi.lastSentCode(server, target[1]);
                return code == null ? "  (no SMS to " + target[1] + ")" : type(target[0], code);
            case "launch": launch(rest.isEmpty() ? null : Uri.parse(rest)); return "";
            case "say": return say(target[0], target[1]);
            case "announce":
                String[] text = target(target[1]);
                return announce(target[0], text[0], text[1]);
            case "room": return room(target[0], target[1]);
            case "elsewhere": elsewhere(rest); return "";
            case "expire": server.state().expire(server.data().student("phone", rest)); return "";
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** The first word of a step's rest (a quoted text whole) and what follows it. */
    private static String[] target(String rest) {
        int end = rest.indexOf(' ', rest.startsWith("\"") ? Math.max(0, rest.indexOf('"', 1)) : 0);
        if (end <= 0) return new String[]{rest, ""};
        return new String[]{rest.substring(0, end), rest.substring(end).trim()};
    }

    // --- the phone ---

    /** Taps the launcher icon (or opens a link with the app's scheme, when given); a running app just comes to the front. */
    public Activity launch(Uri link) {
        if (link == null && !stack.isEmpty()) return top();
        Intent intent = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
        start(intent);
        return top();
    }

    /**
     * Brings up the activity the intent names (or the one the manifest resolves it to) on top; a singleTask
     * one that runs already gets the intent, the activities above it cleared. Another app's screen (the
     * system's permission prompt or picker, WeChat, a viewer) is not played: it waits for its answer or back.
     */
    public void start(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            waiting.put(intent, top());
            return;
        }
        if (singleTask(intent)) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().getClass().getName().equals(intent.getComponent().getClassName()) || c.get().isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                stack.get(stack.size() - 1).pause();
                if (!wasTop) stack.get(stack.size() - 1).stop();
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).destroy();
                c.newIntent(intent);
                if (!wasTop) c.restart().start();
                c.resume();
                return;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        stack.add(build(intent));
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            appVisible(below.get().getWindow().getDecorView(), false);
        }
    }

    private boolean singleTask(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One round: started activities come up, finished ones go away, the phone turns as the foreground one
     * asks and its window has focus while no dialog is open over it, started services run and those that
     * stopped are destroyed; true when something changed.
     */
    public boolean step() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) c.pause().stop();
            c.destroy();
            stack.remove(i);
            changed = true;
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
        }
        changed |= turn();
        // The window in front has focus: the foreground activity's, unless a dialog of it is open.
        Activity front = top() != null && top().getWindow().getDecorView().getViewRootImpl() != null && dialog() == null ? top() : null;
        if (front != focused) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() == focused && c.get().getWindow().getDecorView().getViewRootImpl() != null) c.windowFocusChanged(false);
            }
            focused = front;
            if (focused != null) stack.get(stack.size() - 1).windowFocusChanged(true);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> running = service(next);
            if (running == null) {
                try {
                    Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                    services.add(running = Robolectric.buildService(type, next).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            running.startCommand(0, ++startIds);
            changed = true;
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = service(next);
            if (running != null && services.remove(running)) running.destroy();
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            if (!shadowOf(services.get(i).get()).isStoppedBySelf()) continue;
            services.remove(i).destroy();
            changed = true;
        }
        return changed;
    }

    /**
     * The phone, held upright, turns to landscape while the foreground activity asks for it, and back; the
     * activity gets the configuration change (onConfigurationChanged, or it is recreated, as its manifest says).
     */
    private boolean turn() {
        if (stack.isEmpty()) return false;
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        boolean landscape = ActivityInfo.isFixedOrientationLandscape(c.get().getRequestedOrientation());
        int wanted = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (app.getResources().getConfiguration().orientation != wanted) RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        if (ReflectionHelpers.<Configuration>getField(c.get(), "mCurrentConfig").orientation == wanted) return false;
        c.configurationChange();
        return true;
    }

    private ServiceController<? extends Service> service(Intent intent) {
        for (ServiceController<? extends Service> c : services) {
            if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) return c;
        }
        return null;
    }

    /** The window manager's part: the app's window is shown to the user, or hidden when its activity stops. */
    private static void appVisible(View root, boolean visible) {
        ViewRootImpl window = root.getViewRootImpl();
        if (window != null && (boolean) ReflectionHelpers.getField(window, "mAppVisible") != visible) {
            ReflectionHelpers.callInstanceMethod(window, "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, visible));
        }
    }

    /** The windows on screen are shown to the user: from then on they are drawn each frame (scrolls go on, pictures load). */
    private void draw() {
        for (View root : windows()) appVisible(root, true);
    }

    /**
     * Lets the app run (main looper, its clock and the backend in real time) until quiet for quietMs: no
     * screen, window or service came or went and no request of the app was on its way.
     */
    public void settle(long quietMs) {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        List<View> shown = windows();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            draw();
            boolean changed = step();
            List<View> now = windows();
            if (changed || !now.equals(shown) || requestsInFlight() > 0) {
                quietSince = System.currentTimeMillis();
                shown = now;
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            pause();
        }
    }

    /** The app's requests on their way: the calls of its HTTP client that have not been answered yet. */
    private static int requestsInFlight() {
        return calls().runningCallsCount();
    }

    private static Dispatcher calls() {
        HttpClient client = ReflectionHelpers.getStaticField(RxHttpService.class, "client");
        return client.getOkHttpClient().dispatcher();
    }

    /** Runs the main looper (its clock going on 10 ms a round) and the phone until the condition holds (15 s at most). */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            draw();
            step();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time; on screen: " + screen(""), System.currentTimeMillis() < end);
            pause();
        }
    }

    /** The phone's clock moves on by that many seconds: the app's timers and animations run, the phone draws. */
    public void clock(long seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            draw();
            step();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The foreground activity, or null when none is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The windows the user sees: the foreground activity's, then its dialogs and popups, bottom to top. */
    public List<View> windows() {
        List<View> shown = new ArrayList<>();
        Activity top = top();
        if (top == null) return shown;
        View decor = top.getWindow().getDecorView();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            boolean ours = root == decor || activityOf(root.getContext()) == top
                    || lp != null && lp.token != null && lp.token == decor.getWindowToken();
            if (ours && root.getVisibility() == View.VISIBLE) shown.add(root == decor ? 0 : shown.size(), root);
        }
        return shown;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Where the window manager puts the window on the screen, by its gravity and offsets (Robolectric leaves every one at 0,0). */
    private Rect frame(View window) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Rect frame = new Rect();
        Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.widthPixels, screen.heightPixels), lp.x, lp.y, frame, window.getLayoutDirection());
        return frame;
    }

    private static boolean isPopup(View window) {
        int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    /** The foreground activity's open dialog (the topmost), or null. */
    public Dialog dialog() {
        List<View> windows = windows();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow() != null && windows.contains(d.getWindow().getDecorView())) return d;
        }
        return null;
    }

    /**
     * The view a step names: an id name or a shown text in quotes, "#n" after it for the n-th ("edit#2"). It is
     * looked for in the topmost window that has it: the views on screen first, then those shown, then the others.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String name) {
        String base = name.replaceAll("#\\d+$", "");
        int n = base.equals(name) ? 1 : Integer.parseInt(name.substring(base.length() + 1));
        String text = base.startsWith("\"") ? base.substring(1, base.length() - 1) : null;
        int id = text != null ? 0 : app.getResources().getIdentifier(base, "id", app.getPackageName());
        if (text == null && id == 0) throw new IllegalArgumentException("no view id " + base);
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0; w--) {
            List<List<View>> found = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
            collect(windows.get(w), id, text, found);
            List<View> all = new ArrayList<>();
            found.forEach(all::addAll);
            if (!all.isEmpty()) return all.size() >= n ? (V) all.get(n - 1) : null;
        }
        return null;
    }

    /** Views of the id (or showing the text) under v: on screen, shown, and all. */
    private void collect(View v, int id, String text, List<List<View>> found) {
        boolean match = text == null ? v.getId() == id
                : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text);
        if (match) {
            int tier = onScreen(v) ? 0 : v.isShown() ? 1 : 2;
            found.get(tier).add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, text, found);
        }
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    /**
     * Taps the view as a finger would: the tap goes up to the nearest view that takes it (a list row: its
     * item click); with a point, real touches land there. A point alone ("x,y", dp) is a tap on the screen
     * there, on the window in front. Nothing happens when the view is hidden or disabled, or under a dialog;
     * under a popup, the tap outside it closes the popup.
     */
    public String tap(String spec) {
        String[] t = target(spec);
        if (t[0].matches("\\d+(\\.\\d+)?,\\d+(\\.\\d+)?")) {
            List<View> windows = windows();
            if (windows.isEmpty()) return "  (no screen)";
            View window = windows.get(windows.size() - 1);
            Rect frame = frame(window);
            String[] xy = t[0].split(",");
            float x = dp(Float.parseFloat(xy[0])) - frame.left;
            float y = dp(Float.parseFloat(xy[1])) - frame.top;
            stroke(window, x, y, x, y);
            return "";
        }
        View v = view(t[0]);
        if (v == null) return "  (no such view on screen)";
        if (!v.isShown()) return "  (not tappable now)";
        List<View> windows = windows();
        for (int i = windows.indexOf(v.getRootView()) + 1; i < windows.size(); i++) {
            View above = windows.get(i);
            if ((((WindowManager.LayoutParams) above.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
            if (!isPopup(above)) return "  (under the dialog)";
            long now = SystemClock.uptimeMillis();
            above.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, -1, -1, 0));
            return "  (outside the popup: it closes)";
        }
        if (!t[1].isEmpty()) {
            String[] xy = t[1].split(",");
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + dp(Float.parseFloat(xy[0]));
            float y = at[1] + dp(Float.parseFloat(xy[1]));
            stroke(v.getRootView(), x, y, x, y);
            return "";
        }
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                list.performItemClick(x, position, list.getItemIdAtPosition(position));
                return "";
            }
            if (x.isClickable()) {
                if (!x.isEnabled()) return "  (not tappable now)";
                x.performClick();
                return "";
            }
        }
        return "  (nothing there takes a tap)";
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, app.getResources().getDisplayMetrics());
    }

    /**
     * A finger down at (x0, y0), moving to (x1, y1) over 100 ms of the phone's clock, resting there a moment (so
     * nothing flings on: a list moves as far as the finger did), then up.
     */
    private static void stroke(View window, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * A swipe that starts on the view's edge (of the topmost window without one) and goes as far as a finger
     * can, to the screen's edge: pages turn, lists scroll and pull, wheels turn.
     */
    public String swipe(String direction, String target) {
        List<View> windows = windows();
        View v = target != null ? view(target) : windows.isEmpty() ? null : windows.get(windows.size() - 1);
        if (v == null) return "  (no such view on screen)";
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect frame = frame(window);
        float cx = at[0] + v.getWidth() / 2f;
        float cy = at[1] + v.getHeight() / 2f;
        float right = app.getResources().getDisplayMetrics().widthPixels - 1 - frame.left;
        float bottom = app.getResources().getDisplayMetrics().heightPixels - 1 - frame.top;
        switch (direction) {
            case "left": stroke(window, at[0] + v.getWidth() - 1, cy, -frame.left, cy); break;
            case "right": stroke(window, at[0] + 1, cy, right, cy); break;
            case "up": stroke(window, cx, at[1] + v.getHeight() - 1, cx, -frame.top); break;
            case "down": stroke(window, cx, at[1] + 1, cx, bottom); break;
            default: throw new IllegalArgumentException("swipe left, right, up or down");
        }
        return "";
    }

    public String type(String name, String text) {
        EditText v = view(name);
        if (v == null) return "  (no such field on screen)";
        v.requestFocus();
        v.setText(text);
        return "";
    }

    /** The back key: to the topmost window (an open dialog or popup, else the activity); another app's waiting screen is left. */
    public void back() {
        if (!waiting.isEmpty()) {
            answer(new ArrayList<>(waiting.keySet()).get(waiting.size() - 1), Activity.RESULT_CANCELED, null);
            return;
        }
        List<View> windows = windows();
        if (windows.isEmpty()) return;
        View focused = windows.get(windows.size() - 1);
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private Intent waitingFor(String... actions) {
        for (Intent intent : waiting.keySet()) {
            if (Arrays.asList(actions).contains(intent.getAction())) return intent;
        }
        return null;
    }

    /** Another app's screen closes with the result, to the activity that waits for one. */
    private void answer(Intent request, int resultCode, Intent data) {
        Activity asker = waiting.remove(request);
        try {
            shadowOf(asker).receiveResult(request, resultCode, data);
        } catch (NullPointerException notForResult) {
            // started without asking for a result: nothing goes back
        }
    }

    /** The user's answer to the permission prompt the app shows. */
    public String permissions(boolean allow) {
        Intent request = waitingFor(PackageManager.ACTION_REQUEST_PERMISSIONS);
        if (request == null) return "  (no permission prompt)";
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        answer(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return "";
    }

    /** The system image picker's answer: the user picked that image file. */
    public String pick(File image) {
        Intent request = waitingFor(Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK);
        if (request == null) return "  (no picker open)";
        if (!image.isFile()) return "  (no file " + image + ")";
        answer(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image.getAbsoluteFile())));
        return "";
    }

    /** WeChat on the phone (the package with the signature its SDK checks for), or uninstalled. */
    public String wechat(boolean installed) {
        if (!installed) {
            shadowOf(app.getPackageManager()).removePackage(WECHAT);
            return "";
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        try {
            String signature = ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
            wechat.signatures = new Signature[]{new Signature(signature)};
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).installPackage(wechat);
        return "";
    }

    /**
     * Plays WeChat answering the app's login request (SendAuth.Req) that opened it: with the auth code WeChat
     * hands over when the user agreed, or, when null, the user's cancel. It reaches wxapi.WXEntryActivity as
     * WeChat sends it.
     */
    public String wechat(String code) {
        Intent opened = null;
        for (Intent intent : waiting.keySet()) {
            if (isWechat(intent)) opened = intent;
        }
        if (opened == null) return "  (WeChat is not open)";
        waiting.remove(opened);
        SendAuth.Req req = new SendAuth.Req(opened.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.code = code;
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        Context wechat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        };
        assertTrue(MMessageActV2.send(wechat, args));
        return "";
    }

    private static boolean isWechat(Intent intent) {
        return intent.getComponent() != null && WECHAT.equals(intent.getComponent().getPackageName());
    }

    /** Another member of the live room the student is in says the text. */
    public String say(String memberId, String text) {
        String room = ILiveRoomManager.getInstance().getIMGroupId();
        if (room == null) return "  (not in a live room)";
        LiveCloud.pushText(room, memberId, null, text);
        return "";
    }

    /** A member of the live room posts an announcement: the backend keeps it, the live cloud pushes it to the room. */
    public String announce(String memberId, String title, String content) {
        String room = ILiveRoomManager.getInstance().getIMGroupId();
        if (room == null) return "  (not in a live room)";
        JsonObject notice = new JsonObject();
        notice.addProperty("id", LiveApi.postNotice(TestApp.server(), room, title, content));
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        JsonObject message = new JsonObject();
        message.addProperty("messageType", 13);
        message.add("messageContent", notice);
        LiveCloud.pushCustom(room, memberId, message.toString());
        return "";
    }

    /**
     * The teachers' side of the live room the student is in, as the live cloud sends it to the room (a system
     * message of its group), kept by the backend where it keeps it: {@code start [<stream type>]}, {@code stop},
     * {@code reset} (the stream); {@code join}, {@code leave}, {@code ban}, {@code unban} {@code <member id>};
     * {@code notice <title> <content>}; {@code end} (the group is dismissed).
     */
    public String room(String event, String rest) {
        String room = ILiveRoomManager.getInstance().getIMGroupId();
        if (room == null) return "  (not in a live room)";
        BackendServer server = TestApp.server();
        JsonObject data = server.data().find("liveRooms", "roomId", room);
        JsonObject content = new JsonObject();
        content.addProperty("roomId", Integer.parseInt(room));
        int type;
        switch (event) {
            case "start":
                type = 1;
                int streamType = rest.isEmpty() ? data.get("liveStreamType").getAsInt() : Integer.parseInt(rest);
                content.addProperty("liveStreamType", streamType > 0 ? streamType : 1);
                content.add("liveUrl", data.get("liveUrl"));
                LiveApi.live(server, room, true);
                LiveCloud.startStream(room, Data.str(Data.find(data.getAsJsonArray("staff"), "isLecturer", "1"), "memberId"));
                break;
            case "stop":
                type = 2;
                LiveApi.live(server, room, false);
                LiveCloud.stopStream(room);
                break;
            case "reset": type = 3; break;
            case "join": case "leave": case "ban": case "unban":
                JsonObject member = LiveApi.member(server, room, rest);
                if (member == null) return "  (no member " + rest + " in this room)";
                type = event.equals("join") ? 4 : event.equals("leave") ? 5 : event.equals("ban") ? 6 : 12;
                if (type == 6 || type == 12) LiveApi.ban(server, room, rest, type == 6);
                member.entrySet().forEach(field -> content.add(field.getKey(), field.getValue()));
                content.addProperty("banStatus", type == 6 ? 1 : type == 12 ? 0 : member.get("banStatus").getAsInt());
                break;
            case "notice":
                type = 13;
                String[] text = target(rest);
                content.addProperty("id", LiveApi.postNotice(server, room, text[0], text[1]));
                content.addProperty("title", text[0]);
                content.addProperty("content", text[1]);
                break;
            case "end":
                LiveCloud.pushSystem(room, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, null);
                return "";
            default: throw new IllegalArgumentException("room start, stop, reset, join, leave, ban, unban, notice or end");
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageType", type);
        message.add("messageContent", content);
        LiveCloud.pushSystem(room, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO, message.toString());
        return "";
    }

    /** The student of that phone number logs in on another phone: to the backend, then to the live cloud. */
    public void elsewhere(String phone) {
        JsonObject student = TestApp.server().data().student("phone", phone);
        TestApp.server().state().login(student);
        LiveCloud.kick(LiveApi.memberId(student));
    }

    /**
     * What the user sees: the foreground activity and the texts on screen in its windows (its dialogs and
     * popups after it), a system screen the app waits on, and every new toast.
     */
    public String screen(String step) {
        StringBuilder sb = new StringBuilder("> ").append(step).append('\n');
        Activity top = top();
        sb.append("  [").append(top == null ? "no activity (back on the home screen)" : top.getClass().getSimpleName()).append("]")
                .append(app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? " (landscape)\n" : "\n");
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) sb.append(isPopup(windows.get(i)) ? "  [popup]\n" : "  [dialog]\n");
            texts(windows.get(i), i > 0 ? "    " : "  ", sb);
        }
        for (Intent request : waiting.keySet()) {
            String action = request.getAction();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
                sb.append("  [permission prompt] ").append(String.join(", ", request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
                sb.append("  [image picker]");
            } else if (isWechat(request)) {
                sb.append("  [WeChat] the app's login request");
            } else {
                sb.append("  [other app] ").append(action).append(' ').append(request.getType()).append(' ').append(request.getData());
            }
            sb.append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            sb.append("  [toast] ").append(text).append('\n');
        }
        return sb.toString();
    }

    private void texts(View v, String indent, StringBuilder sb) {
        if (!onScreen(v)) return;
        if (v instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) v;
            String[] values = wheel.getDisplayedValues();
            sb.append(indent).append("(wheel) ").append(values != null ? values[wheel.getValue() - wheel.getMinValue()] : wheel.getValue()).append('\n');
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) text = "(" + t.getHint() + ")";
            if (!text.isEmpty()) {
                String id = "";
                try {
                    if (v.getId() > 0) id = app.getResources().getResourceEntryName(v.getId()) + ": ";
                } catch (RuntimeException generatedId) {
                    // an id made at run time has no name
                }
                sb.append(indent).append(id).append(text.replace('\n', ' ')).append(t.isEnabled() ? "" : "  (disabled)").append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent, sb);
        }
    }
}
