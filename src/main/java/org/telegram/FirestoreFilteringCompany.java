/*
 * Describes a filtering company: its name, package name, moderator id and user name, and the user
 * settings applied by default. It is mapped from the remote store. Equality and hashing cover all
 * five fields, including the nested settings object, so FirestoreUserSettings' own equals and
 * hashCode take part.
 */
package org.telegram;

import androidx.annotation.Keep;

@Keep
public class FirestoreFilteringCompany {

    /**
     * The fields are public and also have accessors. Either path reads and writes the same state.
     */
    public String name;
    public String packageName;
    /**
     * A primitive, so an object from the no-argument constructor holds 0 until it is set.
     */
    public int moderatorId;
    public String moderatorUserName;
    /**
     * Compared and hashed through FirestoreUserSettings' own equals and hashCode, so changing
     * those changes this class's equality.
     */
    public FirestoreUserSettings defaultUserSettings;

    public FirestoreFilteringCompany() {
        // for firestore mapping
    }

    public FirestoreFilteringCompany(String name, String packageName, int moderatorId, String moderatorUserName, FirestoreUserSettings defaultUserSettings) {
        this.name = name;
        this.packageName = packageName;
        this.moderatorId = moderatorId;
        this.moderatorUserName = moderatorUserName;
        this.defaultUserSettings = defaultUserSettings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getModeratorId() {
        return moderatorId;
    }

    public void setModeratorId(int moderatorId) {
        this.moderatorId = moderatorId;
    }

    public FirestoreUserSettings getDefaultUserSettings() {
        return defaultUserSettings;
    }

    public void setDefaultUserSettings(FirestoreUserSettings defaultUserSettings) {
        this.defaultUserSettings = defaultUserSettings;
    }

    public String getModeratorUserName() {
        return moderatorUserName;
    }

    public void setModeratorUserName(String moderatorUserName) {
        this.moderatorUserName = moderatorUserName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreFilteringCompany that = (FirestoreFilteringCompany) o;

        // The primitive moderator id is compared first, before the null-safe string checks.
        if (moderatorId != that.moderatorId) {
            return false;
        }

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
            return false;
        }

        if (moderatorUserName != null ? !moderatorUserName.equals(that.moderatorUserName) : that.moderatorUserName != null) {
            return false;
        } else {
            // The nested settings decide the result last. Two null settings objects count as
            // equal.
            return defaultUserSettings != null ? defaultUserSettings.equals(that.defaultUserSettings) : that.defaultUserSettings == null;
        }
    }

    @Override
    public int hashCode() {
        // The field order here must stay in step with equals: a field added to one but not the
        // other breaks the rule that equal objects share a hash.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        // The int is added directly, so moderatorId 0 contributes nothing beyond the
        // multiplication by 31.
        result = 31 * result + moderatorId;
        result = 31 * result + (moderatorUserName != null ? moderatorUserName.hashCode() : 0);
        result = 31 * result + (defaultUserSettings != null ? defaultUserSettings.hashCode() : 0);

        return result;
    }
}
