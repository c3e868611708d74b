/*
 * Tests the block decisions against settings documents written through TestHost. Each test signs
 * in its own id range, loads chats and users into the controller cache, and writes allowed ids and
 * limits. It then checks decisions for chats, users, dialogs, messages and invites, the
 * list-removal helpers, the member-count sources behind the group-size rule, and the picture,
 * comment, link-preview and inline-bot switches. With no settings, channels, groups with usernames
 * and users with usernames are blocked, while users without one and small basic groups pass.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.TestHost.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void filtersChatsUsersDialogsAndMessagesBySettings() {
        signIn(11000);
        TLRPC.Chat allowed = channel(11001, "allowed_11001");
        TLRPC.Chat blocked = channel(11002, "blocked_11002");
        TLRPC.User stranger = user(11003, "stranger_11003");
        TLRPC.User friend = user(11004, null);
        // Only 11001 is listed and limits() sets no flags, so the other channel and the user with
        // a username are blocked.
        settings(11000, Arrays.asList("11001"), limits());

        assertFalse(Teleteens.isBlockedChat(allowed, ctr(), storage()));
        assertTrue(Teleteens.isBlockedLinkedChat(blocked, ctr(), storage()));
        assertTrue(Teleteens.isBlockedUser(stranger, ctr(), storage()));
        ArrayList<TLObject> objects = new ArrayList<>(Arrays.asList(dialog(-11001), dialog(-11002), stranger, friend));
        ArrayList<CharSequence> names = new ArrayList<>(Arrays.asList("allowed", "blocked", "stranger", "friend"));
        // Names are removed in step with their objects, so the two lists stay aligned: dialog
        // -11001 and the friend without a username remain.
        Teleteens.removeFromObjectsAndNames(objects, names, ctr(), storage());
        assertEquals(Arrays.asList("allowed", "friend"), names);
        // Takes the dialog-style id, negative for a chat.
        assertTrue(Teleteens.isBlockedId(-11002, ctr(), storage()));
        ArrayList<TLRPC.Chat> chats = new ArrayList<>(Arrays.asList(allowed, blocked));
        Teleteens.removeFromChats(chats, ctr(), storage());
        assertEquals(Arrays.asList(allowed), chats);
        ArrayList<TLRPC.User> users = new ArrayList<>(Arrays.asList(stranger, friend));
        Teleteens.removeFromUsers(users, ctr(), storage());
        assertEquals(Arrays.asList(friend), users);
        MessageObject news = message(1, 0, 11001, "news");
        // The two messages differ only in the channel id passed, listed 11001 versus unlisted
        // 11002.
        ArrayList<MessageObject> messages = new ArrayList<>(Arrays.asList(news, message(2, 0, 11002, "news")));
        Teleteens.removeMessages(messages, ctr(), storage());
        assertEquals(Arrays.asList(news), messages);
        objects = new ArrayList<>(Arrays.asList(blocked, friend));
        // Handles bare chat and user objects as well as dialogs.
        Teleteens.removeFromObjects(objects, ctr(), storage());
        assertEquals(Arrays.asList(friend), objects);
    }

    @Test
    public void withoutSettingsOnlyChannelsPublicGroupsAndPublicUsersAreBlocked() {
        signIn(11100);
        // Even a channel without a username is blocked, while a 12-member basic group without one
        // passes.
        assertTrue(Teleteens.isBlockedChat(channel(11101, null), ctr(), storage()));
        assertTrue(Teleteens.isBlockedChat(group(11102, "group_11102", 0), ctr(), storage()));
        assertTrue(Teleteens.isBlockedUser(user(11103, "public_11103"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedUser(user(11104, null), ctr(), storage()));
        assertFalse(Teleteens.isBlockedChat(chat(new TLRPC.TL_chat(), 11105, null, 12), ctr(), storage()));
    }

    @Test
    public void allowedIdsAndFlagsDecideWhileSelfServiceAndWhitelistsPass() {
        TLRPC.User child = signIn(11200);
        TLRPC.User bot = user(11203, "helper_bot_11203");
        bot.bot = true;
        // Lists 11201, allows groups and users with usernames, and turns private chats off.
        settings(11200, Arrays.asList("11201"), limits("allowAllPublicGroups", true, "allowAllPublicUsers", true, "allowAllPrivateChats", false));

        assertFalse(Teleteens.isBlockedObject(channel(11201, "listed_11201"), ctr(), storage()));
        // a channel with a username is a public group too, but the channel rule decides first
        assertTrue(Teleteens.isBlockedObject(channel(11202, "unlisted_11202"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedObject(group(11204, "group_11204", 0), ctr(), storage()));
        assertFalse(Teleteens.isBlockedObject(user(11205, "public_11205"), ctr(), storage()));
        // allowBots is unset, so the bot is blocked even though users with usernames are allowed.
        assertTrue(Teleteens.isBlockedObject(bot, ctr(), storage()));
        // A user without a username is blocked because allowAllPrivateChats is false.
        assertTrue(Teleteens.isBlockedObject(user(11206, null), ctr(), storage()));
        TLRPC.Chat large = chat(new TLRPC.TL_chat(), 11210, null, 600);
        // A 600-member basic group is blocked even with allowAllPublicGroups true; it passes only
        // once allowAllPrivateGroups is set below.
        assertTrue(Teleteens.isBlockedObject(large, ctr(), storage()));

        // The new document replaces the old one: the list is empty and the earlier group and user
        // flags are gone, so 11204 and 11205 are blocked again.
        settings(11200, Arrays.asList(), limits("allowAllChannels", true, "allowAllPrivateGroups", true, "allowBots", true));
        assertFalse(Teleteens.isBlockedObject(channel(11202, "unlisted_11202"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedObject(large, ctr(), storage()));
        assertFalse(Teleteens.isBlockedObject(bot, ctr(), storage()));
        assertTrue(Teleteens.isBlockedObject(group(11204, "group_11204", 0), ctr(), storage()));
        assertTrue(Teleteens.isBlockedObject(user(11205, "public_11205"), ctr(), storage()));

        TLRPC.User service = user(777000, "service_notifications");
        service.support = true;
        // These pass whatever the settings: the support user, the signed-in child itself, and the
        // bot, channel and group with the names used here.
        assertFalse(Teleteens.isBlockedUser(service, ctr(), storage()));
        assertFalse(Teleteens.isBlockedObject(child, ctr(), storage()));
        assertFalse(Teleteens.isBlockedUser(user(11207, "TeleteensBot"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedChat(channel(11208, "TeleteensChannel"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedChat(group(11209, "TeleteensSupportEnglish", 0), ctr(), storage()));
    }

    @Test
    public void moderatorSeesOnlyRequestsAndServiceMessagesAreExemptByTheirPeer() {
        // With a company registered for this id, an ordinary message from 11301 is blocked, and
        // one whose text starts with "Teleteens request:" passes.
        company("com.filter.moderated", 11300, empty());
        signIn(11300);
        user(11301, null);
        assertTrue(Teleteens.isBlockedMessage(message(1, 11301, 0, "hi"), ctr(), storage()));
        assertFalse(Teleteens.isBlockedMessage(message(2, 11301, 0, "Teleteens request:{}"), ctr(), storage()));

        user(777000, "service_notifications");
        // A message from user 777000 passes, but a message with id 777000 in channel 11302 is
        // blocked, so the exemption follows the peer, not the message id.
        assertFalse(Teleteens.isBlockedMessage(message(3, 777000, 0, "login code"), ctr(), storage()));
        channel(11302, "news_11302");
        assertTrue(Teleteens.isBlockedMessage(message(777000, 0, 11302, "news"), ctr(), storage()));
    }

    private static TLRPC.ChatInvite invite(boolean channel, int participants) {
        TLRPC.ChatInvite invite = new TLRPC.ChatInvite();
        invite.channel = channel;
        invite.participants_count = participants;
        return invite;
    }

    @Test
    public void judgesAnInvite() {
        signIn(11400);
        // With no settings and no hash, a channel invite is blocked and a 10-member group invite
        // passes.
        assertTrue(Teleteens.isBlockedInvite(invite(true, 10), null, ctr(), storage()));
        assertFalse(Teleteens.isBlockedInvite(invite(false, 10), null, ctr(), storage()));
    }

    @Test
    public void publicInviteFollowsThePublicGroupsFlag() {
        signIn(11450);
        settings(11450, Arrays.asList(), limits("allowAllPublicGroups", true));
        TLRPC.ChatInvite invite = invite(false, 10);
        invite.isPublic = true;
        // A public invite follows allowAllPublicGroups.
        assertFalse(Teleteens.isBlockedInvite(invite, null, ctr(), storage()));
    }

    @Test
    public void inviteHashNeedsAnAllowedIdAndPrivateGroupsStopAtTheThreshold() {
        signIn(11500);
        // Entry a carries listed id 11501 and entry b carries unlisted 11502, so only HASH_A
        // opens.
        settings(11500, Arrays.asList("11501"), limits("privateGroupSize", 5000), "allowChannelsDetails", map(
                "a", map("id", 11501, "un", "https://t.me/joinchat/HASH_A"),
                "b", map("id", 11502, "un", "https://t.me/joinchat/HASH_B")));
        assertFalse(Teleteens.isBlockedInvite(invite(true, 0), "HASH_A", ctr(), storage()));
        assertTrue(Teleteens.isBlockedInvite(invite(true, 0), "HASH_B", ctr(), storage()));
        // The threshold is reached at equality: 4999 members passes and 5000 is blocked.
        assertFalse(Teleteens.isBlockedInvite(invite(false, 4999), null, ctr(), storage()));
        assertTrue(Teleteens.isBlockedInvite(invite(false, 5000), null, ctr(), storage()));
    }

    @Test
    public void tellsPublicGroupsByMemberCountKeptInSqlite() {
        signIn(11600);
        // With no settings 600 members counts as public and 20 does not; the 600 is then stored in
        // SQLite and read back for account 0.
        assertTrue(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11601, null, 600), ctr(), storage()));
        assertFalse(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11602, null, 20), ctr(), storage()));
        assertEquals(600, new MegagroupDbHelper(ApplicationLoader.applicationContext).getMegagroupParticipantsCount(0, 11601));
    }

    @Test
    public void memberCountComesFromChatCacheFullInfoStoredInfoThenSqlite() {
        signIn(11700);
        ctr().fullChats.put(11701, chatFull(11701, 900));
        assertFalse(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11701, null, 10), ctr(), storage()));
        // Same id as the line above: the cached chat's count of 10 decides first, so the full
        // info's 900 is not used.
        assertFalse(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11701, null, 0), ctr(), storage()));

        ctr().fullChats.put(11702, chatFull(11702, 900));
        storage().chatInfos.put(11702, chatFull(11702, 20));
        // For 11702 the chat reports 0, so the full info's 900 decides before the stored info's
        // 20.
        assertTrue(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11702, null, 0), ctr(), storage()));
        storage().chatInfos.put(11703, chatFull(11703, 20));
        ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(0, 11703, 900);
        // Stored info's 20 decides before the SQLite count of 900, which is used only for 11704,
        // where nothing else exists.
        assertFalse(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11703, null, 0), ctr(), storage()));
        ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(0, 11704, 900);
        assertTrue(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11704, null, 0), ctr(), storage()));

        assertFalse(GroupsHelper.isPublicGroup(chat(new TLRPC.TL_chat(), 11705, null, 0), ctr(), storage()));
        // No source knows 11705, so it is not public and SQLite holds -1, meaning no count stored.
        assertEquals(-1, new MegagroupDbHelper(ApplicationLoader.applicationContext).getMegagroupParticipantsCount(0, 11705));
    }

    @Test
    public void unsetLimitsSizeAndListBlockWithoutFailing() {
        signIn(11650);
        TLRPC.User bot = user(11655, "helper_bot_11655");
        bot.bot = true;
        // A null list and empty limits block without throwing: channels, groups with usernames,
        // 600-member groups and users with usernames are blocked, while a 20-member group passes.
        settings(11650, null, map());
        assertTrue(Teleteens.isBlockedObject(channel(11651, "news_11651"), ctr(), storage()));
        assertTrue(Teleteens.isBlockedChat(group(11652, "group_11652", 0), ctr(), storage()));
        assertTrue(Teleteens.isBlockedChat(chat(new TLRPC.TL_chat(), 11653, null, 600), ctr(), storage()));
        assertFalse(Teleteens.isBlockedChat(chat(new TLRPC.TL_chat(), 11654, null, 20), ctr(), storage()));
        assertTrue(Teleteens.isBlockedUser(user(11656, "public_11656"), ctr(), storage()));
        assertTrue(Teleteens.isInlineBotAllowed(ctr(), storage(), "TeleteensBot"));

        // With limits null, a listed bot is allowed inline and a group with a username is blocked.
        settings(11650, Arrays.asList("11655"), null);
        assertTrue(Teleteens.isInlineBotAllowed(ctr(), storage(), "helper_bot_11655"));
        assertTrue(Teleteens.isBlockedObject(group(11657, "group_11657", 0), ctr(), storage()));
    }

    @Test
    public void unknownDialogsAndUnloadedChatsAreNeitherWhitelistedNorAllowed() {
        signIn(11660);
        settings(11660, Arrays.asList("11661"), limits());
        FirestoreUserSettings settings = FirestoreHelper.getUserSettings(11660);
        // Id -11662 has no loaded dialog or chat, so neither helper whitelists it, and a dialog
        // whose chat -11663 is not loaded is not allowed either.
        assertFalse(ChannelsHelper.containsInWhitelist(-11662L, ctr()));
        assertFalse(GroupsHelper.containsInWhitelist(-11662L, ctr()));
        assertFalse(GroupsHelper.isGroupAllowedInFirestore(settings, -11662L, ctr()));
        assertFalse(GroupsHelper.isGroupAllowedInFirestore(settings, dialog(-11663), ctr()));
    }

    private static TLRPC.ChatFull chatFull(int id, int participants) {
        TLRPC.ChatFull full = new TLRPC.ChatFull();
        full.id = id;
        full.participants_count = participants;
        return full;
    }

    @Test
    public void limitsPicturesCommentsLinkPreviewsAndInlineBots() {
        signIn(11800);
        // Pictures show only in the listed channel 11801; with allowAllComments true, comments
        // stay open on unlisted 11802, and link previews are off.
        settings(11800, Arrays.asList("11801"), limits("allowAllPictures", false, "allowLinkPreview", false, "allowAllComments", true));
        assertTrue(Teleteens.isPictureAllowed(channel(11801, "listed_11801")));
        assertFalse(Teleteens.isPictureAllowed(channel(11802, "other_11802")));
        assertFalse(Teleteens.isPictureAllowed(user(11803, "other_11803")));
        assertFalse(Teleteens.isCommentsBlocked(11802, ctr(), storage()));
        assertFalse(Teleteens.isLinkPreviewAllowed());
        assertTrue(Teleteens.isInlineBotAllowed(ctr(), storage(), "TeleteensBot"));
    }

    @Test
    public void missingFlagsAllowPicturesAndPreviewsWhileCommentsFollowTheLinkedChat() {
        signIn(11900);
        // Before any settings exist, even TeleteensBot is not allowed inline.
        assertFalse(Teleteens.isInlineBotAllowed(ctr(), storage(), "TeleteensBot"));
        settings(11900, Arrays.asList("11902"), limits());
        assertTrue(Teleteens.isPictureAllowed(channel(11901, "linked_11901")));
        assertTrue(Teleteens.isLinkPreviewAllowed());
        // Comments on unlisted 11901 are blocked when the comments flag is unset, and listed 11902
        // opens once its channel is loaded.
        assertTrue(Teleteens.isCommentsBlocked(11901, ctr(), storage()));
        channel(11902, "linked_11902");
        assertFalse(Teleteens.isCommentsBlocked(11902, ctr(), storage()));
        // BotFather passes inline without being listed, while an unknown bot does not.
        assertTrue(Teleteens.isInlineBotAllowed(ctr(), storage(), "BotFather"));
        assertFalse(Teleteens.isInlineBotAllowed(ctr(), storage(), "unknown_bot_11903"));
    }
}
