/*
 * Holds one allowed app version as Firestore maps it, a name and a code. equals and hashCode
 * compare both fields with null-safe checks.
 */
package org.telegram;

import androidx.annotation.Keep;

/**
 * One entry of versions/allowed: an app version's name and code.
 */
@Keep
public class FirestoreVersion {

    private String versionName;
    /**
     * Boxed, so a document without a code reads as null rather than 0.
     */
    private Integer versionCode;

    public FirestoreVersion() {
        // for firestore mapping
    }

    public String getVersionName() {
        return versionName;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreVersion that = (FirestoreVersion) o;

        if (versionName != null ? !versionName.equals(that.versionName) : that.versionName != null) {
            return false;
        } else {
            // Reached only when the names match; a null code equals only another null code.
            return versionCode != null ? versionCode.equals(that.versionCode) : that.versionCode == null;
        }
    }

    @Override
    public int hashCode() {
        int result = versionName != null ? versionName.hashCode() : 0;
        result = 31 * result + (versionCode != null ? versionCode.hashCode() : 0);
        return result;
    }
}
