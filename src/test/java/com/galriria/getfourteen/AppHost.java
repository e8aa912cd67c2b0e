package com.galriria.getfourteen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app in Robolectric, its host here, as a launcher would, and runs commands from the
 * arguments (or standard input, one a line): tap ID (or TEXT), item ID N (a row, tile or spinner
 * choice), drag ID LIST N, back, wait MS, texts, png FILE. Taps reach only what is shown and enabled
 * in the top window; a started service runs once, as on Android, until it is stopped.
 * Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi", shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        String commands = String.join(" ", args).trim().replaceAll("\\s+(?=(tap|item|drag|back|wait|texts|png)\\b)", "\n");
        // The test runs in Robolectric's own class loader: the commands go there as a property.
        System.setProperty("apphost.commands", commands);
        // A spinner's selection reaches its listener once, from Android's own code.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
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
        String commands = System.getProperty("apphost.commands", "");
        // Standard input runs each line as it comes.
        BufferedReader in = new BufferedReader(commands.isEmpty() ? new InputStreamReader(System.in) : new StringReader(commands));
        for (String command; (command = in.readLine()) != null; ) {
            String[] c = command.trim().split("\\s+");
            if (c[0].isEmpty()) continue;
            System.out.println("> " + command.trim());
            try {
                switch (c[0]) {
                    case "tap": find(c[1]).performClick(); break;
                    case "item": {
                        AdapterView<?> list = (AdapterView<?>) find(c[1]);
                        int position = Integer.parseInt(c[2]);
                        if (position >= list.getCount()) throw new NotOnScreen(c[1] + " has no row " + position);
                        if (list instanceof AbsSpinner) list.setSelection(position);
                        else list.performItemClick(row((AbsListView) list, position), position, position);
                        break;
                    }
                    case "drag": drag(find(c[1]), (AbsListView) find(c[2]), Integer.parseInt(c[3])); break;
                    case "back": back(top().get()); break;
                    case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(c[1]))); break;
                    case "texts":
                        for (View root : roots()) printTexts(root);
                        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                        break;
                    case "png": png(c[1]); break;
                    default: System.out.println("unknown command: " + c[0]);
                }
            } catch (NotOnScreen notOnScreen) {
                System.out.println(notOnScreen.getMessage());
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
        if (top() != null && top().get().isFinishing()) mStack.pop().destroy();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Does the system's part: starts what the app started, closes what it finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(mApp).getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                if (!mServices.containsKey(cls)) mServices.put(cls, Robolectric.buildService(cls, service).create());
                mServices.get(cls).startCommand(0, 1);
                listServices();
                continue;
            }
            Intent stopped = shadowOf(mApp).getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> running = mServices.remove(Class.forName(stopped.getComponent().getClassName()));
                if (running != null) running.destroy();
                listServices();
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
                if (top() == null) System.out.println("(the app closed)");
                else top().restart().resume();
                continue;
            }
            return;
        }
    }

    /** What ActivityManager.getRunningServices lists: the services that run now. */
    private void listServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(mApp, cls);
            running.add(info);
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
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

    /**
     * The view with that id name, else the first shown view whose text is that name (_ for space), in
     * the top window (the last dialog of the top activity, else the activity), if shown and enabled.
     */
    private View find(String name) {
        int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
        List<View> roots = roots();
        View root = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        return touchable(root == null ? null : id != 0 ? root.findViewById(id) : withText(root, name.replace('_', ' ')), name);
    }

    /** What a finger can't touch: the command says so and does nothing. */
    private static class NotOnScreen extends RuntimeException {
        NotOnScreen(String message) {
            super(message);
        }
    }

    private View touchable(View view, String name) {
        if (view == null || !view.isShown()) throw new NotOnScreen("no view " + name + " on screen");
        if (!view.isEnabled()) throw new NotOnScreen(name + " is not enabled");
        return view;
    }

    /** Row or tile N of a list or grid, where it is on screen and its adapter lets it be tapped. */
    private View row(AbsListView list, int position) {
        View row = touchable(list.getChildAt(position - list.getFirstVisiblePosition()), "row " + position);
        if (!list.getAdapter().isEnabled(position)) throw new NotOnScreen("row " + position + " is not enabled");
        return row;
    }

    /** A finger on the view, then the window's drag as Android delivers it: started, drop on row N, ended. */
    private void drag(View view, AbsListView list, int position) {
        int[] from = new int[2], to = new int[2];
        View target = row(list, position), window = view.getRootView();
        view.getLocationInWindow(from);
        target.getLocationInWindow(to);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                from[0] + view.getWidth() / 2f, from[1] + view.getHeight() / 2f, 0));
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(view).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(view)
                .setX(to[0] + target.getWidth() / 2f).setY(to[1] + target.getHeight() / 2f).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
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
