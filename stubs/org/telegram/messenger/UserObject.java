// Stand-in for the messenger host: checks on a user.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    /**
     * The service account that carries thread replies.
     */
    public static final int REPLY_USER_ID = 708513;

    public static boolean isUserSelf(TLRPC.User user) {
        return user != null && user.self;
    }

    public static boolean isContact(TLRPC.User user) {
        return user != null && user.contact;
    }

    public static boolean isReplyUser(TLRPC.User user) {
        return user != null && user.id == REPLY_USER_ID;
    }
}
