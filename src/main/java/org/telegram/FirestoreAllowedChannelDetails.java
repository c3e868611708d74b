/*
 * Holds an allowed channel entry with an id and a "un" string, mapped from the remote store. Value
 * equality makes it usable in sets and as a map key.
 */
package org.telegram;

import androidx.annotation.Keep;

@Keep
public class FirestoreAllowedChannelDetails {

    /**
     * Typed as Object, so equality depends on the runtime type: a Long 5 and an Integer 5 are not
     * equal.
     */
    private Object id;
    private String un;

    /**
     * A no-argument constructor is needed so the mapper can build the object and then fill it
     * through its setters.
     */
    public FirestoreAllowedChannelDetails() {
        // for firestore mapping
    }

    public FirestoreAllowedChannelDetails(Object id, String un) {
        this.id = id;
        this.un = un;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FirestoreAllowedChannelDetails that = (FirestoreAllowedChannelDetails) o;

        // Two null ids count as equal. Only when the ids match does the result rest on "un".
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        } else {
            return un != null ? un.equals(that.un) : that.un == null;
        }
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (un != null ? un.hashCode() : 0);
        return result;
    }
}
