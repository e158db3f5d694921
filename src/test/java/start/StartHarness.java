package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import stubs.server.BackendServer;

/**
 * The start command (README): runs one screen of the app under Robolectric against the backend
 * stand-in. -Dlogin=<phone>/<password> logs in first, -Dscreen=<activity class> (default: the launcher),
 * -Dextras=key=value,... as string extras (key:int=5 and key:long=5 as numbers), -Dclick=<text>;<text>... taps, in turn, the shown view with that text (in a dialog that
 * is up, else in the screen); "#name" taps the shown view with that id (in any window, popups too), "#name=text" types into it. It follows the activities that each screen starts, prints the view
 * tree of the screen it ends on (and of a dialog that is up) with the texts shown, and writes
 * target/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartHarness {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("app.backend", server.url());
        // A device reports start() on an unprepared player through onError, as some screens rely on.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        try {
            String login = System.getProperty("login", "");
            if (!login.isEmpty() && !login.startsWith("$")) {
                String[] up = login.split("/", 2);
                String body = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "/login")
                        .post(new okhttp3.FormBody.Builder().add("phone", up[0]).add("password", up[1]).build()).build()).execute().body().string();
                com.google.gson.JsonObject user = com.google.gson.JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
                app.common.UserSession.SessionManager.INSTANCE.saveToken(user.get("token").getAsString());
                // the session keeps the user's id too, as the login screen's does
                app.common.UserSession.SessionManager.INSTANCE.setUserId(user.get("id").getAsInt());
            }
            String screen = System.getProperty("screen", "");
            if (screen.isEmpty() || screen.startsWith("$")) screen = "com.minonix.app.ui.launcher.LauncherActivity";
            Intent intent = new Intent().setComponent(new ComponentName("com.minonix.app", screen));
            String extras = System.getProperty("extras", "");
            if (!extras.isEmpty() && !extras.startsWith("$")) {
                for (String pair : extras.split(",")) {
                    String[] kv = pair.split("=", 2);
                    String v = kv.length > 1 ? kv[1] : "";
                    if (kv[0].endsWith(":int")) intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(v));
                    else if (kv[0].endsWith(":long")) intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Long.parseLong(v));
                    else intent.putExtra(kv[0], v);
                }
            }
            java.util.Deque<String> clicks = new java.util.ArrayDeque<>();
            String click = System.getProperty("click", "");
            if (!click.isEmpty() && !click.startsWith("$")) clicks.addAll(java.util.Arrays.asList(click.split(";")));
            Activity activity = launch(intent);
            for (int hops = 0; hops < 8; hops++) {
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null && !clicks.isEmpty()) {
                    tap(activity, clicks.poll());
                    hops--;
                    continue;
                }
                if (next == null) break;
                System.out.println("started: " + next.getComponent());
                activity = launch(next);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getName());
            print(root, 0);
            CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            if (toast != null) System.out.println("toast: " + toast);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), 1);
            }
            for (View window : windows()) {
                if (window == root || dialog != null && window == dialog.getWindow().getDecorView()) continue;
                System.out.println("window:");
                print(window, 1);
            }
            write(root, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and the requests on other threads run until nothing is left to do. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    /** The shown windows (screens, dialogs, popups), the newest first. */
    private static java.util.List<View> windows() {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        java.util.List<View> out = new java.util.ArrayList<>();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) out.add(wm.getRootView(names[i]));
        return out;
    }

    /** "#name" taps the shown view with that id in the newest window holding one; "#name=text" types the text into it. */
    private static void tapId(String spec) throws InterruptedException {
        String[] kv = spec.substring(1).split("=", 2);
        View view = null;
        for (View window : windows()) if (view == null) view = findId(window, kv[0]);
        System.out.println("tap \"" + spec + "\": " + (view == null ? "not shown" : "done"));
        if (view instanceof TextView && kv.length > 1) ((TextView) view).setText(kv[1]);
        else if (view != null) view.performClick();
        settle();
    }

    private static View findId(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        try {
            if (view.getId() != View.NO_ID && name.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
        } catch (Exception ignored) {
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findId(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tap(Activity activity, String text) throws InterruptedException {
        if (text.startsWith("#")) {
            tapId(text);
            return;
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = find(root, text);
        System.out.println("tap \"" + text + "\": " + (view == null ? "not shown" : "done"));
        // A finger on a text reaches the nearest clickable view around it.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        if (view != null) view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
        }
    }

    private static void write(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
    }
}
