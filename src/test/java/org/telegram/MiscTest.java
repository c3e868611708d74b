/*
 * Checks smaller Teleteens helpers: localized string lookup and the per-user bot language, bot
 * keyboard buttons and timer message parsing, server username lookup on Utilities.searchQueue,
 * installer tracking, Sentry breadcrumbs, and the short JSON keys of the chat token classes. Each
 * test stands alone. The username test drains the search queue and the main looper between steps,
 * so results posted back to the main thread are visible before it asserts.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.TestHost.*;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.EditTextCaption;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * Shared application context, used to build views, reach the package manager and set the bot
     * language.
     */
    private final Context context = ApplicationLoader.applicationContext;

    @Test
    public void localizedStrings() {
        assertEquals("Approve", TeleteensStrings.get("Moderator.Button.Approve", "en"));
        assertEquals("אישור", TeleteensStrings.get("Moderator.Button.Approve", "he"));
        // A missing key and a missing translation each return a readable message string instead of
        // throwing or returning null.
        assertEquals("String with key No.Such.Key not found!", TeleteensStrings.get("No.Such.Key", "en"));
        assertEquals("String with key Moderator.Button.Approve does not translated to fr", TeleteensStrings.get("Moderator.Button.Approve", "fr"));

        // With no account id, and with a user document that has no language field, the language
        // falls back to English.
        assertEquals("en", Teleteens.getTeleteensLang(null));
        signIn(17000);
        doc("users", "17000").set(empty());
        assertEquals("en", Teleteens.getTeleteensLang(17000));
        // Setting the bot language changes both what getTeleteensLang returns and the language
        // field of the stored user document.
        TutorialHelper2.setTeleteensBotLanguage(context, 17000, "he");
        assertEquals("he", Teleteens.getTeleteensLang(17000));
        assertEquals("he", read("users", "17000").get("language"));
        // The region-qualified code is not reduced to its base language; it yields English.
        assertEquals("en", TutorialHelper2.normalizeLangCode("he-IL"));
    }

    /**
     * Stores the given string's bytes as the callback payload and returns the same button, so a
     * test can vary button type and payload independently.
     */
    private static TLRPC.KeyboardButton button(TLRPC.KeyboardButton button, String data) {
        button.data = data.getBytes();
        return button;
    }

    @Test
    public void botKeyboardButtonsAndTimerMessages() {
        TLRPC.KeyboardButton allBots = button(new TLRPC.TL_keyboardButtonCallback(), "teleteen_all_bots");
        assertTrue(Teleteens.isTeleteensBotButton(allBots));
        assertEquals("teleteen_all_bots", Teleteens.getTeleteensBotButtonId(allBots));
        // Only callback buttons count, and the payload is matched case-sensitively: a plain
        // button, or a payload with a capital letter, is rejected.
        assertFalse(Teleteens.isTeleteensBotButton(button(new TLRPC.KeyboardButton(), "teleteen_all_bots")));
        assertFalse(Teleteens.isTeleteensBotButton(button(new TLRPC.TL_keyboardButtonCallback(), "Teleteen_all_bots")));
        assertFalse(Teleteens.isShowListButtonClicked(allBots));
        assertTrue(Teleteens.isShowListButtonClicked(button(new TLRPC.TL_keyboardButtonCallback(), "showList")));
        EditTextCaption input = new EditTextCaption(context);
        input.setText("typed");
        // Clicking show-list replaces whatever was typed instead of appending to it.
        Teleteens.onShowListButtonClicked(input);
        assertEquals("@TeleteensBot list", input.getText().toString());

        // The JSON after the timer prefix ends with a trailing space, yet getTimerTokenString
        // still returns text that Gson parses into start and duration.
        MessageObject timer = message(1, 17100, 0, "Teleteens timer: {\"start\":\"10:00\",\"duration\":60} ");
        assertTrue(Teleteens.isTeleteensTimerMessage(timer));
        TimerToken token = new Gson().fromJson(Teleteens.getTimerTokenString(timer), TimerToken.class);
        assertEquals("10:00", token.start);
        assertEquals(60, token.duration);
        assertFalse(Teleteens.isTeleteensTimerMessage(message(2, 17100, 0, "hello")));
    }

    /**
     * Posts a countdown to the search queue and blocks until it runs, so tasks queued ahead of it
     * have run. Idling the main looper then runs anything those tasks posted back to the main
     * thread.
     */
    private static void awaitSearch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Utilities.searchQueue.postRunnable(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a user only to account 0's server-side user list, not to the local controller, so
     * finding it later through getUser shows that the lookup fetched it.
     */
    private static TLRPC.User onServer(int id, String username) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.username = username;
        ConnectionsManager.getInstance(0).users.add(user);
        return user;
    }

    @Test
    public void looksAUsernameUpOnTheServerOnce() throws InterruptedException {
        List<Integer> posted = new ArrayList<>();
        // Counts dialogsBlockChanged posts to show how many lookups reported a change.
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> posted.add(id), NotificationCenter.dialogsBlockChanged);
        TLRPC.User found = onServer(17200, "Found_17200");
        // The query is lower case while the stored username is mixed case, so matching ignores
        // case.
        Teleteens.searchUserOrChatByUserName("found_17200");
        awaitSearch();
        assertSame(found, ctr().getUser(17200));
        assertEquals(1, posted.size());

        // A name first looked up while absent is remembered. After the user is added to the
        // server, repeating the query does not bring it in, and the user stays unknown locally.
        Teleteens.searchUserOrChatByUserName("late_17201");
        awaitSearch();
        onServer(17201, "late_17201");
        Teleteens.searchUserOrChatByUserName("late_17201");
        awaitSearch();
        assertNull(ctr().getUser(17201));

        // Across the failed lookups and the empty query, only one more dialogsBlockChanged post
        // arrives, which brings the count to two.
        Teleteens.searchUserOrChatByUserName("");
        awaitSearch();
        assertEquals(2, posted.size());
    }

    @Test
    public void tracksTheInstaller() {
        // With no installer package set, the installer field of this device's document in
        // installers is recorded as "empty". After one is set, a second call overwrites the field.
        LicenceHelper.trackInstallerInfo(context);
        assertEquals("empty", read("installers", LicenceHelper.getDeviceName()).get("installer"));
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        LicenceHelper.trackInstallerInfo(context);
        assertEquals("com.android.vending", read("installers", LicenceHelper.getDeviceName()).get("installer"));
    }

    @Test
    public void breadcrumbsReachSentrysScope() {
        // Sentry has to be initialised for its scope to hold breadcrumbs. It is closed in finally
        // so later tests start without it.
        Sentry.init(options -> options.setDsn("http://key@127.0.0.1:9/1"));
        try {
            // dropBreadCrumb files the message under the Requests category.
            RequestsHelper.dropBreadCrumb("crumb 17300");
            List<Breadcrumb> crumbs = new ArrayList<>();
            Sentry.configureScope(scope -> crumbs.addAll(scope.getBreadcrumbs()));
            assertTrue(crumbs.stream().anyMatch(b -> "crumb 17300".equals(b.getMessage()) && "Requests".equals(b.getCategory())));
        } finally {
            Sentry.close();
        }
    }

    @Test
    public void chatTokensUseShortKeys() {
        // Each token serialises to short field names and round-trips through Gson to an equal
        // object, which relies on the token classes defining equals.
        Gson gson = new Gson();
        PublicUserToken user = new PublicUserToken("1", "Ann", "Lee", "ann", true);
        String json = gson.toJson(user);
        assertEquals("{\"id\":\"1\",\"fn\":\"Ann\",\"ln\":\"Lee\",\"un\":\"ann\",\"b\":true}", json);
        assertEquals(user, gson.fromJson(json, PublicUserToken.class));
        PublicGroupToken group = new PublicGroupToken("2", "News", "news", true);
        json = gson.toJson(group);
        assertEquals("{\"id\":\"2\",\"t\":\"News\",\"un\":\"news\",\"ch\":true}", json);
        assertEquals(group, gson.fromJson(json, PublicGroupToken.class));
        // The private group token carries only the id and title keys.
        PrivateGroupToken secret = new PrivateGroupToken("3", "Family");
        json = gson.toJson(secret);
        assertEquals("{\"id\":\"3\",\"t\":\"Family\"}", json);
        assertEquals(secret, gson.fromJson(json, PrivateGroupToken.class));
    }
}
