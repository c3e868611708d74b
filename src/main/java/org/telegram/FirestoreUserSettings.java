/*
 * Holds a Firestore settings document mapped field by field: allowed ids and their details,
 * limits, a mode, notes, the child's company package name, and nested per-company settings of this
 * same type. getUserSettingsByCompany selects the nested entry named by the package-name field.
 * isAllPrivateChatsAllowed reads a missing limits object or flag as allowing. equals and hashCode
 * both read all seven fields.
 */
package org.telegram;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The child's settings document, users/&lt;id&gt;, and a company's default settings. Field names
 * are the document keys.
 */
@Keep
public class FirestoreUserSettings {

    /**
     * Decimal ids of allowed channels, groups and users.
     */
    private List<String> allowChannels;
    /**
     * FilterTest writes entries with an "id" and an "un" join link. An invite hash passes only
     * when its entry's id is also in allowChannels: HASH_A with 11501 listed passes, and HASH_B
     * with 11502 unlisted is blocked.
     */
    private Map<String, FirestoreAllowedChannelDetails> allowChannelsDetails;
    private FirestoreGirlMode girlMode;
    /**
     * When this is null every flag reads as unset; FilterTest shows that then blocks channels,
     * groups with usernames and users with usernames, while private users pass.
     */
    private FirestoreLimits limits;
    private String notes;
    /**
     * Names the key of filteringCompaniesUserSettings that getUserSettingsByCompany looks up.
     */
    private String filteringCompanyPackageName;
    /**
     * This child's settings under each company, keyed by the company's package name.
     */
    private Map<String, FirestoreUserSettings> filteringCompaniesUserSettings;

    public FirestoreUserSettings() {
        // for firestore mapping
    }

    /**
     * Returns the stored list itself, so changes made through it change these settings.
     */
    public List<String> getAllowChannels() {
        return allowChannels;
    }

    public void setAllowChannels(List<String> allowChannels) {
        this.allowChannels = allowChannels;
    }

    public Map<String, FirestoreAllowedChannelDetails> getAllowChannelsDetails() {
        return allowChannelsDetails;
    }

    public void setAllowChannelsDetails(Map<String, FirestoreAllowedChannelDetails> allowChannelsDetails) {
        this.allowChannelsDetails = allowChannelsDetails;
    }

    public FirestoreGirlMode getGirlMode() {
        return girlMode;
    }

    public void setGirlMode(FirestoreGirlMode girlMode) {
        this.girlMode = girlMode;
    }

    public FirestoreLimits getLimits() {
        return limits;
    }

    public void setLimits(FirestoreLimits limits) {
        this.limits = limits;
    }

    public String getNotes() {
        return notes;
    }

    public String getFilteringCompanyPackageName() {
        return filteringCompanyPackageName;
    }

    /**
     * A copy whose values are FirestoreUserSettings, or null when there are none.
     */
    public Map<String, Object> getFilteringCompaniesUserSettings() {
        // The copy is shallow: adding to or removing from it leaves this object's map unchanged,
        // but the nested settings objects are shared. The value type widens to Object in the
        // process.
        return filteringCompaniesUserSettings != null ? new HashMap<>(filteringCompaniesUserSettings) : null;
    }

    /**
     * The settings under the child's own company, or null when the company or its entry is
     * missing.
     */
    public FirestoreUserSettings getUserSettingsByCompany() {
        // Either field missing returns null before any lookup; a map without an entry for the
        // package also ends in null through get.
        if (filteringCompanyPackageName == null || filteringCompaniesUserSettings == null) {
            return null;
        }
        return filteringCompaniesUserSettings.get(filteringCompanyPackageName);
    }

    /**
     * Private chats stay open unless the limits set allowAllPrivateChats to false.
     */
    public boolean isAllPrivateChatsAllowed() {
        // The null checks run before unboxing, so a missing flag never throws. Worked cases:
        // limits null gives true, flag null gives true, and flag false gives false.
        return limits == null || limits.getAllowAllPrivateChats() == null || limits.getAllowAllPrivateChats();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirestoreUserSettings that = (FirestoreUserSettings) o;

        // A null list equals only a null list, so null and an empty list compare unequal.
        if (allowChannels != null ? !allowChannels.equals(that.allowChannels) : that.allowChannels != null)
            return false;
        if (allowChannelsDetails != null ? !allowChannelsDetails.equals(that.allowChannelsDetails) : that.allowChannelsDetails != null)
            return false;
        if (girlMode != that.girlMode) return false;
        if (limits != null ? !limits.equals(that.limits) : that.limits != null) return false;
        if (notes != null ? !notes.equals(that.notes) : that.notes != null) return false;
        if (filteringCompanyPackageName != null ? !filteringCompanyPackageName.equals(that.filteringCompanyPackageName) : that.filteringCompanyPackageName != null)
            return false;
        return filteringCompaniesUserSettings != null ? filteringCompaniesUserSettings.equals(that.filteringCompaniesUserSettings) : that.filteringCompaniesUserSettings == null;
    }

    @Override
    public int hashCode() {
        // Null fields add 0. With only allowChannels set to a list of hash h, the six later steps
        // each multiply by 31, giving h·31⁶ in wrapping int arithmetic.
        int result = allowChannels != null ? allowChannels.hashCode() : 0;
        result = 31 * result + (allowChannelsDetails != null ? allowChannelsDetails.hashCode() : 0);
        result = 31 * result + (girlMode != null ? girlMode.hashCode() : 0);
        result = 31 * result + (limits != null ? limits.hashCode() : 0);
        result = 31 * result + (notes != null ? notes.hashCode() : 0);
        result = 31 * result + (filteringCompanyPackageName != null ? filteringCompanyPackageName.hashCode() : 0);
        result = 31 * result + (filteringCompaniesUserSettings != null ? filteringCompaniesUserSettings.hashCode() : 0);
        return result;
    }
}
