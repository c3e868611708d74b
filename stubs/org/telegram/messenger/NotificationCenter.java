// Stand-in for the messenger host: notifications from this code to the host's screens.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {

    private static int totalEvents = 1;
    public static final int dialogsBlockChanged = totalEvents++;
    public static final int dtaSystemSettingsUpdated = totalEvents++;
    public static final int allowedVersionsUpdated = totalEvents++;
    public static final int moderatorRequestsUpdated = totalEvents++;

    private static final int GLOBAL = -1;
    private static final Map<Integer, NotificationCenter> instances = new HashMap<>();

    private final int currentAccount;
    private final Map<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private NotificationCenter(int account) {
        currentAccount = account;
    }

    public static synchronized NotificationCenter getInstance(int account) {
        return instances.computeIfAbsent(account, NotificationCenter::new);
    }

    public static NotificationCenter getGlobalInstance() {
        return getInstance(GLOBAL);
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        // An observer added twice is kept twice and gets each notification twice, where the host
        // skips duplicates.
        observers.computeIfAbsent(id, i -> new ArrayList<>()).add(observer);
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> list;
        synchronized (this) {
            list = new ArrayList<>(observers.getOrDefault(id, new ArrayList<>()));
        }
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, currentAccount, args);
        }
    }
}
