/*
 * Holds a user's id, names, username and bot flag for Gson, written under the short keys "fn",
 * "ln", "un" and "b", with id under its field name. The fields are public and mutable, and equals
 * and hashCode span all five. A token changed after it is put in a hash-based set may therefore no
 * longer be found there.
 */
package org.telegram;

import com.google.gson.annotations.SerializedName;

public class PublicUserToken {
    public String id;
    @SerializedName("fn")
    public String first_name;
    @SerializedName("ln")
    public String last_name;
    @SerializedName("un")
    public String username;
    @SerializedName("b")
    public boolean bot;

    public PublicUserToken(String id, String first_name, String last_name, String username, boolean bot) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.username = username;
        this.bot = bot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PublicUserToken that = (PublicUserToken) o;

        if (bot != that.bot) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (first_name != null ? !first_name.equals(that.first_name) : that.first_name != null) return false;
        if (last_name != null ? !last_name.equals(that.last_name) : that.last_name != null) return false;
        return username != null ? username.equals(that.username) : that.username == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (first_name != null ? first_name.hashCode() : 0);
        result = 31 * result + (last_name != null ? last_name.hashCode() : 0);
        result = 31 * result + (username != null ? username.hashCode() : 0);
        // With every string null, bot true hashes to 1 and bot false to 0.
        result = 31 * result + (bot ? 1 : 0);
        return result;
    }
}
