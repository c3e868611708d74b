// Stand-in for the messenger host: its background queues.
package org.telegram.messenger;

public class Utilities {

    public static DispatchQueue searchQueue = new DispatchQueue("searchQueue");
}
