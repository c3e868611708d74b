/*
 * Ties this device's ANDROID_ID to one account in a remote settings record through
 * FirestoreHelper, and decides whether the signed-in account may use the app here. Every lookup
 * keys on that device id. A missing record, or one with no account, lets any user through;
 * otherwise only the registered user id passes. isAccountBlockedByDefenseSystem combines the
 * record's activation flag with that check. createDefenseSystemDialog builds a localized warning
 * from the same record, closeApp ends the task, and isAppCloned inspects the files path. Every
 * step logs breadcrumbs under the "DTA" tag.
 */
package org.telegram;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.telegram.breadcrumb.BreadCrumber;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AlertsCreator;

public class DefenseSystemHelper {

    /**
     * Used by isAppCloned together with RELEASE_DOT_COUNT: a files path with more than two dots is
     * treated as cloned.
     */
    private static char DOT = '.';
    private static int RELEASE_DOT_COUNT = 2;
    /**
     * Keeps Java's default of false here. It is the answer when no settings record exists for the
     * device.
     */
    private static boolean DEFAULT_DEFENSE_SYSTEM_ACTIVATED;

    /**
     * Stores the given user id and phone against this device id, with the activation flag as it
     * reads now. Passing true makes that lookup log its own breadcrumbs.
     */
    public static void connectAccountToDeviceId(Context context, long userId, String phone) {
        dropBreadCrumb("connectAccountToDeviceId called");
        String deviceId = getDeviceId(context);
        dropBreadCrumb("deviceId=" + deviceId);
        FirestoreHelper.setDeviceSettings(deviceId, String.valueOf(userId), phone, isDefenseSystemActivated(context, true));
    }

    public static void startDeviceIdObserving(Context context) {
        System.out.println("DTA: startDeviceIdObserving");
        FirestoreHelper.startDeviceIdObserving(getDeviceId(context));
    }

    /**
     * Example: a record with account "12345" accepts userId 12345 and rejects 678. A missing
     * record, or a null or empty account, accepts every user.
     */
    public static boolean isAccountValid(Context context, Integer userId) {

        String deviceId = getDeviceId(context);
        final FirestoreDeviceSettings deviceSettings = FirestoreHelper.getDeviceSettings(deviceId);

        if (deviceSettings == null) {
            return true;
        }

        String account = deviceSettings.getAccount();

        if (account == null || account.isEmpty()) {
            return true;
        }

        // The comparison is textual, so the stored account must be the decimal form of the user
        // id.
        return account.equals(String.valueOf(userId));
    }

    /**
     * Returns the ANDROID_ID secure setting. Every record read or written by this class is keyed
     * by this value.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The logging flag only controls breadcrumbs. A record whose flag is null reads as false, and
     * with no record the static default is used.
     */
    public static boolean isDefenseSystemActivated(Context context, boolean logging) {

        String deviceId = getDeviceId(context);
        if (logging) {
            dropBreadCrumb("isDefenseSystemActivated called");
            dropBreadCrumb("deviceId=" + deviceId);
        }

        final FirestoreDeviceSettings deviceSettings = FirestoreHelper.getDeviceSettings(deviceId);

        if (deviceSettings != null) {
            return deviceSettings.isDefenseSystemActivated();
        } else {
            if (logging) {
                dropBreadCrumb("isDefenseSystemActivated defaultValue=" + DEFAULT_DEFENSE_SYSTEM_ACTIVATED);
            }
            return DEFAULT_DEFENSE_SYSTEM_ACTIVATED;
        }
    }

    public static FirestoreDeviceSettings getDeviceSettings(Context context) {
        String deviceId = getDeviceId(context);
        return FirestoreHelper.getDeviceSettings(deviceId);
    }

    /**
     * Returns null, with no dialog, when the fragment or its activity is missing. The language
     * comes from the current user, not from userId.
     */
    public static AlertDialog createDefenseSystemDialog(BaseFragment baseFragment, int userId, String phone) {

        if (baseFragment == null || baseFragment.getParentActivity() == null) {
            dropBreadCrumb("createDefenseSystemDialog fragment or parentActivity == null");
            return null;
        }

        int currentUserId = UserConfig.getCurrentUserId();

        final String lang = Teleteens.getTeleteensLang(currentUserId);

        // 1. string: Dta.Unknown

        // 2. string: Dta.NewAccountDetected.Dialog.Title

        // 3. string: Dta.NewAccountDetected.Dialog.Message
        // %1$s = device id                                         (android_id)
        // %2$s = registered account id
        // %3$s = registered phone number
        // %4$s = id of the newly detected account
        // %5$s = phone of the newly detected account

        // 4. string: Dta.NewAccountDetected.Dialog.Button.Ok

        Activity parentActivity = baseFragment.getParentActivity();

        FirestoreDeviceSettings deviceSettings = getDeviceSettings(parentActivity);

        String account = (deviceSettings != null) ? deviceSettings.getAccount() : null;
        String existingPhone = (deviceSettings != null) ? deviceSettings.getPhone() : null;

        String deviceId = getDeviceId(parentActivity);

        // Placeholders stand in for a missing account or phone, so the replacements below never
        // get null from the record.
        if (account == null) {
            account = TeleteensStrings.get("Dta.Unknown", lang);
        }

        if (existingPhone == null) {
            existingPhone = TeleteensStrings.get("Dta.Unknown", lang);
        }

        String title = TeleteensStrings.get("Dta.NewAccountDetected.Dialog.Title", lang);
        String message = TeleteensStrings.get("Dta.NewAccountDetected.Dialog.Message", lang);
        String buttonText = TeleteensStrings.get("Dta.NewAccountDetected.Dialog.Button.Ok", lang);

        // The array order fixes the placeholder mapping: index i replaces "%(i+1)$s". The
        // registered account and phone come first, then the new userId and phone.
        String[] params = {deviceId, account, existingPhone, String.valueOf(userId), phone};

        // Uses literal String.replace rather than format. For example, i=0 turns "%1$s" into
        // deviceId. deviceId and phone must be non-null, since replace throws on a null
        // replacement.
        for (int i = 0; i < params.length; i++) {
            int index = i + 1;
            String subString = "%" + index + "$s";
            message = message.replace(subString, params[i]);
        }

        dropBreadCrumb("createDefenseSystemDialog ended");
        return AlertsCreator.createAlert(baseFragment, title, message, null, buttonText, null);
    }

    /**
     * Uses the application context with logging off. The account is blocked only when the flag is
     * on, a current user exists and isAccountValid rejects that user's id.
     */
    public static boolean isAccountBlockedByDefenseSystem(int currentAccount) {

        final Context context = ApplicationLoader.applicationContext;
        final boolean defenseSystemActivated = isDefenseSystemActivated(context, false);

        if (defenseSystemActivated) {

            final TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();

            if (user != null) {
                return !isAccountValid(context, user.id);
            }
        }
        return false;
    }

    /**
     * Two heuristics are applied in order: a marker substring in the path, then a count of the
     * dots in the path.
     */
    public static boolean isAppCloned(Context context) {

        String filesPath = context.getFilesDir().getPath(); // /data/user/0/ org.telegram.plus/files

        // A match returns true at once, without counting dots or logging.
        if (filesPath.contains("999")) {
            return true;
        }

        // more dots in the files path than expected means the package name was altered by a cloner

        int foundDotCount = 0;
        // Example: "/data/user/0/a.b.c/files" has two dots and passes.
        // "/data/user/0/a.b.c.d/files" has three and counts as cloned.
        char[] chars = filesPath.toCharArray();
        for (char aChar : chars) {
            if (aChar == DOT) {
                foundDotCount++;
            }
        }

        boolean result = foundDotCount > RELEASE_DOT_COUNT;
        dropBreadCrumb("isAppCloned=" + result);
        return result;
    }

    public static void closeApp(BaseFragment fragment) {

        // API 16–20 finishes the affinity's activities, and API 21+ also removes the task. Below
        // API 16 nothing happens. The fragment must have a parent activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fragment.getParentActivity().finishAffinity();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.getParentActivity().finishAndRemoveTask();
        }
    }

    public static void dropBreadCrumb(String message) {
        BreadCrumber.getInstance().log("DTA", message);
    }
}
