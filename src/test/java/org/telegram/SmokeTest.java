package org.telegram;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertNotNull(ApplicationLoader.megagroupDbHelper);
        assertEquals("Approve", TeleteensStrings.get("Moderator.Button.Approve", "en"));
        ApplicationLoader.megagroupDbHelper.addOrReplaceMegagroupParticipantsCount(0, 5, 77);
        assertEquals(77, ApplicationLoader.megagroupDbHelper.getMegagroupParticipantsCount(0, 5));
    }
}
