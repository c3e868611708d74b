/*
 * Wraps the list of versions allowed to run, as mapped from the remote store. contains checks one
 * build against that list.
 */
package org.telegram;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FirestoreAllowedVersions {

    private List<FirestoreVersion> versions;

    public FirestoreAllowedVersions() {
        // for firestore mapping
    }

    public FirestoreAllowedVersions(List<FirestoreVersion> versions) {
        this.versions = versions;
    }

    public List<FirestoreVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<FirestoreVersion> versions) {
        this.versions = versions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreAllowedVersions that = (FirestoreAllowedVersions) o;

        // Delegates to List.equals, so the same versions in a different order are not equal.
        return versions != null ? versions.equals(that.versions) : that.versions == null;
    }

    @Override
    public int hashCode() {
        int result = versions != null ? versions.hashCode() : 0;
        return result;
    }

    /**
     * A null or empty list allows nothing. Entries with a null name or code are skipped. For
     * example, an entry ("1.2", 34) matches contains("1.2", 34) but not contains("1.2", 35).
     */
    public boolean contains(String versionName, int versionCode) {

        if (versions != null && !versions.isEmpty()) {
            for (FirestoreVersion version : versions) {
                if (version.getVersionName() != null && version.getVersionCode() != null && version.getVersionName().equals(versionName)
                        && version.getVersionCode().equals(versionCode)) {
                    return true;
                }
            }
        }
        return false;
    }
}
