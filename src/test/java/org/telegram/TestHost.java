/*
 * Seeds the messenger's caches and the document store for the account in
 * UserConfig.selectedAccount before the code under test runs. Users, chats and dialogs go into
 * that account's MessagesController, where the code under test can look them up. signIn makes a
 * user current and then starts FirestoreHelper's observer for that id. settings and company write
 * with set, so a second call for the same id replaces the whole document.
 */
package org.telegram;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * What the messenger and the parent's side do before the project's code is called: cached users,
 * chats and dialogs, a sign-in, and documents in the store. Ids differ between tests, because the
 * host's caches live on across them.
 */
final class TestHost {

    static MessagesController ctr() {
        return MessagesController.getInstance(UserConfig.selectedAccount);
    }

    static MessagesStorage storage() {
        return MessagesStorage.getInstance(UserConfig.selectedAccount);
    }

    static TLRPC.User user(int id, String username) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.username = username;
        ctr().putUsers(new ArrayList<>(Arrays.asList(user)), false);
        return user;
    }

    /**
     * The host's login, and the settings observer it starts for the user.
     */
    static TLRPC.User signIn(int id) {
        TLRPC.User user = user(id, null);
        user.self = true;
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(user);
        FirestoreHelper.startUserObserving(id);
        return user;
    }

    /**
     * Shared by channel and group: fills id, username and member count on the given TL object and
     * caches it; channel passes 0 members.
     */
    static TLRPC.Chat chat(TLRPC.Chat chat, int id, String username, int participants) {
        chat.id = id;
        chat.username = username;
        chat.participants_count = participants;
        ctr().putChats(new ArrayList<>(Arrays.asList(chat)), false);
        return chat;
    }

    static TLRPC.Chat channel(int id, String username) {
        return chat(new TLRPC.TL_channel(), id, username, 0);
    }

    static TLRPC.Chat group(int id, String username, int participants) {
        // A group is a TL_channel with megagroup set, and dialog reads this flag to tell it from a
        // broadcast channel.
        TLRPC.Chat group = chat(new TLRPC.TL_channel(), id, username, participants);
        group.megagroup = true;
        return group;
    }

    static TLRPC.TL_dialog dialog(long id) {
        TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
        dialog.id = id;
        // A negative id is a chat: dialog(-100) looks up chat 100, which must already be cached.
        // Only a cached TL_channel without megagroup gives flags 1; groups, users and uncached
        // chats give 0.
        TLRPC.Chat chat = id < 0 ? ctr().getChat((int) -id) : null;
        dialog.flags = chat != null && !chat.megagroup && chat instanceof TLRPC.TL_channel ? 1 : 0;
        // Put straight into dialogs_dict, so no load is needed before the controller sees it.
        ctr().dialogs_dict.put(id, dialog);
        return dialog;
    }

    static MessageObject message(int id, int userId, int channelId, String text) {
        TLRPC.Message message = new TLRPC.Message();
        message.id = id;
        message.message = text;
        message.peer_id = new TLRPC.Peer();
        // Both peer fields come from the arguments: message(1, 0, 200, "hi") gives channel_id 200
        // and user_id 0.
        message.peer_id.user_id = userId;
        message.peer_id.channel_id = channelId;
        return new MessageObject(UserConfig.selectedAccount, message, false);
    }

    static DocumentReference doc(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id);
    }

    static Map<String, Object> read(String collection, String id) {
        // A one-slot array lets the lambda pass the data out. It is filled only if the first
        // snapshot arrives inside addSnapshotListener, as with the in-process store; otherwise
        // null is returned after remove. A missing document also gives null.
        Map<String, Object>[] data = new Map[1];
        ListenerRegistration registration = doc(collection, id).addSnapshotListener((value, error) -> data[0] = value.getData());
        registration.remove();
        return data[0];
    }

    /**
     * A map of alternating keys and values.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Steps by two, so an odd count throws on the last key; a repeated key replaces the
        // earlier value but keeps its first position.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Limits with every flag false and the given ones changed.
     */
    static Map<String, Object> limits(Object... changes) {
        // allowAllPrivateChats starts true and privateGroupSize at 500. Changes go over these, so
        // limits("allowBots", true) differs from the defaults only in allowBots.
        Map<String, Object> limits = map("allowAllChannels", false, "allowAllPrivateGroups", false,
                "allowAllPublicGroups", false, "allowAllPublicUsers", false, "allowBots", false,
                "allowAllPrivateChats", true, "privateGroupSize", 500);
        limits.putAll(map(changes));
        return limits;
    }

    /**
     * The parent's side writes the child's settings document.
     */
    static void settings(int userId, List<String> allowChannels, Map<String, Object> limits, Object... more) {
        // allowChannels and limits are put after the extra fields, so they override same-named
        // entries in more.
        Map<String, Object> settings = map(more);
        settings.put("allowChannels", allowChannels);
        settings.put("limits", limits);
        doc("users", String.valueOf(userId)).set(settings);
    }

    static Map<String, Object> company(String packageName, int moderatorId, Map<String, Object> defaults) {
        // The document id, name and packageName are all the package name, so each package holds at
        // most one company document.
        Map<String, Object> company = map("name", packageName, "packageName", packageName, "moderatorId", moderatorId, "defaultUserSettings", defaults);
        doc("filtering-companies", packageName).set(company);
        return company;
    }

    static Map<String, Object> empty() {
        // A new mutable map on each call, so filling one leaves the others unchanged.
        return new HashMap<>();
    }
}
