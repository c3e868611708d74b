/*
 * Pairs a child id with a nullable verification flag as mapped from the remote store. Equality and
 * hashing use both fields.
 */
package org.telegram;

import androidx.annotation.Keep;

@Keep
public class FirestoreChildInfo {

    private String childId;
    /**
     * A Boolean rather than a boolean, so it has three states: true, false and unknown (null).
     */
    private Boolean isVerified;

    public FirestoreChildInfo() {
        // for firestore mapping
    }

    public FirestoreChildInfo(String childId, Boolean isVerified) {
        this.childId = childId;
        this.isVerified = isVerified;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    /**
     * May return null, so callers must check before unboxing.
     */
    public Boolean getVerified() {
        return isVerified;
    }

    public void setVerified(Boolean verified) {
        isVerified = verified;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreChildInfo that = (FirestoreChildInfo) o;

        // Null fields on both sides count as equal, so two objects with null id and null flag are
        // equal.
        if (childId != null ? !childId.equals(that.childId) : that.childId != null) {
            return false;
        } else {
            return isVerified != null ? isVerified.equals(that.isVerified) : that.isVerified == null;
        }
    }

    @Override
    public int hashCode() {
        int result = childId != null ? childId.hashCode() : 0;
        result = 31 * result + (isVerified != null ? isVerified.hashCode() : 0);
        return result;
    }
}
