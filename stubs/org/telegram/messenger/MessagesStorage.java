// Stand-in for the messenger host: its local storage of chat infos.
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

    public static synchronized MessagesStorage getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new MessagesStorage());
    }

    /**
     * Nothing in this code reads stored users and chats back, so this stand-in keeps none.
     */
    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
    }

    public TLRPC.ChatFull loadChatInfoSync(int chatId) {
        return chatInfos.get(chatId);
    }
}
