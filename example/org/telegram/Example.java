/*
 * Runs the child-account filter end to end and prints its answers without asserting anything. It
 * writes a fixed Android ID and starts device observation. It signs in user 1001, starts the
 * Firestore observers for that user's settings and requests, and binds the account to the device.
 * Next it writes the user's settings document, fills the per-account controller and storage caches
 * with four chats and three users, prints the block decision for six dialogs and the ids left
 * after filtering. Last, it mounts ButtonsView, taps Menu, i and Lang, and prints the tutorial
 * step and the visible buttons.
 */
package org.telegram;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part after its start (ApplicationLoader): the device, the sign-in, the parent's
 * settings, the host's caches and the floating buttons, printing what the filter answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Context context = ApplicationLoader.applicationContext;
        // The account index selects every per-account singleton used below: UserConfig,
        // MessagesController and MessagesStorage.
        int account = UserConfig.selectedAccount;

        // 1. The device
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        // The Android ID is written first, so observation starts with this fixed value already in
        // place.
        DefenseSystemHelper.startDeviceIdObserving(context);

        // 2. Sign-in
        TLRPC.User child = user(1001, null, false);
        // Marks the object as the account's own user, matching its use as the current user two
        // lines down.
        child.self = true;
        child.phone = "+15550001001";
        UserConfig.getInstance(account).setCurrentUser(child);
        // Both observers are keyed by the child's id, and the request observer also gets the
        // account index; they start before the settings document below is written.
        FirestoreHelper.startUserObserving(child.id);
        FirestoreHelper.startRequestObserving(child.id, account);
        // Binds the device ID written above to this id and phone; DefenseSystemTest shows the
        // device settings then report this account.
        DefenseSystemHelper.connectAccountToDeviceId(context, child.id, child.phone);

        // 3. The parent's side writes the child's settings
        Map<String, Object> limits = new HashMap<>();
        // Each allowAll flag set to false blocks its whole category unless the id is in
        // allowChannels; FilterTest shows channels, groups with usernames and users with usernames
        // blocked this way.
        limits.put("allowAllChannels", false);
        limits.put("allowAllPublicGroups", false);
        limits.put("allowAllPrivateGroups", false);
        limits.put("allowAllPublicUsers", false);
        limits.put("allowBots", false);
        limits.put("allowAllPrivateChats", true);
        // The member count at which a private group is blocked: FilterTest with 5000 lets a
        // 4999-member invite pass and blocks one with 5000, so group 2004 with 12 members is under
        // this 100.
        limits.put("privateGroupSize", 100);
        Map<String, Object> settings = new HashMap<>();
        settings.put("limits", limits);
        // Ids are decimal strings; "2001" lists channel 2001 (dialog -2001), while channel 2002 is
        // left out to show the contrast.
        settings.put("allowChannels", Arrays.asList("2001"));
        // The document key is the child's id as a decimal string, so it matches user 1001.
        FirebaseFirestore.getInstance().collection("users").document("1001").set(settings);

        // 4. The host's caches
        MessagesController controller = MessagesController.getInstance(account);
        MessagesStorage storage = MessagesStorage.getInstance(account);
        // Channels 2001 and 2002 are plain channels with usernames, 2003 is a megagroup with a
        // username, and 2004 is a basic group with no username and 12 members.
        ArrayList<TLRPC.Chat> chats = new ArrayList<>(Arrays.asList(
                chat(new TLRPC.TL_channel(), 2001, "allowed_news", false, 0),
                chat(new TLRPC.TL_channel(), 2002, "other_news", false, 0),
                chat(new TLRPC.TL_channel(), 2003, "public_talk", true, 0),
                chat(new TLRPC.TL_chat(), 2004, null, false, 12)));
        TLRPC.User contact = user(3001, "mom", false);
        contact.contact = true;
        ArrayList<TLRPC.User> users = new ArrayList<>(Arrays.asList(child, contact, user(3002, "stranger", false)));
        // Chats and users go into the controller before the dialogs, so each dialog's peer can be
        // looked up by id; FilterTest shows dialogs whose chat is not loaded are never allowed.
        controller.putChats(chats, false);
        controller.putUsers(users, false);
        ArrayList<TLObject> dialogs = new ArrayList<>();
        String[] names = {"allowed channel", "blocked channel", "public group", "small private group", "contact", "public user"};
        // Negative ids name chats (-2001 is chat 2001) and positive ids name users, in step with
        // names above.
        long[] ids = {-2001, -2002, -2003, -2004, 3001, 3002};
        for (int i = 0; i < ids.length; i++) {
            TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
            dialog.id = ids[i];
            dialog.flags = i < 2 ? 1 : 0;
            // Registering the dialog lets lookups by dialog id find it.
            controller.dialogs_dict.put(dialog.id, dialog);
            dialogs.add(dialog);
            System.out.println("dialog " + dialog.id + " (" + names[i] + "): "
                    + (Teleteens.isBlockedObject(dialog, controller, storage) ? "blocked" : "shown"));
        }
        // Removes blocked entries from the same list in place, so the loop below prints only what
        // survived.
        Teleteens.removeFromObjects(dialogs, controller, storage);
        StringBuilder left = new StringBuilder();
        for (TLObject dialog : dialogs) {
            // The cast holds because every entry added above is a TL_dialog.
            left.append(' ').append(((TLRPC.Dialog) dialog).id);
        }
        System.out.println("dialogs left after the filter:" + left);

        // 5. The floating buttons
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseFragment fragment = new BaseFragment(activity);
        // The delegate only prints, except showAlert, which really shows the dialog so tutorial
        // alerts appear.
        ButtonsView buttons = new ButtonsView(activity, new ButtonsView.Delegate() {
            public BaseFragment getBaseFragment() { return fragment; }
            public void openUrl(String url) { System.out.println("open " + url); }
            public void showAlert(AlertDialog alertDialog) { alertDialog.show(); }
            public void onPenButtonClicked() { System.out.println("pen"); }
            public void buySubscription() { System.out.println("buy subscription"); }
            public void openLanguages(boolean opened, boolean isTeleteensLangs) { System.out.println("open languages"); }
        }, child.id);
        activity.setContentView(buttons);
        // ButtonsTest shows this order, Menu then i then Lang, moves the tutorial from its initial
        // step to the bot step.
        for (String button : new String[]{"Menu", "i", "Lang"}) {
            button(buttons, button).performClick();
            // the button's action runs once its spring has settled
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        System.out.println("tutorial at the bot step: " + TutorialHelper2.isBotStep(activity, child.id));
        StringBuilder visible = new StringBuilder();
        for (String button : new String[]{"Menu", "News", "Bot", "Support", "Pen", "Subscription", "Lang", "i"}) {
            if (button(buttons, button).getVisibility() == View.VISIBLE) {
                visible.append(' ').append(button);
            }
        }
        System.out.println("visible buttons:" + visible);
    }

    /**
     * Searches direct children only and returns the first whose content description equals the
     * text; String.valueOf turns a missing description into "null". An unknown name throws with
     * that name, so a renamed button fails at once instead of returning null.
     */
    private static View button(ViewGroup buttons, String description) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (description.contentEquals(String.valueOf(buttons.getChildAt(i).getContentDescription()))) {
                return buttons.getChildAt(i);
            }
        }
        throw new IllegalArgumentException(description);
    }

    /**
     * FilterTest shows that a user without a username is not blocked when no settings exist, while
     * one with a username is.
     */
    private static TLRPC.User user(int id, String username, boolean bot) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.username = username;
        user.bot = bot;
        return user;
    }

    /**
     * Fills the chat object passed in, so one helper serves both TL_channel and TL_chat;
     * FilterTest shows a member count of 0 leaves the count to other sources.
     */
    private static TLRPC.Chat chat(TLRPC.Chat chat, int id, String username, boolean megagroup, int participants) {
        chat.id = id;
        chat.username = username;
        chat.megagroup = megagroup;
        chat.participants_count = participants;
        return chat;
    }
}
