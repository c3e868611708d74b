// Stand-in for the messenger host: the in-memory cache of users, chats and dialogs.
package org.telegram.messenger;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class MessagesController {

    private static final Map<Integer, MessagesController> instances = new HashMap<>();

    public LongSparseArray<TLRPC.Dialog> dialogs_dict = new LongSparseArray<>();
    /**
     * Full chat infos by chat id.
     */
    public final Map<Integer, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    private final Map<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final Map<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();

    public static synchronized MessagesController getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new MessagesController());
    }

    public TLRPC.User getUser(Integer id) {
        return id != null ? users.get(id) : null;
    }

    public TLRPC.Chat getChat(Integer id) {
        return id != null ? chats.get(id) : null;
    }

    public TLRPC.ChatFull getChatFull(int chatId) {
        return fullChats.get(chatId);
    }

    /**
     * Usernames match without regard to case; users are looked at before chats.
     */
    public TLObject getUserOrChat(String username) {
        if (username == null) {
            return null;
        }
        for (TLRPC.User user : users.values()) {
            if (username.equalsIgnoreCase(user.username)) {
                return user;
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (username.equalsIgnoreCase(chat.username)) {
                return chat;
            }
        }
        return null;
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        // fromCache is ignored and each user simply replaces the one held under its id, where the
        // host merges it with the cached user.
        for (TLRPC.User user : users) {
            this.users.put(user.id, user);
        }
    }

    public void putChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
        // Chats behave the same way: fromCache is ignored, and each chat plainly overwrites.
        for (TLRPC.Chat chat : chats) {
            this.chats.put(chat.id, chat);
        }
    }
}
