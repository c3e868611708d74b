/*
 * Holds a public group's id, title, username and channel flag for Gson, using the short keys "t",
 * "un" and "ch" and the field name for id. equals and hashCode cover all four fields, treating
 * nulls as values, so two tokens that differ only in the flag are unequal.
 */
package org.telegram;

import com.google.gson.annotations.SerializedName;

public class PublicGroupToken {
    /**
     * There are no accessors, so these fields are read only by equals, hashCode and Gson.
     */
    private String id;
    @SerializedName("t")
    private String title;
    @SerializedName("un")
    private String username;
    @SerializedName("ch")
    private boolean channel;

    public PublicGroupToken(String id, String title, String username, boolean channel) {
        this.id = id;
        this.title = title;
        this.username = username;
        this.channel = channel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublicGroupToken that = (PublicGroupToken) o;

        if (channel != that.channel) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return username != null ? username.equals(that.username) : that.username == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        // The flag adds 1 or 0 as the last term: all fields null with channel true hashes to 1.
        result = 31 * result + (channel ? 1 : 0);
        return result;
    }
}
