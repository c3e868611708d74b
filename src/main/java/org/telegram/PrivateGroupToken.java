/*
 * Holds a group id and title for Gson, which writes the title under key "t" and the id under its
 * field name. equals and hashCode compare both fields and treat null as an ordinary value.
 */
package org.telegram;

import com.google.gson.annotations.SerializedName;

public class PrivateGroupToken {
    /**
     * Private with no accessor; only equals, hashCode and Gson's reflection read it.
     */
    private String id;
    @SerializedName("t")
    public String title;

    public PrivateGroupToken(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrivateGroupToken that = (PrivateGroupToken) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        // Two tokens with null id and title both hash to 0 and are equal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
