/*
 * Covers how a child's settings are read from and written to the users collection. FirestoreHelper
 * keeps observed settings for each signed-in account. It falls back to, and merges with, the
 * settings of the filtering company named in the child's document, and it writes per-company edits
 * built by TeleteensPassportHelper. Teleteens decides which installed filtering company to record
 * and whether the signed-in account moderates one. Writes made through TestHost reach the observed
 * copies at once, so assertions follow each write directly until the observer is removed.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.TestHost.*;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = ApplicationLoader.applicationContext;

    /**
     * Registers a bare package with Robolectric's package manager, so code that looks for
     * installed filtering companies can find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void keepsTheChildsSettingsInSyncWithTheDocument() {
        signIn(12000);
        // Before any document exists the settings are null, not an empty object.
        assertNull(FirestoreHelper.getUserSettings(12000));
        settings(12000, Arrays.asList("12001"), limits());
        assertEquals(Arrays.asList("12001"), FirestoreHelper.getUserSettings(12000).getAllowChannels());
        // A partial update to the document shows up in the next read, including through
        // getSimpleUserSettings.
        doc("users", "12000").update(map("allowChannels", Arrays.asList("12002")));
        assertEquals(Arrays.asList("12002"), FirestoreHelper.getSimpleUserSettings(12000).getAllowChannels());
    }

    @Test
    public void deletedDocumentClearsTheSettingsAndRemovedObserverStopsUpdates() {
        signIn(12100);
        settings(12100, Arrays.asList("12101"), limits());
        // Deleting the document clears the observed settings back to null.
        doc("users", "12100").delete();
        assertNull(FirestoreHelper.getUserSettings(12100));
        settings(12100, Arrays.asList("12101"), limits());
        // After removeObserver the settings keep the last value seen, 12101, even though the
        // document is rewritten with 12102.
        FirestoreHelper.removeObserver(12100);
        settings(12100, Arrays.asList("12102"), limits());
        assertEquals(Arrays.asList("12101"), FirestoreHelper.getUserSettings(12100).getAllowChannels());
    }

    @Test
    public void companyDefaultsStandInAndMergeWithTheChildsCompanySettings() {
        // The company document carries channels and limits. Once the child names that company, the
        // child's top-level allowChannels of 12203 is not returned, and the company settings stand
        // in whole, as the equality check shows.
        company("com.filter.defaults", 12200, map("allowChannels", Arrays.asList("12202"),
                "limits", map("allowBots", true, "allowAllChannels", true, "privateGroupSize", 300)));
        signIn(12201);
        doc("users", "12201").set(map("filteringCompanyPackageName", "com.filter.defaults", "allowChannels", Arrays.asList("12203")));
        assertEquals(Arrays.asList("12202"), FirestoreHelper.getUserSettings(12201).getAllowChannels());
        assertEquals(FirestoreHelper.getCompanySettings(12201), FirestoreHelper.getUserSettings(12201));

        // A per-company entry keyed by the package name merges with the company defaults. Its
        // channels come first, giving 12204 then 12202. Its allowBots false overrides the
        // company's true. Limits it leaves out, allowAllChannels and privateGroupSize 300, keep
        // the company values.
        doc("users", "12201").update(map("filteringCompaniesUserSettings", map("com.filter.defaults",
                map("allowChannels", Arrays.asList("12204"), "limits", map("allowBots", false)))));
        FirestoreUserSettings merged = FirestoreHelper.getUserSettings(12201);
        assertEquals(Arrays.asList("12204", "12202"), merged.getAllowChannels());
        assertFalse(merged.getLimits().getAllowBots());
        assertTrue(merged.getLimits().getAllowAllChannels());
        assertEquals(Integer.valueOf(300), merged.getLimits().getPrivateGroupSize());
    }

    @Test
    public void recordsTheInstalledFilteringCompanyAndKnowsItsModerator() {
        // Recording the company stores the installed package that a company document names, and
        // this child is not a moderator.
        company("com.filter.app6", 12300, empty());
        install("com.filter.app6");
        signIn(12301);
        doc("users", "12301").set(empty());
        Teleteens.setFilteringCompanyPackage(context, 12301);
        assertEquals("com.filter.app6", read("users", "12301").get("filteringCompanyPackageName"));
        assertFalse(Teleteens.isCurrentUserModerator());

        // Account 12300 moderates com.filter.app6, so signing in as it makes
        // isCurrentUserModerator true.
        signIn(12300);
        assertTrue(Teleteens.isCurrentUserModerator());
        user(12302, null);
        // For a moderator an ordinary message from a user counts as bad, while a request message
        // does not.
        assertTrue(Teleteens.isMessageBadForModerator(message(1, 12302, 0, "hi"), ctr()));
        assertFalse(Teleteens.isMessageBadForModerator(message(2, 12302, 0, "Teleteens request:{}"), ctr()));
    }

    @Test
    public void companyPackageWaitsForTheCompaniesAndIsNullForModerators() throws Exception {
        company("com.filter.app7", 12400, empty());
        install("com.filter.app7");
        signIn(12401);
        doc("users", "12401").set(map("filteringCompanyPackageName", "com.old"));
        // The loaded flag is cleared by reflection so setFilteringCompanyPackage finds the company
        // list not yet loaded, and it leaves the stored package as it was. Once another company
        // document is written, the field becomes the installed package.
        Field loaded = FirestoreHelper.class.getDeclaredField("isFilteringCompaniesLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        Teleteens.setFilteringCompanyPackage(context, 12401);
        assertEquals("com.old", read("users", "12401").get("filteringCompanyPackageName"));
        company("com.filter.app7b", 12402, empty());
        assertEquals("com.filter.app7", read("users", "12401").get("filteringCompanyPackageName"));

        // For the moderator of the installed company the field is written as an explicit null: the
        // key is present with a null value.
        signIn(12400);
        doc("users", "12400").set(map("filteringCompanyPackageName", "com.old"));
        Teleteens.setFilteringCompanyPackage(context, 12400);
        Map<String, Object> moderator = read("users", "12400");
        assertTrue(moderator.containsKey("filteringCompanyPackageName"));
        assertNull(moderator.get("filteringCompanyPackageName"));
    }

    @Test
    public void settingsEditorWritesTheCompanySettingsBack() {
        company("com.filter.editor", 12500, map("allowChannels", Arrays.asList("12502"), "limits", limits()));
        signIn(12501);
        doc("users", "12501").set(map("filteringCompanyPackageName", "com.filter.editor"));
        // The copy is built from the simple settings with a note, the all-channels item selected
        // and the uncheck flag false, and is then written back as the whole per-company map.
        Map<String, Object> copy = TeleteensPassportHelper.getCopyOfFilteringCompaniesUserSettings(
                FirestoreHelper.getSimpleUserSettings(12501), "note", TeleteensPassportHelper.allChannelsItemId, false);
        FirestoreHelper.setFilteringCompaniesUserSettings(12501, copy);

        // After the merge allowAllChannels reads true and allowBots false, and the company's
        // channel 12502 still comes through; the note is stored as notes in the per-company entry.
        FirestoreUserSettings merged = FirestoreHelper.getUserSettings(12501);
        assertTrue(merged.getLimits().getAllowAllChannels());
        assertFalse(merged.getLimits().getAllowBots());
        assertEquals(Arrays.asList("12502"), merged.getAllowChannels());
        assertEquals("note", ((Map<?, ?>) ((Map<?, ?>) read("users", "12501").get("filteringCompaniesUserSettings")).get("com.filter.editor")).get("notes"));
    }

    @Test
    public void editorStartsAMissingCompanyEntryFromTheChildsOwnSettings() {
        company("com.filter.seed", 12800, empty());
        signIn(12801);
        doc("users", "12801").set(map("filteringCompanyPackageName", "com.filter.seed", "allowChannels", Arrays.asList("12802"),
                "notes", "kept", "limits", limits("allowBots", true)));
        // With no per-company entry yet, the new entry is seeded from the child's top-level
        // channels, notes and limits, and the all-channels item is then turned on. A null note
        // keeps the notes that were already there.
        FirestoreHelper.setFilteringCompaniesUserSettings(12801, TeleteensPassportHelper.getCopyOfFilteringCompaniesUserSettings(
                FirestoreHelper.getSimpleUserSettings(12801), null, TeleteensPassportHelper.allChannelsItemId, false));
        Map<?, ?> entry = (Map<?, ?>) ((Map<?, ?>) read("users", "12801").get("filteringCompaniesUserSettings")).get("com.filter.seed");
        assertEquals(Arrays.asList("12802"), entry.get("allowChannels"));
        assertEquals("kept", entry.get("notes"));
        assertEquals(true, ((Map<?, ?>) entry.get("limits")).get("allowBots"));
        assertEquals(true, ((Map<?, ?>) entry.get("limits")).get("allowAllChannels"));

        // When another company already has an entry, the copy keeps it and adds one for the
        // child's current company.
        doc("users", "12801").set(map("filteringCompanyPackageName", "com.filter.seed", "filteringCompaniesUserSettings", map(
                "com.filter.other", map("allowChannels", Arrays.asList("12803")))));
        Map<String, Object> copy = TeleteensPassportHelper.getCopyOfFilteringCompaniesUserSettings(
                FirestoreHelper.getSimpleUserSettings(12801), "new", TeleteensPassportHelper.allBotsItemId, false);
        assertEquals(new HashSet<>(Arrays.asList("com.filter.seed", "com.filter.other")), copy.keySet());
    }

    @Test
    public void editorInvertsOnlyTheSelectedItemAndUnchecksAnId() {
        // copyLimits changes only the value tied to the item id. For allBotsItemId the fifth
        // constructor argument goes from true to false, and every other value stays the same.
        FirestoreLimits src = new FirestoreLimits(null, true, true, true, true, 50, true, true, true, null);
        assertEquals(new FirestoreLimits(null, true, true, true, false, 50, true, true, true, null),
                TeleteensPassportHelper.copyLimits(src, TeleteensPassportHelper.allBotsItemId));
        assertTrue(TeleteensPassportHelper.copyLimits(src, TeleteensPassportHelper.allChannelsItemId).getAllowAllChannels());

        company("com.filter.uncheck", 12600, map("limits", limits()));
        signIn(12601);
        doc("users", "12601").set(map("filteringCompanyPackageName", "com.filter.uncheck", "filteringCompaniesUserSettings", map(
                "com.filter.uncheck", map("allowChannels", Arrays.asList("12602", "12603"), "notes", "kept"),
                "com.filter.other", map("allowChannels", Arrays.asList("12604")))));
        // Passing a channel id with the uncheck flag set removes that id from the company entry's
        // channels, leaving 12603. The entry's notes and the other company's entry are written
        // back unchanged.
        FirestoreHelper.setFilteringCompaniesUserSettings(12601, TeleteensPassportHelper.getCopyOfFilteringCompaniesUserSettings(
                FirestoreHelper.getSimpleUserSettings(12601), null, 12602, true));
        assertEquals(Arrays.asList("12603"), FirestoreHelper.getUserSettings(12601).getAllowChannels());
        Map<?, ?> written = (Map<?, ?>) read("users", "12601").get("filteringCompaniesUserSettings");
        assertEquals("kept", ((Map<?, ?>) written.get("com.filter.uncheck")).get("notes"));
        assertEquals(Arrays.asList("12604"), ((Map<?, ?>) written.get("com.filter.other")).get("allowChannels"));
    }

    @Test
    public void allowedVersionsAndTheUserDocumentsFields() {
        // Allowed versions match on name and code together: 1.0 is allowed only with code 1.
        doc("versions", "allowed").set(map("versions", Arrays.asList(
                map("versionName", "1.0", "versionCode", 1), map("versionName", "1.1", "versionCode", 2))));
        assertTrue(FirestoreHelper.allowedVersions.contains("1.0", 1));
        assertFalse(FirestoreHelper.allowedVersions.contains("1.0", 2));

        signIn(12700);
        doc("users", "12700").set(empty());
        // The Android id is set so setUserAndDeviceId has a device id to store; it goes to the
        // users-ids collection, not to the user document.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-12700");
        FirestoreHelper.setApplicationVersion(12700);
        FirestoreHelper.setTeleteensBotLanguage(12700, "he");
        FirestoreHelper.setTimezone(12700, "Asia/Jerusalem");
        FirestoreHelper.setFilteringCompanyPackage(12700, "com.filter.fields");
        FirestoreHelper.setUserAndDeviceId(12700, context);
        // The app version is stored as a map whose code reads back as a long, and the four setters
        // together leave exactly these fields in the user document.
        assertEquals(map("appVersion", map("versionName", "1.0", "versionCode", 1L), "language", "he",
                "timezone", "Asia/Jerusalem", "filteringCompanyPackageName", "com.filter.fields"), read("users", "12700"));
        assertEquals(map("deviceId", "device-12700"), read("users-ids", "12700"));
    }
}
