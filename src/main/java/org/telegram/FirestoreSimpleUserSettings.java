package org.telegram;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * One company's entry of filteringCompaniesUserSettings, as the settings editor writes it. The
 * field names are those of FirestoreUserSettings, so the entry reads back as one.
 */
@Keep
public class FirestoreSimpleUserSettings {

    private List<String> allowChannels;
    private Map<String, FirestoreAllowedChannelDetails> allowChannelsDetails;
    private FirestoreGirlMode girlMode;
    private FirestoreLimits limits;
    private String notes;

    public FirestoreSimpleUserSettings() {
        // for firestore mapping
    }

    public void setAllowChannels(List<String> allowChannels) {
        this.allowChannels = allowChannels;
    }

    public void setAllowChannelsDetails(Map<String, FirestoreAllowedChannelDetails> allowChannelsDetails) {
        this.allowChannelsDetails = allowChannelsDetails;
    }

    public void setGirlMode(FirestoreGirlMode girlMode) {
        this.girlMode = girlMode;
    }

    public void setLimits(FirestoreLimits limits) {
        this.limits = limits;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
