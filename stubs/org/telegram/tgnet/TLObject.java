// Stand-in for the messenger host: the base of its network objects.
package org.telegram.tgnet;

public class TLObject {
    public int networkType;
}
