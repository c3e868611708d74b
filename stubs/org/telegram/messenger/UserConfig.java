// Stand-in for the messenger host: the signed-in user of each account.
package org.telegram.messenger;

import java.util.HashMap;
import java.util.Map;

import org.telegram.tgnet.TLRPC;

public class UserConfig {

    public static int selectedAccount;

    private static final Map<Integer, UserConfig> instances = new HashMap<>();

    private TLRPC.User currentUser;

    public static synchronized UserConfig getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new UserConfig());
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    /**
     * Called by the host's login.
     */
    public void setCurrentUser(TLRPC.User user) {
        currentUser = user;
    }

    public int getClientUserId() {
        return currentUser != null ? currentUser.id : 0;
    }

    /**
     * The selected account's user id, or null when nobody is signed in.
     */
    public static Integer getCurrentUserId() {
        TLRPC.User user = getInstance(selectedAccount).getCurrentUser();
        return user != null ? user.id : null;
    }
}
