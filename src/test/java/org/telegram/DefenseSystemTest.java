/*
 * Checks how the device is bound to one account under Robolectric. device() writes a fixed Android
 * ID and starts observation. The tests bind an account, mark the device as activated through
 * FirestoreHelper, and check which signed-in accounts are blocked or invalid. They also check what
 * the refusal dialog says, that closing finishes the activity, and which data paths count as a
 * cloned app.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.TestHost.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class DefenseSystemTest {

    private final Context context = ApplicationLoader.applicationContext;

    private void device(String id) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        DefenseSystemHelper.startDeviceIdObserving(context);
    }

    /**
     * Only getFilesDir is overridden, so isAppCloned can be tested on chosen paths while
     * everything else goes to the real context.
     */
    private Context withFilesDir(String path) {
        return new ContextWrapper(context) {
            @Override
            public File getFilesDir() {
                return new File(path);
            }
        };
    }

    @Test
    public void bindsTheDeviceToOneAccount() {
        device("device-15000");
        DefenseSystemHelper.connectAccountToDeviceId(context, 15001, "+15550015001");
        assertEquals("15001", DefenseSystemHelper.getDeviceSettings(context).getAccount());
        // Binding alone leaves the system inactive.
        assertFalse(DefenseSystemHelper.isDefenseSystemActivated(context, true));

        FirestoreHelper.setDeviceSettings("device-15000", "15001", "+15550015001", true);
        // Once the device is activated for 15001, signing in 15002 is blocked and 15001 is not.
        assertTrue(DefenseSystemHelper.isDefenseSystemActivated(context, false));
        signIn(15002);
        assertTrue(DefenseSystemHelper.isAccountBlockedByDefenseSystem(0));
        signIn(15001);
        assertFalse(DefenseSystemHelper.isAccountBlockedByDefenseSystem(0));
    }

    @Test
    public void accountValidityTheDialogAndClones() {
        device("device-15100");
        // With nothing stored any account is valid; a document with a phone and the activation
        // flag but no account still leaves 15101 valid, and only naming account 15101 makes 15102
        // invalid.
        assertTrue(DefenseSystemHelper.isAccountValid(context, 15101));
        doc("devices", "device-15100").set(map("phone", "+15550015101", "defenseSystemActivated", true));
        assertTrue(DefenseSystemHelper.isAccountValid(context, 15101));
        FirestoreHelper.setDeviceSettings("device-15100", "15101", "+15550015101", true);
        assertFalse(DefenseSystemHelper.isAccountValid(context, 15102));

        signIn(15102);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseFragment fragment = new BaseFragment(activity);
        // Without a fragment no dialog is built and null is returned.
        assertNull(DefenseSystemHelper.createDefenseSystemDialog(null, 15102, "+15550015102"));
        AlertDialog dialog = DefenseSystemHelper.createDefenseSystemDialog(fragment, 15102, "+15550015102");
        assertEquals("Device device-15100 is registered to account 15101 (phone +15550015101). "
                + "Account 15102 (phone +15550015102) is not allowed on it.", shadowOf(dialog).getMessage().toString());
        DefenseSystemHelper.closeApp(fragment);
        assertTrue(activity.isFinishing());

        // Same package under user 0 is not a clone, while user 999 or the package with ".clone"
        // appended both count as one.
        assertFalse(DefenseSystemHelper.isAppCloned(withFilesDir("/data/user/0/ori.telegram.app/files")));
        assertTrue(DefenseSystemHelper.isAppCloned(withFilesDir("/data/user/999/ori.telegram.app/files")));
        assertTrue(DefenseSystemHelper.isAppCloned(withFilesDir("/data/user/0/ori.telegram.app.clone/files")));
    }
}
