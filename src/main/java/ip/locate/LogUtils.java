/*
 * Writes debug messages to logcat under the tag chat.
 */
package ip.locate;

import android.util.Log;

public class LogUtils {

    public static void log(String message) {
        Log.d("chat", message);
    }
}
