/*
 * Builds edited copies of a user's filtering settings in which one toggle is flipped or one
 * allowed channel is removed. Toggle item ids come from a static counter, and copyLimits copies
 * every limit and inverts the one matching the selected id. copySettings copies the allowed
 * channel list, channel details, girl mode, limits and notes into a FirestoreSimpleUserSettings.
 * getCopyOfFilteringCompaniesUserSettings applies copySettings to the entry for the current
 * filtering company package and passes the other companies' entries through.
 */
package org.telegram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeleteensPassportHelper {
    /**
     * The counter starts at 1 and the constants below take it in declaration order, so
     * allChannelsItemId is 1, allBotsItemId 2, up to notesItemId at 8; itemId must stay declared
     * first for this to hold.
     */
    private static int itemId = 1;
    public static final int allChannelsItemId = itemId++;
    public static final int allBotsItemId = itemId++;
    public static final int allPublicGroupsItemId = itemId++;
    public static final int allHugePrivateGroupsItemId = itemId++;
    public static final int allPublicUsersItemId = itemId++;
    public static final int allCommentsItemId = itemId++;
    public static final int profilePicturesItemId = itemId++;
    public static final int notesItemId = itemId++;

    public static Boolean getInverted(Boolean original) {
        // A null flag counts as false, so its inverse is true; true gives false and false gives
        // true.
        return original == null || !original;
    }

    public static FirestoreLimits copyLimits(FirestoreLimits src, int selectedItemId) {
        FirestoreLimits limits = new FirestoreLimits();
        limits.setAllowAllChannels(src.getAllowAllChannels());
        limits.setAllowBots(src.getAllowBots());
        limits.setAllowAllPublicGroups(src.getAllowAllPublicGroups());
        limits.setAllowAllPrivateGroups(src.getAllowAllPrivateGroups());
        limits.setPrivateGroupSize(src.getPrivateGroupSize());
        limits.setAllowAllPublicUsers(src.getAllowAllPublicUsers());

        limits.setAllowAllComments(src.getAllowAllComments());
        limits.setAllowAllPictures(src.getAllowAllPictures());
        limits.setAllowAllPrivateChats(src.getAllowAllPrivateChats());

        // At most one flag is inverted; an id matching no branch, such as notesItemId, returns an
        // unchanged copy. Private group size and private chats are never inverted here.
        if (selectedItemId == allChannelsItemId) {
            limits.setAllowAllChannels(getInverted(src.getAllowAllChannels()));
        } else if (selectedItemId == allBotsItemId) {
            limits.setAllowBots(getInverted(src.getAllowBots()));
        } else if (selectedItemId == allPublicGroupsItemId) {
            limits.setAllowAllPublicGroups(getInverted(src.getAllowAllPublicGroups()));
        } else if (selectedItemId == allHugePrivateGroupsItemId) {
            limits.setAllowAllPrivateGroups(getInverted(src.getAllowAllPrivateGroups()));
        } else if (selectedItemId == allPublicUsersItemId) {
            limits.setAllowAllPublicUsers(getInverted(src.getAllowAllPublicUsers()));
        } else if (selectedItemId == allCommentsItemId) {
            limits.setAllowAllComments(getInverted(src.getAllowAllComments()));
        } else if (selectedItemId == profilePicturesItemId) {
            limits.setAllowAllPictures(getInverted(src.getAllowAllPictures()));
        }
        return limits;
    }

    public static FirestoreSimpleUserSettings copySettings(FirestoreUserSettings src,
                                                           String notes, int selectedItemId,
                                                           boolean isUncheckFromUnblockAll) {
        List<String> srcAllowChannels = src.getAllowChannels();
        Map<String, FirestoreAllowedChannelDetails> allowChannelsDetails = src.getAllowChannelsDetails();

        FirestoreSimpleUserSettings settings = new FirestoreSimpleUserSettings();

        // In this mode selectedItemId is a channel id, and every entry equal to its string form is
        // dropped; e.g. 12345 removes all "12345" entries. The same id is still passed to
        // copyLimits below.
        if (isUncheckFromUnblockAll) {
            if (srcAllowChannels == null || srcAllowChannels.isEmpty()) {
                settings.setAllowChannels(new ArrayList<>());
            } else {
                String unblockChannelId = String.valueOf(selectedItemId);
                List<String> newAllowChannels = new ArrayList<>();
                for (String channel : srcAllowChannels) {
                    if (!channel.equals(unblockChannelId)) {
                        newAllowChannels.add(channel);
                    }
                }
                settings.setAllowChannels(newAllowChannels);
            }
        } else {
            if (srcAllowChannels == null || srcAllowChannels.isEmpty()) {
                settings.setAllowChannels(new ArrayList<>());
            } else {
                // New list and map copies keep later edits to settings from changing src's
                // containers; the channel details values themselves are shared.
                settings.setAllowChannels(new ArrayList<>(srcAllowChannels));
            }
        }

        if (allowChannelsDetails == null || allowChannelsDetails.isEmpty()) {
            settings.setAllowChannelsDetails(new HashMap<>());
        } else {
            settings.setAllowChannelsDetails(new HashMap<>(allowChannelsDetails));
        }

        settings.setGirlMode(src.getGirlMode());

        FirestoreLimits srcLimits = src.getLimits();
        // A missing limits object is replaced by a fresh FirestoreLimits so copyLimits has
        // something to read.
        if (srcLimits == null) {
            srcLimits = new FirestoreLimits();
        }

        settings.setLimits(copyLimits(srcLimits, selectedItemId));

        // null notes keep the existing ones
        if (notes != null) {
            settings.setNotes(notes);
        } else {
            settings.setNotes(src.getNotes());
        }

        return settings;
    }

    public static Map<String, Object> getCopyOfFilteringCompaniesUserSettings(
            FirestoreUserSettings src, String notes, int selectedItemId,
            boolean isUncheckFromUnblockAll) {
        Map<String, Object> output = new HashMap<>();

        String packageNameFC = src.getFilteringCompanyPackageName();

        // Without per-company settings, the output has a single entry built from the top-level
        // settings.
        if (src.getFilteringCompaniesUserSettings() == null || src.getFilteringCompaniesUserSettings().isEmpty()) {
            FirestoreSimpleUserSettings filteringCompanyUserSettings =
                    copySettings(src, notes, selectedItemId, isUncheckFromUnblockAll);
            output.put(packageNameFC, filteringCompanyUserSettings);
        } else {
            for (Map.Entry<String, Object> entry : src.getFilteringCompaniesUserSettings().entrySet()) {
                String filteringCompanyPackage = entry.getKey();

                if (filteringCompanyPackage.equals(packageNameFC)) {
                    // The current company's entry is rebuilt from its own settings; the cast
                    // throws ClassCastException if the stored value is not a
                    // FirestoreUserSettings. Other entries keep the same objects.
                    FirestoreUserSettings filteringCompanyUserSettings = (FirestoreUserSettings) entry.getValue();
                    output.put(filteringCompanyPackage,
                            copySettings(filteringCompanyUserSettings, notes, selectedItemId, isUncheckFromUnblockAll));
                } else {
                    output.put(filteringCompanyPackage, entry.getValue());
                }
            }
            // If the current package had no entry, one is added from the top-level settings.
            if (!output.containsKey(packageNameFC)) {
                output.put(packageNameFC, copySettings(src, notes, selectedItemId, isUncheckFromUnblockAll));
            }
        }

        return output;
    }

}
