// Stand-in for the messenger host: sends a text message through the server stand-in.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.telegram.FirestoreFilteringCompany;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class SendMessagesHelper {

    private static final Map<Integer, SendMessagesHelper> instances = new HashMap<>();

    private final int currentAccount;

    private SendMessagesHelper(int account) {
        currentAccount = account;
    }

    public static synchronized SendMessagesHelper getInstance(int account) {
        return instances.computeIfAbsent(account, SendMessagesHelper::new);
    }

    public void sendMessageSimple(FirestoreFilteringCompany company, String text, long peer, ArrayList<TLRPC.MessageEntity> entities) {
        TLRPC.Message message = new TLRPC.Message();
        message.message = text;
        message.dialog_id = peer;
        message.peer_id = new TLRPC.Peer();
        message.peer_id.user_id = (int) peer;
        if (entities != null) {
            message.entities = entities;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(message, (response, error) -> { }, 0);
    }
}
