package com.talretix.lexue.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.lexue.TestApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the phone and its user under Robolectric. The app (TestApp = App with the
 * backend stand-in started on 127.0.0.1 first) is launched through the manifest's launcher intent;
 * the activities it starts are brought up and finished ones taken down as a phone would; then the
 * steps of a steps file run, and after each one the foreground activity and the texts its window
 * (and an open dialog, and the last toast) show are printed.
 * <p>
 * Steps, one a line ('#' starts a comment): {@code tap <view id>}, {@code type <view id> <text>},
 * {@code back}, {@code wait <ms>}.
 * Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=<file> [-Dlink=<uri>]}
 * The tests use the same phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private CharSequence shownToast;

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
            String step = line.replaceAll("#.*", "").trim();
            if (step.isEmpty()) continue;
            String[] p = step.split("\\s+", 3);
            String note = "";
            switch (p[0]) {
                case "tap": note = tap(p[1]); break;
                case "type": note = type(p[1], p.length > 2 ? p[2] : ""); break;
                case "back": back(); break;
                case "wait": settle(Long.parseLong(p[1])); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            settle(800);
            System.out.println(screen(step + note));
        }
    }

    // --- the phone ---

    /** Taps the launcher icon (or opens a link with the app's scheme, when given). */
    public Activity launch(Uri link) {
        Intent intent = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
        start(intent);
        return top();
    }

    /** Brings up the activity the intent names (or the one the manifest resolves it to) on top. */
    public void start(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) return; // another app's screen (picker, browser, ...): not played
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        stack.add(build(intent));
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One round: started activities come up, finished ones go away; true when something changed. */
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
        return changed;
    }

    /** Lets the app run (main looper, its clock and the backend in real time) until quiet for quietMs. */
    public void settle(long quietMs) {
        long end = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMs) {
                return;
            }
            pause();
        }
    }

    /** Runs the main looper (its clock stands still) and the phone until the condition holds (15 s at most). */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            step();
            if (condition.getAsBoolean()) return;
            assertTrue("condition not met in time; on screen: " + screen(""), System.currentTimeMillis() < end);
            pause();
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

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The view with that id name: in an open dialog first, else in the foreground activity. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + idName);
        Dialog d = dialog();
        View v = d == null || d.getWindow() == null ? null : d.getWindow().getDecorView().findViewById(id);
        if (v == null && top() != null) v = top().getWindow().getDecorView().findViewById(id);
        return (V) v;
    }

    /** Taps the view as a finger would: nothing happens when it is hidden, disabled or under a dialog. */
    public String tap(String idName) {
        View v = view(idName);
        if (v == null) return "  (no such view on screen)";
        if (!v.isShown() || !v.isEnabled()) return "  (not tappable now)";
        Dialog d = dialog();
        if (d != null && v.getRootView() != d.getWindow().getDecorView()) return "  (under the dialog)";
        v.performClick();
        return "";
    }

    public String type(String idName, String text) {
        EditText v = view(idName);
        if (v == null) return "  (no such field on screen)";
        v.requestFocus();
        v.setText(text);
        return "";
    }

    public void back() {
        if (top() != null) top().onBackPressed();
    }

    /** What the user sees: the foreground activity and the texts of its window, an open dialog and a new toast. */
    public String screen(String step) {
        StringBuilder sb = new StringBuilder("> ").append(step).append('\n');
        Activity top = top();
        sb.append("  [").append(top == null ? "no activity (back on the home screen)" : top.getClass().getSimpleName()).append("]\n");
        if (top != null) texts(top.getWindow().getDecorView(), "  ", sb);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("  [dialog]\n");
            texts(d.getWindow().getDecorView(), "    ", sb);
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != shownToast) sb.append("  [toast] ").append(toast).append('\n');
        shownToast = toast;
        return sb.toString();
    }

    private void texts(View v, String indent, StringBuilder sb) {
        if (!v.isShown()) return;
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
