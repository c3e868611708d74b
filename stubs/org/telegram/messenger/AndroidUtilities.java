// Stand-in for the messenger host: its small Android helpers.
package org.telegram.messenger;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AndroidUtilities {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static int dp(float value) {
        float density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        return (int) Math.ceil(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static CharSequence getTrimmedString(CharSequence src) {
        // Gives a plain String without spans and fails on null, unlike the host's trimming by
        // subSequence.
        return src.toString().trim();
    }

    public static synchronized Typeface getTypeface(String assetPath) {
        return typefaces.computeIfAbsent(assetPath, path -> Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), path));
    }
}
