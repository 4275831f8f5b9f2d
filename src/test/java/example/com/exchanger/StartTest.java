/*
 * Covers the app's start: SplashActivity copies the bundled database, waits about two seconds, and
 * opens MainActivity. On a first run, MainActivity shows the introduction view and starts
 * IntroductionActivity. Each started activity is followed from the intent the application records.
 * The network stays off here, so no rate fetch runs during the start.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import example.com.exchanger.Activities.IntroductionActivity;
import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Activities.SplashActivity;
import example.com.exchanger.AnalyticsApplication.ExchangerApplication;
import example.com.exchanger.Utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class StartTest extends AppTest {

    @Test
    public void firstStartCopiesTheDatabaseAndOpensTheMainScreenThenTheIntroduction() throws Exception {
        setNetwork(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash is expected to copy the database to this path at once, and 34 currencies load
        // from it.
        File db = app().getDatabasePath("easy_exchanger.db");
        assertTrue(db.exists());
        assertEquals(34, ((ExchangerApplication) app()).getCurrencyModels().size());
        // Nothing has started at 1900 ms and the splash is finishing by 2100 ms, so its delay lies
        // between the two.
        idle(1900);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        idle(200);
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> main = followNextIntent();
        assertTrue(main.get().findViewById(R.id.introduction_view).isShown());
        ActivityController<IntroductionActivity> introduction = followNextIntent();

        introduction.get().findViewById(R.id.introductionButton).performClick();
        assertTrue(introduction.get().isFinishing());
        // The click finishes the introduction and records tutorial status 1.
        assertEquals(1, Utils.getTutorialStatus(app()));
    }

    @Test
    public void aDatabaseThatCannotBeCopiedStillLeadsToTheMainScreen() throws Exception {
        setNetwork(false);
        // A non-empty directory at the database path makes the copy fail, because no file can be
        // written in its place.
        assertTrue(new File(app().getDatabasePath("easy_exchanger.db"), "in-the-way").mkdirs());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The copy is reported as failed, yet the splash must still move on to the main screen.
        assertFalse(Utils.didCopyDatabaseFromRes(app()));
        idle(2100);
        assertTrue(splash.isFinishing());
        assertTrue(followNextIntent().get() instanceof MainActivity);
    }

    @Test
    public void anUpgradeLeavesTheTablesInPlace() throws Exception {
        assertEquals(0L, (long) withDatabase(helper -> {
            // Upgrades from version 1 to 2; countOf then queries the saved-currency table, so it
            // returns only if the table still exists, and gives 0 because a new database has no
            // saved currencies.
            helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
            return helper.getMyCurrencyDao().countOf();
        }));
    }
}
