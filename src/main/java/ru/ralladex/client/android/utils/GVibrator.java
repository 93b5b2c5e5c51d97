/*
 * Plays a short vibration through the system vibrator service, which is fetched lazily from the
 * game activity and cached in a static field.
 */
package ru.ralladex.client.android.utils;

import android.content.Context;
import android.os.Vibrator;

import ru.ralladex.client.android.GameActivity;

public class GVibrator {

    static Vibrator vibrator;

    /**
    * Ударить короткой вибрацией в 200 миллисекунд
    */
    public static void shortVibrate() {
        if (hasVibrate()) {
            vibrate(200);
        }
    }

    private static void vibrate(long d) {
        getVibrator().vibrate(d);
    }

    private static boolean hasVibrate() {
        return getVibrator() != null;
    }

    private static Vibrator getVibrator() {
        // While no activity exists this returns null without caching it, so shortVibrate silently
        // does nothing and a later call fetches the service again.
        if (vibrator == null && GameActivity.getInstance() != null) {
            vibrator = (Vibrator) GameActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

}
