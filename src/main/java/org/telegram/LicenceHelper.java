/*
 * Reports which package installed the app to the Firestore collection "installers", with one
 * document per device name built from the manufacturer and model. Devices that share a name write
 * to the same document, and set replaces its contents, so the last write wins. An unknown or blank
 * installer is stored as "empty".
 */
package org.telegram;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class LicenceHelper {
    public static void trackInstallerInfo(Context context) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // PackageManager throws IllegalArgumentException for a package it does not know; the empty
        // catch then skips the write.
        try {
            String installer = packageManager.getInstallerPackageName(packageName);
            String deviceName = getDeviceName();
            String installerToWrite = installer == null || installer.isEmpty() ? "empty" : installer;
            FirebaseFirestore firestore = FirestoreHelper.getFirestore();

            Map<String, String> data = new HashMap<>();
            data.put("installer", installerToWrite);
            // The returned task is not observed, so a failed write goes unreported.
            firestore.collection("installers").document(deviceName).set(data);
        } catch (IllegalArgumentException e) {

        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker, comparing case-insensitively: manufacturer "maker" with
        // model "Maker One" gives "Maker One", and model "One" also gives "Maker One".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
