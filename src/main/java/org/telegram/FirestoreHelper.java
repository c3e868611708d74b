/*
 * Keeps in-memory copies of Firestore data about users, devices, allowed versions, filtering
 * companies and user requests, and writes single fields or whole documents back to Firestore. The
 * start...Observing methods attach snapshot listeners whose callbacks overwrite the static maps
 * and then post NotificationCenter events so that observers re-read through the static getters.
 * removeObserver detaches the per-user listeners kept in three registration maps. getUserSettings
 * combines a user's own document with the default settings of the filtering company named in it,
 * and caches merged results in mergedUserSettings, which user and company snapshots clear.
 */
package org.telegram;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.BuildVars;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;

public class FirestoreHelper {

    /**
     * Last received users document per user id; the entry is missing before the first snapshot and
     * after the document is deleted.
     */
    private static final Map<Integer, FirestoreUserSettings> userSettings = new HashMap<>();
    /**
     * Latest versions/allowed document; stays null until a snapshot with an existing document
     * arrives.
     */
    public static FirestoreAllowedVersions allowedVersions;
    /**
     * Listener handles for each user's users/{id} document, keyed by user id, so that
     * removeObserver can detach them.
     */
    private static final Map<Integer, ListenerRegistration> registrations = new HashMap<>();
    /**
     * Handles for the request query filtered on moderatorId, keyed by the observed user id.
     */
    private static final Map<Integer, ListenerRegistration> moderatorRegistrations = new HashMap<>();
    /**
     * Handles for the request query filtered on userId, keyed by the observed user id.
     */
    private static final Map<Integer, ListenerRegistration> userRegistrations = new HashMap<>();
    /**
     * Device documents by device id; entries are only added or replaced, never removed here.
     */
    private static final Map<String, FirestoreDeviceSettings> devices = new HashMap<>();
    /**
     * Request documents by Firestore document id, filled by both request queries in
     * startRequestObserving; entries are overwritten but never dropped.
     */
    private static final Map<String, RequestToken> moderatorRequests = new HashMap<>();

    /**
     * Companies by packageName; the same objects are also indexed by moderator id in the next map.
     */
    private static final Map<String, FirestoreFilteringCompany> filteringCompanies = new HashMap<>();
    private static final Map<Integer, FirestoreFilteringCompany> filteringCompaniesByModeratorId = new HashMap<>();
    /**
     * Becomes true after the first non-null companies snapshot and is never reset.
     */
    private static boolean isFilteringCompaniesLoaded = false;
    /**
     * Cache of merged settings keyed by the pair [user's per-company settings, company defaults];
     * lookups depend on the equals and hashCode of FirestoreUserSettings.
     */
    private static final Map<List<FirestoreUserSettings>, FirestoreUserSettings> mergedUserSettings = new HashMap<>();


    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Removes whichever of the three per-user listeners exist for this id; a null id returns at
     * once. Cached settings and requests are left in place.
     */
    public static void removeObserver(@Nullable Integer userId) {
        if (userId == null) return;

        ListenerRegistration registration = registrations.get(userId);
        if (registration != null) {
            registration.remove();
        }

        registration = moderatorRegistrations.get(userId);
        if (registration != null) registration.remove();

        registration = userRegistrations.get(userId);
        if (registration != null) registration.remove();
    }

    /**
     * Replaces the whole users-ids/{userId} document with just the device id; a failed write is
     * ignored.
     */
    public static void setUserAndDeviceId(int userId, Context ctx) {
        Map<String, Object> user = new HashMap<>();
        user.put("deviceId", DefenseSystemHelper.getDeviceId(ctx));
        getFirestore().collection("users-ids").document(String.valueOf(userId)).set(user)
                .addOnFailureListener(e -> {});
    }

    /**
     * Same as the two-argument form, with no latch to release.
     */
    public static void startUserObserving(@Nullable Integer userId) {
        startUserObserving(userId, null);
    }

    /**
     * Each snapshot replaces or removes the cached settings, drops every merged result because
     * this user's pair may be stale, and notifies both the selected account and global observers.
     * A given latch is counted down on every snapshot that has no error, so a caller waiting on a
     * count of 1 resumes after the first one. Error snapshots return before this and never count
     * down.
     */
    public static void startUserObserving(@Nullable Integer userId, @Nullable CountDownLatch awaitLatch) {
        if (userId == null) return;
        ListenerRegistration registration = getFirestore().collection("users").document(String.valueOf(userId)).addSnapshotListener((value, error) -> {
            if (error != null) {
                return;
            }

            if (value != null && value.exists()) {
                // Update
                userSettings.put(userId, value.toObject(FirestoreUserSettings.class));
            } else {
                // Delete
                userSettings.remove(userId);
            }
            mergedUserSettings.clear();

            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.dialogsBlockChanged);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.dialogsBlockChanged);

            if (awaitLatch != null) {
                try {
                    awaitLatch.countDown();
                } catch (Throwable ignored) {

                }
            }
        });

        // Stored so that removeObserver can detach this listener later.
        registrations.put(userId, registration);
    }

    /**
     * Returns the raw document with no company merge; null when no snapshot is cached.
     */
    public static FirestoreUserSettings getSimpleUserSettings(int userId) {
        return userSettings.get(userId);
    }

    /**
     * Result by case: no cached document gives null. No company package name gives the user's own
     * document. When the company is known, missing per-company settings give the company defaults,
     * and present ones give a cached merge in which the user's values win. When the company is not
     * loaded or not found, the user's own document is returned. Example: a user naming package "x"
     * with no per-company settings gets companies["x"].defaultUserSettings once companies have
     * loaded.
     */
    public static FirestoreUserSettings getUserSettings(@Nullable Integer userId) {
        if (userId == null) return null;
        FirestoreUserSettings settings = userSettings.get(userId);

        if (settings != null) {
            if (settings.getFilteringCompanyPackageName() != null) {
                FirestoreUserSettings usersByCompanySettings = settings.getUserSettingsByCompany();
                FirestoreUserSettings companySettings = FirestoreHelper.getCompanySettings(userId);

                if (usersByCompanySettings == null && companySettings != null) {
                    // if user doesn't have any settings but his company has settings -> use company settings
                    return companySettings;
                } else if (usersByCompanySettings != null && companySettings != null) {
                    // merge userSettings with company settings

                    List<FirestoreUserSettings> key = Arrays.asList(usersByCompanySettings, companySettings);
                    // Reuses the merge for an equal pair, so repeated calls return the same object
                    // until a snapshot clears the cache.
                    FirestoreUserSettings s = mergedUserSettings.get(key);
                    if (s == null) {
                        s = mergeUserSettings(usersByCompanySettings, companySettings);
                        mergedUserSettings.put(key, s);
                    }

                    return s;
                }
                // otherwise use default (user without company)
            }

            return settings;
        } else {
            return null;
        }
    }

    /**
     * Finds the company by the package name in the user's document and returns its defaults; null
     * when the user has no cached document or no company is stored under that name.
     */
    public static FirestoreUserSettings getCompanySettings(int userId) {
        FirestoreUserSettings settings = userSettings.get(userId);

        if (settings != null) {
            FirestoreFilteringCompany filteringCompany = filteringCompanies.get(settings.getFilteringCompanyPackageName());
            if (filteringCompany != null) {
                return filteringCompany.defaultUserSettings;
            }
        }

        return null;
    }

    /**
     * Builds a new object in which s1 wins for single values and list-like values are combined.
     * Channel lists are concatenated s1 first, and duplicates are kept: ["a","b"] plus ["b"] gives
     * ["a","b","b"]. For channel details, s2 overwrites s1 on the same key because it is added
     * last. Fields not set here keep what the no-argument constructor gives them.
     */
    public static FirestoreUserSettings mergeUserSettings(FirestoreUserSettings s1, FirestoreUserSettings s2) {
        FirestoreUserSettings s = new FirestoreUserSettings();

        ArrayList<String> allowChannels = new ArrayList<>();
        if (s1.getAllowChannels() != null) allowChannels.addAll(s1.getAllowChannels());
        if (s2.getAllowChannels() != null) allowChannels.addAll(s2.getAllowChannels());
        s.setAllowChannels(allowChannels);

        Map<String, FirestoreAllowedChannelDetails> allowChannelDetails = new HashMap<>();
        if (s1.getAllowChannelsDetails() != null) allowChannelDetails.putAll(s1.getAllowChannelsDetails());
        if (s2.getAllowChannelsDetails() != null) allowChannelDetails.putAll(s2.getAllowChannelsDetails());
        s.setAllowChannelsDetails(allowChannelDetails);

        // A null girl mode in s1 falls back to s2, which may itself be null.
        if (s1.getGirlMode() != null) {
            s.setGirlMode(s1.getGirlMode());
        } else {
            s.setGirlMode(s2.getGirlMode());
        }

        // When both have limits they are merged field by field, when only one has them that object
        // is used, and when neither has them limits are never set.
        if (s1.getLimits() != null && s2.getLimits() != null) {
            s.setLimits(mergeLimits(s1.getLimits(), s2.getLimits()));
        }
        if (s1.getLimits() != null && s2.getLimits() == null) {
            s.setLimits(s1.getLimits());
        }
        if (s1.getLimits() == null && s2.getLimits() != null) {
            s.setLimits(s2.getLimits());
        }

        return s;
    }

    /**
     * Each field comes from l1 unless it is null, and then from l2. Example: l1.allowBots null and
     * l2.allowBots false gives false, and l1.privateGroupSize 50 with l2 200 gives 50. Fields null
     * in both stay null.
     */
    public static FirestoreLimits mergeLimits(FirestoreLimits l1, FirestoreLimits l2) {
        FirestoreLimits l = new FirestoreLimits();

        if (l1.getAllowAllChannels() != null) l.setAllowAllChannels(l1.getAllowAllChannels());
        else l.setAllowAllChannels(l2.getAllowAllChannels());

        if (l1.getAllowAllPictures() != null) l.setAllowAllPictures(l1.getAllowAllPictures());
        else l.setAllowAllPictures(l2.getAllowAllPictures());

        if (l1.getAllowAllPrivateGroups() != null) l.setAllowAllPrivateGroups(l1.getAllowAllPrivateGroups());
        else l.setAllowAllPrivateGroups(l2.getAllowAllPrivateGroups());

        if (l1.getAllowAllPublicGroups() != null) l.setAllowAllPublicGroups(l1.getAllowAllPublicGroups());
        else l.setAllowAllPublicGroups(l2.getAllowAllPublicGroups());

        if (l1.getAllowAllPublicUsers() != null) l.setAllowAllPublicUsers(l1.getAllowAllPublicUsers());
        else l.setAllowAllPublicUsers(l2.getAllowAllPublicUsers());

        if (l1.getAllowBots() != null) l.setAllowBots(l1.getAllowBots());
        else l.setAllowBots(l2.getAllowBots());

        if (l1.getPrivateGroupSize() != null) l.setPrivateGroupSize(l1.getPrivateGroupSize());
        else l.setPrivateGroupSize(l2.getPrivateGroupSize());

        if (l1.getAllowAllComments() != null) l.setAllowAllComments(l1.getAllowAllComments());
        else l.setAllowAllComments(l2.getAllowAllComments());

        if (l1.getAllowAllPrivateChats() != null) l.setAllowAllPrivateChats(l1.getAllowAllPrivateChats());
        else l.setAllowAllPrivateChats(l2.getAllowAllPrivateChats());

        if (l1.getAllowLinkPreview() != null) l.setAllowLinkPreview(l1.getAllowLinkPreview());
        else l.setAllowLinkPreview(l2.getAllowLinkPreview());

        return l;
    }

    /**
     * Error snapshots are logged as a breadcrumb and skipped. A missing document only logs, so any
     * earlier cached entry for this device stays. Each update posts dtaSystemSettingsUpdated
     * globally.
     */
    public static void startDeviceIdObserving(String deviceId) {
        getFirestore().collection("devices").document(deviceId).addSnapshotListener((value, error) -> {
            if (error != null) {
                DefenseSystemHelper.dropBreadCrumb("startDeviceIdObserving: error: " + error.getLocalizedMessage());
                return;
            }

            if (value != null && value.exists()) {
                // Update
                DefenseSystemHelper.dropBreadCrumb("startDeviceIdObserving: received: " + value.getData());
                devices.put(deviceId, value.toObject(FirestoreDeviceSettings.class));
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.dtaSystemSettingsUpdated);
            } else {
                DefenseSystemHelper.dropBreadCrumb("startDeviceIdObserving: snapshot is null or doesn't exists");
            }
        });
    }

    /**
     * Snapshots with an error or no document are ignored, so the last known value is kept.
     */
    public static void startVersionObserving() {
        getFirestore().collection("versions").document("allowed").addSnapshotListener((value, error) -> {
            if (value != null && value.exists()) {
                allowedVersions = value.toObject(FirestoreAllowedVersions.class);
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.allowedVersionsUpdated);
            }
        });
    }

    /**
     * Each non-null snapshot re-adds every company to both maps. A document that fails to convert
     * is skipped. Entries are never cleared, so a company removed from Firestore stays cached.
     * Afterwards the loaded flag is set, merged settings are dropped, the selected account's
     * company package is re-applied, and that account is notified.
     */
    public static void startFilteringCompaniesObserving(Context ctx) {
        getFirestore().collection("filtering-companies").addSnapshotListener((value, error) -> {
            if (value != null) {
                for (QueryDocumentSnapshot document : value) {
                    try {
                        FirestoreFilteringCompany company = document.toObject(FirestoreFilteringCompany.class);
                        filteringCompanies.put(company.packageName, company);
                        filteringCompaniesByModeratorId.put(company.moderatorId, company);
                    } catch (Exception ignored) {

                    }
                }
                isFilteringCompaniesLoaded = true;
                mergedUserSettings.clear();
                Teleteens.setFilteringCompanyPackage(ctx, UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.dialogsBlockChanged);
            }
        });
    }

    /**
     * Attaches two queries, one for requests this user moderates and one for requests this user
     * made. Both write into the same moderatorRequests map and post moderatorRequestsUpdated to
     * the given account. Snapshots with a null value change nothing.
     */
    public static void startRequestObserving(int userId, int selectedAccount) {
        ListenerRegistration registration = getFirestore().collection("user-requests")
                .whereEqualTo("moderatorId", userId)
                .addSnapshotListener((value, error) -> {
                    if (value != null) {
                        for (QueryDocumentSnapshot document : value) {
                            moderatorRequests.put(document.getId(), document.toObject(RequestToken.class));
                        }

                        NotificationCenter.getInstance(selectedAccount).postNotificationName(NotificationCenter.moderatorRequestsUpdated);
                    }
                });
        // Kept for removeObserver, as is the second handle below.
        moderatorRegistrations.put(userId, registration);


        registration = getFirestore().collection("user-requests")
                .whereEqualTo("userId", userId)
                .addSnapshotListener((value, error) -> {
                    if (value != null) {
                        for (QueryDocumentSnapshot document : value) {
                            moderatorRequests.put(document.getId(), document.toObject(RequestToken.class));
                        }

                        NotificationCenter.getInstance(selectedAccount).postNotificationName(NotificationCenter.moderatorRequestsUpdated);
                    }
                });
        userRegistrations.put(userId, registration);

    }

    /**
     * Null until the device listener has delivered an existing document for this id.
     */
    public static FirestoreDeviceSettings getDeviceSettings(String deviceId) {
        return devices.get(deviceId);
    }

    /**
     * Overwrites the whole devices/{deviceId} document; the write's outcome is not observed.
     */
    public static void setDeviceSettings(String deviceId, String account, String phone, Boolean defenseSystemActivated) {
        FirestoreDeviceSettings settings = new FirestoreDeviceSettings(account, phone, defenseSystemActivated);
        getFirestore().collection("devices").document(deviceId).set(settings);
    }

    /**
     * update changes only the language field and, as Firestore updates do, fails if the user
     * document does not exist.
     */
    public static void setTeleteensBotLanguage(int userId, String language) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("language", language);
        getFirestore().collection("users").document(String.valueOf(userId)).update(updates);
    }

    /**
     * Writes appVersion as a nested map holding this build's version name and code.
     */
    public static void setApplicationVersion(int userId) {
        Map<String, Object> updates = new HashMap<>();
        Map<String, Object> version = new HashMap<>();
        version.put("versionName", BuildVars.BUILD_VERSION_STRING);
        version.put("versionCode", BuildVars.BUILD_VERSION);
        updates.put("appVersion", version);

        getFirestore().collection("users").document(String.valueOf(userId)).update(updates);
    }

    public static RequestToken getRequest(String requestId) {
        return moderatorRequests.get(requestId);
    }

    public static boolean isFilteringCompaniesLoaded() {
        return isFilteringCompaniesLoaded;
    }

    public static FirestoreFilteringCompany getFilteringCompany(String packageName) {
        return filteringCompanies.get(packageName);
    }

    public static FirestoreFilteringCompany getFilteringCompany(int moderatorId) {
        return filteringCompaniesByModeratorId.get(moderatorId);
    }
    /**
     * Only non-null arguments are written, so passing both as null sends nothing. Success or
     * failure is recorded as a breadcrumb.
     */
    public static void updateStatusAndSender(String requestId, RequestToken.Status status, RequestToken.Sender sender) {
        Map<String, Object> updates = new HashMap<>();

        if (status != null) updates.put("status", status);
        if (sender != null) updates.put("sender", sender);

        if (!updates.isEmpty()) {
            Task<Void> task = getFirestore().collection("user-requests").document(requestId).update(updates);
            task.addOnSuccessListener(unused -> {
                RequestsHelper.dropBreadCrumb("status updated for request: " + requestId);
            });
            task.addOnFailureListener(e -> {
                RequestsHelper.dropBreadCrumb("status didn't updated for request, error: " + e.getLocalizedMessage());
            });
        }
    }

    public static void setFilteringCompanyPackage(int userId, String packageName) {
        System.out.println("Company: setFilteringCompanyPackage " + userId);

        Map<String, Object> updates = new HashMap<>();
        updates.put("filteringCompanyPackageName", packageName);
        getFirestore()
                .collection("users")
                .document(String.valueOf(userId)).update(updates);
    }

    /**
     * Replaces the entire filteringCompaniesUserSettings field with the given map rather than
     * merging into it.
     */
    public static void setFilteringCompaniesUserSettings(int userId, Map<String, Object> companySettings) {
        Map<String, Object> map = new HashMap<>();
        map.put("filteringCompaniesUserSettings", companySettings);
        getFirestore().collection("users").document(String.valueOf(userId)).update(map);
    }

    public static void setTimezone(int userId, String timeZone) {
        Map<String, Object> updates = new HashMap<>();
        updates.put("timezone", timeZone);
        getFirestore().collection("users").document(String.valueOf(userId)).update(updates);
    }
}
