// Stand-in for the messenger host: checks on a chat.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    /**
     * Broadcast channels and megagroups alike.
     */
    public static boolean isChannel(TLRPC.Chat chat) {
        return chat instanceof TLRPC.TL_channel;
    }
}
