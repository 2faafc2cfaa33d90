/*
 * All four entry points end in show(Context, int), which makes a short toast. toast and show(int)
 * use AppManager's application as the context, so they work from code that has no Activity.
 */
package ip.locate;

import android.content.Context;
import android.widget.Toast;

import com.zalralin.chat.base.AppManager;

/**
 * Short toasts of string resources. The forms without a context use the application's.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        // getInstance is null until AppManager.onCreate has run, so this form needs the
        // application to be created first.
        show(AppManager.getInstance(), resId);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void toast(int resId) {
        show(resId);
    }
}
