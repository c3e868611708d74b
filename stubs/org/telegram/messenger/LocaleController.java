// Stand-in for the messenger host: its locale state.
package org.telegram.messenger;

public class LocaleController {

    public static boolean isRTL = false;
}
