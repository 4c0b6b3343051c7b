package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jaldevel.ui.dialogs.UserSettings;

/** The rule behind job 4: stored user data the order code can't use counts as a first start. */
public class UserSettingsTest {

    @Test
    void invalidStoredUserDataCountsAsFirstStart() throws Exception {
        AppFixture.useTempHome();
        assertTrue(AppFixture.onEdt(() -> new UserSettings().isFirstStart()), "no User.xml");
        AppFixture.saveUser("12345", "21");
        assertTrue(AppFixture.onEdt(() -> new UserSettings().isFirstStart()), "number too short");
        AppFixture.saveUser("123456", "2a");
        assertTrue(AppFixture.onEdt(() -> new UserSettings().isFirstStart()), "workplace not numeric");
        AppFixture.saveUser("123456", "21");
        assertFalse(AppFixture.onEdt(() -> new UserSettings().isFirstStart()));
    }
}
