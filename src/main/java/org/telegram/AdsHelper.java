/*
 * Tracks per user, in shared preferences, how often the ad has been clicked and when it was last
 * hidden, and turns that into visibility for an ad view and its two captions. processClick counts
 * clicks and, on reaching MAX_COUNT, hides the views, stores the hide time and resets the count.
 * isAdsVisible and applyVisibility then keep them hidden for TIME_DELTA, and an active
 * subscription from AdsRemover hides them regardless.
 */
package org.telegram;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.telegram.messenger.UserConfig;

public class AdsHelper {

    private static String PREF_NAME = "ads_pref";

    private static String KEY_TIME = "ads_pref_time";

    private static String KEY_COUNT = "ads_pref_count";

    public static int MAX_COUNT = 3;

    /**
     * Hide period in milliseconds: 30 × 60 × 1000 = 1,800,000, i.e. 30 minutes.
     */
    private static long TIME_DELTA = 30 * 60 * 1000;

    public static int DEFAULT_COUNT = 0;

    /**
     * Returned when a user has never hidden the ad, so isAdsVisible can tell "never" apart from a
     * real timestamp.
     */
    private static long DEFAULT_TIME = -1;

    public static void resetClickCount(Context context, long user_id) {
        setCount(context, user_id, DEFAULT_COUNT);
    }

    public static void applyVisibility(Context context, AdsRemover adsRemover, long user_id, View view, TextView imageTextView, TextView removeTextView) {
        int state = isAdsVisible(context, adsRemover, user_id) ? View.VISIBLE : View.GONE;
        if (view != null)
            view.setVisibility(state);
        if (imageTextView != null)
            imageTextView.setVisibility(state);
        if (removeTextView != null)
            removeTextView.setVisibility(state);
    }

    /**
     * The click that brings the count to MAX_COUNT hides everything; with MAX_COUNT 3, clicks one
     * and two show 2 and 1 remaining, and click three hides the views for 30 minutes and stores 0
     * so the next cycle starts over.
     */
    public static void processClick(Context context, long user_id, View view, TextView imageTextView, TextView removeTextView) {
        int count = incrementCount(context, user_id);

        if (count >= MAX_COUNT) {
            if (view != null)
                view.setVisibility(View.GONE);
            if (imageTextView != null)
                imageTextView.setVisibility(View.GONE);
            if (removeTextView != null)
                removeTextView.setVisibility(View.GONE);
            AdsHelper.setTime(context, user_id, System.currentTimeMillis());
            AdsHelper.setCount(context, user_id, AdsHelper.DEFAULT_COUNT);
        } else if (imageTextView != null) {
            AdsHelper.setCountText(imageTextView, MAX_COUNT - count);
        }
    }

    public static void setCountText(TextView view, int count) {
        // Singular wording is used only when exactly one click remains; the count and this phrase
        // fill the two format arguments of the localized string.
        String descriptor = count == 1 ? "more time" : "times";
        view.setText(String.format(TeleteensStrings.get("Ads.Click.To.Remove.Button", Teleteens.getTeleteensLang(UserConfig.getCurrentUserId())), count, descriptor));
    }

    public static boolean isAdsVisible(Context context, AdsRemover adsRemover, long user_id) {
        long time = getTime(context, user_id);
        long current = System.currentTimeMillis();
        long delta = current - time;

        // Example: hidden at time T and checked at T + 10 minutes gives delta 600,000 < 1,800,000,
        // so the ad stays hidden; at T + 30 minutes or later, or with no stored time, it is
        // visible.
        return !adsRemover.isSubscriptionBought() && (delta >= TIME_DELTA || time == DEFAULT_TIME);
    }

    private static int incrementCount(Context context, long user_id) {
        int updated = getCount(context, user_id) + 1;
        setCount(context, user_id, updated);

        return updated;
    }

    private static void setTime(Context context, long user_id, long time) {
        SharedPreferences.Editor editor = getPref(context).edit();
        // Keys carry the user id as a suffix, so each account keeps its own timer and counter in
        // the one preferences file.
        editor.putLong(KEY_TIME + user_id, time);
        editor.commit();
    }

    private static void setCount(Context context, long user_id, int count) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt(KEY_COUNT + user_id, count);
        editor.commit();
    }

    private static long getTime(Context context, long user_id) {
        return getPref(context).getLong(KEY_TIME + user_id, DEFAULT_TIME);
    }

    private static int getCount(Context context, long user_id) {
        return getPref(context).getInt(KEY_COUNT + user_id, DEFAULT_COUNT);
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
