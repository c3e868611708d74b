// Stand-in for the messenger host: its build's version.
package org.telegram.messenger;

public class BuildVars {

    public static int BUILD_VERSION = 1;
    public static String BUILD_VERSION_STRING = "1.0";
}
