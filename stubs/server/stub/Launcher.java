/*
 * The start command's launcher, not a test: it plays the host's part under Robolectric and no
 * more. It starts the stand-in server (StubServer), then SplashActivity, or another activity of
 * the manifest with the extras given, against it; runs the main looper for a while; and prints
 * the visible texts of the screen and of any dialog, and the activity that was started next.
 *
 * Arguments: [ActivityName] [key=value ...] [--user=ID] [--agreed]
 * key=value is an extra (whole numbers as int, true/false as boolean); --user=ID signs in that
 * user of the server's data; --agreed stores the privacy consent.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalralin.chat.constant.AppConfig;
import com.zalralin.chat.helper.LocalStore;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ip.locate.ApiRequest;

public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The arguments cross into Robolectric's class loader as a property.
        System.setProperty("launcher.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            StubServer server = new StubServer(0);
            System.setProperty(ApiRequest.SERVER_PROPERTY, server.baseUrl());
            // What the launch screen's host lookup sets, for screens started without it.
            AppConfig.hostAddress = server.baseUrl() + "/";
            Context app = RuntimeEnvironment.getApplication();
            String name = "SplashActivity";
            Intent intent = new Intent();
            for (String arg : System.getProperty("launcher.args").split("\n")) {
                if (arg.startsWith("--user=")) {
                    JSONObject user = server.user(arg.substring("--user=".length()));
                    if (user != null) {
                        app.getSharedPreferences(LocalStore.FILE, Context.MODE_PRIVATE).edit()
                                .putString(LocalStore.USER_INFO, user.toString()).commit();
                    }
                } else if (arg.equals("--agreed")) {
                    LocalStore.agreePrivacy(app);
                } else if (arg.contains("=")) {
                    String key = arg.substring(0, arg.indexOf('=')), value = arg.substring(arg.indexOf('=') + 1);
                    if (value.matches("-?\\d+")) {
                        intent.putExtra(key, Integer.parseInt(value));
                    } else if (value.equals("true") || value.equals("false")) {
                        intent.putExtra(key, Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                } else if (!arg.isEmpty()) {
                    name = arg;
                }
            }
            intent.setClassName(app, "com.zalralin.chat.activity." + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // About 8 s of real time for the server's answers, 16 s on the app's clock.
            for (int i = 0; i < 80; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            System.out.println("== " + name);
            printTexts(activity.getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("== dialog");
                    printTexts(dialog.getWindow().getDecorView());
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("== started next: " + (next == null ? "nothing" : next.getComponent() != null
                    ? next.getComponent().getShortClassName() : next.toUri(0)));
            server.stop();
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
