// Stand-in for the messenger host: a message as the chat screen shows it.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public boolean localChannel;
    public boolean isEntityProcessed;
    /**
     * Set by the host on an object it built from a push notification.
     */
    public boolean fcmMessage;

    public MessageObject(int account, TLRPC.Message message, boolean generateLayout) {
        messageOwner = message;
        messageText = message.message;
    }

    /**
     * The message's dialog id, else from its peer: a user's id, or minus a chat's or channel's.
     */
    public long getDialogId() {
        if (messageOwner.dialog_id != 0 || messageOwner.peer_id == null) {
            return messageOwner.dialog_id;
        }
        TLRPC.Peer peer = messageOwner.peer_id;
        if (peer.user_id != 0) {
            return peer.user_id;
        }
        return peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id;
    }

    public boolean isFcmMessage() {
        return fcmMessage;
    }

    /**
     * This stand-in lays out nothing, so there is no layout to reset.
     */
    public void resetLayout() {
    }
}
