/*
 * Holds the optional content limits of a user or company profile as nullable fields, so a null
 * means the value is unset and can be filled from another profile, as FirestoreHelper.mergeLimits
 * does. The public no-argument constructor and getter/setter pairs give it the shape that
 * Firestore's object mapping fills, and @Keep keeps code shrinking from removing or renaming those
 * members. equals and hashCode compare all ten fields by value and treat null as a value of its
 * own.
 */
package org.telegram;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class FirestoreLimits {

    /**
     * Boolean wrappers rather than primitives, so an absent document field stays null instead of
     * becoming false.
     */
    private Boolean allowAllChannels;
    private Boolean allowAllPrivateGroups;
    private Boolean allowAllPublicGroups;
    private Boolean allowAllPublicUsers;
    private Boolean allowBots;

    /**
     * The only numeric limit; it is nullable like the rest and merged the same way.
     */
    private Integer privateGroupSize;

    private Boolean allowAllPictures;
    private Boolean allowAllComments;

    private Boolean allowAllPrivateChats;
    private Boolean allowLinkPreview;

    /**
     * Leaves every field null, meaning no limit is set.
     */
    public FirestoreLimits() { }

    /**
     * Arguments are assigned by position in the order shown; the sixth is the Integer group size,
     * and the rest are Boolean flags in a different order from the getters below.
     */
    public FirestoreLimits(Boolean allowAllChannels, Boolean allowAllPrivateGroups, Boolean allowAllPublicGroups, Boolean allowAllPublicUsers, Boolean allowBots, Integer privateGroupSize, Boolean allowAllPictures, Boolean allowAllComments, Boolean allowAllPrivateChats, Boolean allowLinkPreview) {
        this.allowAllChannels = allowAllChannels;
        this.allowAllPrivateGroups = allowAllPrivateGroups;
        this.allowAllPublicGroups = allowAllPublicGroups;
        this.allowAllPublicUsers = allowAllPublicUsers;
        this.allowBots = allowBots;
        this.privateGroupSize = privateGroupSize;
        this.allowAllPictures = allowAllPictures;
        this.allowAllComments = allowAllComments;
        this.allowAllPrivateChats = allowAllPrivateChats;
        this.allowLinkPreview = allowLinkPreview;
    }

    public Boolean getAllowAllChannels() {
        return allowAllChannels;
    }

    public void setAllowAllChannels(Boolean allowAllChannels) {
        this.allowAllChannels = allowAllChannels;
    }

    public Boolean getAllowAllPrivateGroups() {
        return allowAllPrivateGroups;
    }

    public void setAllowAllPrivateGroups(Boolean allowAllPrivateGroups) {
        this.allowAllPrivateGroups = allowAllPrivateGroups;
    }

    public Boolean getAllowAllPublicGroups() {
        return allowAllPublicGroups;
    }

    public void setAllowAllPublicGroups(Boolean allowAllPublicGroups) {
        this.allowAllPublicGroups = allowAllPublicGroups;
    }

    public Boolean getAllowAllPublicUsers() {
        return allowAllPublicUsers;
    }

    public void setAllowAllPublicUsers(Boolean allowAllPublicUsers) {
        this.allowAllPublicUsers = allowAllPublicUsers;
    }

    public Boolean getAllowBots() {
        return allowBots;
    }

    public void setAllowBots(Boolean allowBots) {
        this.allowBots = allowBots;
    }

    public Integer getPrivateGroupSize() {
        return privateGroupSize;
    }

    public void setPrivateGroupSize(Integer privateGroupSize) {
        this.privateGroupSize = privateGroupSize;
    }

    public Boolean getAllowAllPictures() {
        return allowAllPictures;
    }

    public void setAllowAllPictures(Boolean allowAllPictures) {
        this.allowAllPictures = allowAllPictures;
    }

    public Boolean getAllowAllComments() {
        return allowAllComments;
    }

    public void setAllowAllComments(Boolean allowAllComments) {
        this.allowAllComments = allowAllComments;
    }

    public Boolean getAllowAllPrivateChats() {
        return allowAllPrivateChats;
    }

    public void setAllowAllPrivateChats(Boolean allowAllPrivateChats) {
        this.allowAllPrivateChats = allowAllPrivateChats;
    }

    public Boolean getAllowLinkPreview() {
        return allowLinkPreview;
    }

    public void setAllowLinkPreview(Boolean allowLinkPreview) {
        this.allowLinkPreview = allowLinkPreview;
    }

    /**
     * Objects of different classes, subclasses included, are never equal. Each field is compared
     * null-safely: two nulls match, but null and false do not, so an unset limit differs from an
     * explicit false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        FirestoreLimits that = (FirestoreLimits) obj;

        if (allowAllChannels != null ? !allowAllChannels.equals(that.allowAllChannels) : that.allowAllChannels != null)
            return false;
        if (allowAllPrivateGroups != null ? !allowAllPrivateGroups.equals(that.allowAllPrivateGroups) : that.allowAllPrivateGroups != null)
            return false;
        if (allowAllPublicGroups != null ? !allowAllPublicGroups.equals(that.allowAllPublicGroups) : that.allowAllPublicGroups != null)
            return false;
        if (allowAllPublicUsers != null ? !allowAllPublicUsers.equals(that.allowAllPublicUsers) : that.allowAllPublicUsers != null)
            return false;
        if (allowBots != null ? !allowBots.equals(that.allowBots) : that.allowBots != null)
            return false;
        if (privateGroupSize != null ? !privateGroupSize.equals(that.privateGroupSize) : that.privateGroupSize != null)
            return false;
        if (allowAllPictures != null ? !allowAllPictures.equals(that.allowAllPictures) : that.allowAllPictures != null)
            return false;
        if (allowAllComments != null ? !allowAllComments.equals(that.allowAllComments) : that.allowAllComments != null)
            return false;
        if (allowAllPrivateChats != null ? !allowAllPrivateChats.equals(that.allowAllPrivateChats) : that.allowAllPrivateChats != null)
            return false;
        return allowLinkPreview != null ? allowLinkPreview.equals(that.allowLinkPreview) : that.allowLinkPreview == null;
    }

    /**
     * Combines the same ten fields in declaration order with the usual multiplier of 31, and a
     * null field adds 0. Objects that equals treats as equal therefore hash alike, and an object
     * with every field null hashes to 0.
     */
    @Override
    public int hashCode() {
        int result = allowAllChannels != null ? allowAllChannels.hashCode() : 0;
        result = 31 * result + (allowAllPrivateGroups != null ? allowAllPrivateGroups.hashCode() : 0);
        result = 31 * result + (allowAllPublicGroups != null ? allowAllPublicGroups.hashCode() : 0);
        result = 31 * result + (allowAllPublicUsers != null ? allowAllPublicUsers.hashCode() : 0);
        result = 31 * result + (allowBots != null ? allowBots.hashCode() : 0);
        result = 31 * result + (privateGroupSize != null ? privateGroupSize.hashCode() : 0);
        result = 31 * result + (allowAllPictures != null ? allowAllPictures.hashCode() : 0);
        result = 31 * result + (allowAllComments != null ? allowAllComments.hashCode() : 0);
        result = 31 * result + (allowAllPrivateChats != null ? allowAllPrivateChats.hashCode() : 0);
        result = 31 * result + (allowLinkPreview != null ? allowLinkPreview.hashCode() : 0);
        return result;
    }
}
