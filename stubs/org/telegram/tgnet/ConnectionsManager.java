// Stand-in for the messenger host's connection to its server, and for that server: it knows the
// users and chats put into it, answers a contacts search from them and keeps the messages sent.
package org.telegram.tgnet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;

    private static final Map<Integer, ConnectionsManager> instances = new HashMap<>();

    public final ArrayList<TLRPC.User> users = new ArrayList<>();
    public final ArrayList<TLRPC.Chat> chats = new ArrayList<>();
    /**
     * Messages sent to each peer, for the receiver's side to read.
     */
    public final Map<Long, List<TLRPC.Message>> sentMessages = new HashMap<>();

    public interface RequestDelegate {
        void run(TLObject response, TLRPC.TL_error error);
    }

    public static synchronized ConnectionsManager getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new ConnectionsManager());
    }

    /**
     * Answers at once on the calling thread while holding this lock, where the host sends the
     * request asynchronously and returns a request id.
     */
    public synchronized void sendRequest(TLObject request, RequestDelegate delegate, int flags) {
        // A request other than a contacts search or a message is dropped, and its delegate never
        // runs.
        if (request instanceof TLRPC.TL_contacts_search) {
            TLRPC.TL_contacts_search search = (TLRPC.TL_contacts_search) request;
            if (search.q == null || search.q.isEmpty()) {
                TLRPC.TL_error error = new TLRPC.TL_error();
                error.code = 400;
                error.text = "SEARCH_QUERY_EMPTY";
                delegate.run(null, error);
                return;
            }
            String q = search.q.toLowerCase();
            TLRPC.TL_contacts_found found = new TLRPC.TL_contacts_found();
            for (TLRPC.User user : users) {
                if (found.users.size() + found.chats.size() < search.limit && user.username != null && user.username.toLowerCase().startsWith(q)) {
                    found.users.add(user);
                }
            }
            for (TLRPC.Chat chat : chats) {
                if (found.users.size() + found.chats.size() < search.limit && chat.username != null && chat.username.toLowerCase().startsWith(q)) {
                    found.chats.add(chat);
                }
            }
            delegate.run(found, null);
        } else if (request instanceof TLRPC.Message) {
            TLRPC.Message message = (TLRPC.Message) request;
            sentMessages.computeIfAbsent(message.dialog_id, p -> new ArrayList<>()).add(message);
            delegate.run(message, null);
        }
    }
}
