/*
 * Keeps the application context and its Resources in statics set by onCreate, so code without a
 * Context can read strings and colours and show toasts. The helpers that read resources depend on
 * onCreate having run first.
 */
package com.ralleria.app.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Holds the application context for the static helpers: resources, strings, colours, toasts.
 * Toasts are plain android Toasts; a new one replaces the one still showing.
 */
public class BaseApplication extends Application {

    private static Context _context;
    private static Resources _resource;
    private static Toast toast;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
        _resource = _context.getResources();
    }

    public static synchronized Context context() {
        return _context;
    }

    public static Resources resources() {
        return _resource;
    }

    public static String string(int id) {
        return _resource.getString(id);
    }

    /**
     * Formats the string resource with args, as Resources.getString(int, Object...) does.
     */
    public static String string(int id, Object... args) {
        return _resource.getString(id, args);
    }

    @SuppressWarnings("deprecation")
    public static int color(int id) {
        // Resources.getColor(int) takes no theme; the suppression covers its deprecation.
        return _resource.getColor(id);
    }

    public static void showToast(int message) {
        showToast(string(message), Toast.LENGTH_LONG);
    }

    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showToastShort(int message) {
        showToast(string(message), Toast.LENGTH_SHORT);
    }

    public static void showToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    private static void showToast(String message, int duration) {
        // Null or empty text is dropped silently, and so is any call made before onCreate has
        // stored the context.
        if (_context == null || message == null || message.length() == 0) {
            return;
        }
        if (toast != null) {
            // Cancelling first keeps rapid calls from queueing toasts one after another.
            toast.cancel();
        }
        toast = Toast.makeText(_context, message, duration);
        toast.show();
    }
}
