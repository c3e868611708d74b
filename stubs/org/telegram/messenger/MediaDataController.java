// Stand-in for the messenger host: its markup parser, which parses nothing here.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.telegram.tgnet.TLRPC;

public class MediaDataController {

    private static final Map<Integer, MediaDataController> instances = new HashMap<>();

    public static synchronized MediaDataController getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new MediaDataController());
    }

    public ArrayList<TLRPC.MessageEntity> getEntities(CharSequence[] message, boolean allowStrike) {
        return new ArrayList<>();
    }
}
