/*
 * Checks the girl-mode filter, which decides which chat partners a signed-in child may see. The
 * mode comes from a "girlMode" field written into the child's settings document through TestHost
 * helpers. Each test signs an account in and writes its settings. It then asks UserHelper about
 * suitability, phone-book matching, the current mode and the replacement text, and asks Teleteens
 * to hide a chat behind a stub. The second test switches one account between LITTLE and FREE and
 * then signs in a moderator, so each settings write comes before the checks it governs.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.TestHost.*;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RecyclerListView;

@RunWith(RobolectricTestRunner.class)
public class GirlModeTest {

    /**
     * Builds a user through TestHost.user with no username, then sets the phone number that the
     * suitability checks compare against the device phone book.
     */
    private static TLRPC.User withPhone(int id, String phone) {
        TLRPC.User user = user(id, null);
        user.phone = phone;
        return user;
    }

    /**
     * Registers a number in account 0's device phone-book map. The key is the number as stored on
     * the device, which may be formatted differently from a user's phone field; the contact value
     * is an empty placeholder.
     */
    private static void inPhoneBook(String phone) {
        ContactsController.getInstance(0).contactsBookSPhones.put(phone, new ContactsController.Contact());
    }

    @Test
    public void teenModeHidesChatsOutsideContactsAndThePhoneBook() {
        signIn(14000);
        // Settings are written before any check, because getGirlMode and isSuitableForGirlMode
        // read the mode from them.
        settings(14000, Collections.emptyList(), limits(), "girlMode", "TEEN");
        inPhoneBook("0521400001");
        TLRPC.User contact = withPhone(14001, "+972521400099");
        contact.contact = true;
        // The book stores this number without the leading international part that the user record
        // carries, so the phone-book check below must match across the two formats.
        TLRPC.User known = withPhone(14002, "+972521400001");
        TLRPC.User stranger = withPhone(14003, "+972521400003");
        // In TEEN mode a user flagged as a contact passes even though its number is not in the
        // book. The stranger is neither a contact nor in the book and is rejected.
        assertTrue(UserHelper.isSuitableForGirlMode(contact));
        assertTrue(UserHelper.isUserPhoneInDevicePhoneBook(known));
        assertFalse(UserHelper.isSuitableForGirlMode(stranger));
        assertEquals(FirestoreGirlMode.TEEN, UserHelper.getGirlMode());

        Context context = ApplicationLoader.applicationContext;
        RecyclerListView list = new RecyclerListView(context);
        FrameLayout container = new FrameLayout(context);
        TextView stub = new TextView(context);
        // For an unsuitable user the message list is hidden and the container holding the stub is
        // shown, with the stub text set to the English TEEN string.
        Teleteens.applyGirlModeContentVisibility(stranger, list, container, stub);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, container.getVisibility());
        String teenText = TeleteensStrings.get("Girl.Mode.Teen.Text", "en");
        assertEquals(teenText, stub.getText().toString());

        MessageObject message = message(1, 14003, 0, "hello");
        // An entity is added first so that the check after the rewrite shows formatting entities
        // are stripped along with the text being replaced.
        message.messageOwner.entities.add(new TLRPC.MessageEntity());
        UserHelper.modifyNotSuitableForGirlModeMessageObject(message);
        assertEquals(teenText, message.messageText);
        assertTrue(message.messageOwner.entities.isEmpty());
    }

    @Test
    public void littleModeAdmitsOnlyThePhoneBookWhileFreeBotsSelfAndModeratorsPass() {
        signIn(14100);
        TLRPC.User contact = withPhone(14101, "+972521410001");
        contact.contact = true;
        TLRPC.User bot = user(14102, "bot_14102");
        bot.bot = true;
        inPhoneBook("+972521410003");
        TLRPC.User known = withPhone(14103, "0521410003");
        assertTrue(UserHelper.isSuitableForGirlMode(contact));

        // Switching to LITTLE turns the same contact from suitable to unsuitable, so in this mode
        // a phone-book match is what counts, apart from the exemptions checked next.
        settings(14100, Collections.emptyList(), limits(), "girlMode", "LITTLE");
        assertFalse(UserHelper.isSuitableForGirlMode(contact));
        assertTrue(UserHelper.isSuitableForGirlMode(known));
        assertTrue(UserHelper.isSuitableForGirlMode(bot));
        // The signed-in account's own user passes as well.
        assertTrue(UserHelper.isSuitableForGirlMode(ctr().getUser(14100)));
        assertEquals(TeleteensStrings.get("Girl.Mode.Little.Text", "en"), UserHelper.getMessageStringForGirlMode(message(1, 14101, 0, "hi")));

        // FREE lets the same contact through again.
        settings(14100, Collections.emptyList(), limits(), "girlMode", "FREE");
        assertTrue(UserHelper.isSuitableForGirlMode(contact));

        // Account 14104 is registered as a filtering company's moderator and then signed in; under
        // LITTLE it still sees the contact as suitable.
        company("com.filter.girl", 14104, empty());
        signIn(14104);
        settings(14104, Collections.emptyList(), limits(), "girlMode", "LITTLE");
        assertTrue(UserHelper.isSuitableForGirlMode(contact));
    }
}
