/*
 * Checks that both screens show the banner and that the user's actions on them send analytics hits
 * in order. The hits are read back from the log entries under Tracker.TAG.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import example.com.exchanger.Activities.AddExchangeActivity;
import example.com.exchanger.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsAndAnalyticsTest extends AppTest {

    private static String banner(Activity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0)).getText().toString();
    }

    private static List<String> hits() {
        List<String> actions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            // Keeps only the text after "action=", up to a comma or closing brace; a message
            // without "action=" is kept whole.
            actions.add(item.msg.replaceAll(".*action=([^,}]*).*", "$1"));
        }
        return actions;
    }

    @Test
    public void bothScreensShowTheBannerAndUserActionsAreTracked() throws Exception {
        setNetwork(false);
        MainActivity main = startApp("USD", "EUR", "JPY");
        assertEquals("Ad", banner(main));
        // A tap on the list, which the main screen tracks as a currency swap.
        gesture(listView(main), 100, 20, 100, 20);

        AddExchangeActivity add = Robolectric.buildActivity(AddExchangeActivity.class).setup().get();
        assertEquals("Ad", banner(add));
        ((TextView) add.findViewById(R.id.searchTextField)).setText("x");
        gesture(add.findViewById(R.id.clearTextButton), 5, 5, 5, 5);
        gesture(add.findViewById(R.id.backButton), 5, 5, 5, 5);

        assertEquals(Arrays.asList("[MainActivity] Swap currency", "[AddEchangerActivity] Clear",
                "[AddEchangerActivity] Back"), hits());
    }
}
