package br.com.dormenex.taxi.drivermachine.util;

import android.util.Log;

/**
 * Crash-report logging. The crash-report service is not part of this build: everything goes to
 * the system log.
 */
public class CrashUtil {
    private static final String TAG = "CrashUtil";

    public static void log(String mensagem) {
        Log.i(TAG, mensagem);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
