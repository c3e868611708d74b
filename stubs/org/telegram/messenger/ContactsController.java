// Stand-in for the messenger host: the device phone book as the host reads it.
package org.telegram.messenger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsController {

    private static final Map<Integer, ContactsController> instances = new HashMap<>();

    /**
     * The phone book's numbers, filled by the host.
     */
    public ConcurrentHashMap<String, Contact> contactsBookSPhones = new ConcurrentHashMap<>();

    public static class Contact {
    }

    public static synchronized ContactsController getInstance(int account) {
        return instances.computeIfAbsent(account, a -> new ContactsController());
    }
}
