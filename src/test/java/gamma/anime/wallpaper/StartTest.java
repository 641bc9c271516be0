package gamma.anime.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import config.AppConfig;
import gamma.anime.wallpaper.show.page.LaunchPage;
import gamma.anime.wallpaper.show.page.TabsPage;

public class StartTest extends AppTestCase {

    @Test
    public void startReadsSettingsFromAServerAndOpensTheMainScreen() throws Exception {
        ActivityController<LaunchPage> launch = Robolectric.buildActivity(LaunchPage.class).setup();
        Intent intent = nextStarted(launch.get());

        assertEquals(TabsPage.class.getName(), intent.getComponent().getClassName());
        assertTrue(launch.get().isFinishing());
        assertEquals(1, AppConfig.settings.appOnline);
        assertEquals("support@example.com", AppConfig.settings.email);
        assertTrue(server.requests.contains("settings/settings.php"));
        assertTrue(context().getDatabasePath("gamma.db").length() > 0);
    }
}
