package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's ContextCompat: each call hands on to the framework's Context.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void startForegroundService(Context context, Intent intent) {
        // Needs API 26, unlike the library.
        context.startForegroundService(intent);
    }
}
