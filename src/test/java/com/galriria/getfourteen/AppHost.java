package com.galriria.getfourteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app in Robolectric, its host here, as a launcher would, and runs commands from the
 * arguments (or standard input, one a line): tap ID (or TEXT), item ID N (a row, tile or spinner
 * choice), back, wait MS, texts, png FILE.
 * Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi", shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Application mApp = RuntimeEnvironment.getApplication();

    public static void main(String[] args) throws Exception {
        String commands = String.join(" ", args).trim().replaceAll("\\s+(?=(tap|item|back|wait|texts|png)\\b)", "\n");
        if (commands.isEmpty()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) commands += line + "\n";
        }
        // The test runs in Robolectric's own class loader: the commands go there as a property.
        System.setProperty("apphost.commands", commands);
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.err.println("ran " + result.getRunCount() + ", failed " + result.getFailureCount());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The device's media: every song and sound has a length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startActivity(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        settle();
        for (String command : System.getProperty("apphost.commands", "").split("\n")) {
            String[] c = command.trim().split("\\s+");
            if (c[0].isEmpty()) continue;
            System.out.println("> " + command.trim());
            switch (c[0]) {
                case "tap": find(c[1]).performClick(); break;
                case "item": {
                    AdapterView<?> list = (AdapterView<?>) find(c[1]);
                    int position = Integer.parseInt(c[2]);
                    if (list instanceof AbsSpinner) list.setSelection(position);
                    else list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
                    break;
                }
                case "back": back(top().get()); break;
                case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(c[1]))); break;
                case "texts":
                    for (View root : roots()) printTexts(root);
                    if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    break;
                case "png": png(c[1]); break;
                default: System.out.println("unknown command: " + c[0]);
            }
            settle();
        }
    }

    /** The app's own back handling where it has one; else the system's: the activity closes. */
    private void back(Activity activity) throws NoSuchMethodException {
        activity.onBackPressed();
        if (!activity.getClass().getMethod("onBackPressed").getDeclaringClass().getName().startsWith("com.galriria")) {
            activity.finish();
        }
    }

    private ActivityController<? extends Activity> top() {
        return mStack.peek();
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        if (top() != null) top().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Does the system's part: starts what the app started, closes what it finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(mApp).getNextStartedService();
            if (service != null) {
                Class<?> cls = Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                continue;
            }
            Intent started = shadowOf(mApp).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                startActivity(started);
                continue;
            }
            ShadowActivity.IntentForResult forResult = started == null ? null : shadowOf(top().get()).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0) {
                // Another app's screen (the sign-in): it answers at once.
                shadowOf(top().get()).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent());
                continue;
            }
            if (top() != null && top().get().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                if (top() == null) {
                    System.out.println("(the app closed)");
                    return;
                }
                top().restart().resume();
                continue;
            }
            return;
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() != null) roots.add(top().get().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == top().get()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    /** The view with that id name, else the first shown view whose text is that name (_ for space). */
    private View find(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = id != 0 ? roots.get(i).findViewById(id) : withText(roots.get(i), name.replace('_', ' '));
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }

    private View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? mApp.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private void png(String file) throws Exception {
        View screen = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            canvas.save();
            if (root != screen) {
                canvas.drawColor(0x80000000);
                canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
