/*
 * Logs each uncaught exception under the activity's simple class name, then hands it to the
 * default handler that existed when this handler was built.
 */
package com.tools.photolab.effect.utils;

import android.app.Activity;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final String tag;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Activity activity) {
        tag = activity.getClass().getSimpleName();
        // Read once at construction; if it is null, the throwable is only logged.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(tag, "Uncaught exception in " + thread.getName(), throwable);
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, throwable);
    }
}
