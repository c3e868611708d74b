// Stand-in for the messenger host: its local storage of users, chats and chat infos.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.TLRPC;

public class MessagesStorage {

    private static final Map<Integer, MessagesStorage> instances = new HashMap<>();

    /**
     * Stored chat infos by chat id.
     */
    public final Map<Integer, TLRPC.ChatFull> chatInfos = new ConcurrentHashMap<>();
    private final Map<Integer, TLRPC.User> users = new ConcurrentHashMap<>();
    private final Map<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>();

    public static synchronized MessagesStorage getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new MessagesStorage());
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        for (TLRPC.User user : users) {
            this.users.put(user.id, user);
        }
        for (TLRPC.Chat chat : chats) {
            this.chats.put(chat.id, chat);
        }
    }

    public TLRPC.ChatFull loadChatInfoSync(int chatId) {
        return chatInfos.get(chatId);
    }
}
