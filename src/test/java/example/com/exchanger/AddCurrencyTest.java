/*
 * Drives the add-currency flow across the main and add screens. Pulling the currency list down far
 * enough and releasing starts AddExchangeActivity. Picking a currency there stores it and closes
 * the screen, and the main screen shows it when it comes back. The search, clear and back buttons,
 * and the refusal of an already stored currency, are checked on the add screen. Every test runs
 * offline and starts through AppTest.startApp.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import example.com.exchanger.Activities.AddExchangeActivity;
import example.com.exchanger.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddCurrencyTest extends AppTest {

    /**
     * Builds each adapter row instead of reading the list's children, so it sees every entry,
     * including those scrolled off screen.
     */
    private static List<String> codes(AddExchangeActivity add) {
        ListView list = (ListView) add.findViewById(R.id.currencyListView);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            codes.add(((TextView) row.findViewById(R.id.currencyUnit)).getText().toString());
        }
        return codes;
    }

    @Test
    public void pullingAnEmptyListDownOpensTheAddScreenWherePickedCurrenciesAreStored() throws Exception {
        setNetwork(false);
        MainActivity main = startApp();
        View introduction = main.findViewById(R.id.introduction_view);
        TextView header = (TextView) main.findViewById(R.id.pull_down_plus_text_view_id);

        // Down at y 10, then moves to y 40 and y 300. The introduction follows the finger by 300 -
        // 10 = 290 px, and its text fades as it goes.
        touch(listView(main), MotionEvent.ACTION_DOWN, 100, 10);
        touch(listView(main), MotionEvent.ACTION_MOVE, 100, 40);
        touch(listView(main), MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(main.getString(R.string.release_to_add), header.getText().toString());
        assertEquals(290, introduction.getTranslationY(), 1);
        assertTrue(main.findViewById(R.id.introduction_text).getAlpha() < 1);
        touch(listView(main), MotionEvent.ACTION_UP, 100, 300);
        // Gives the release animation time to run and the add screen's intent time to be started.
        idle(400);

        AddExchangeActivity add = (AddExchangeActivity) followNextIntent().get();
        // With no search text, the add screen lists all 34 currencies.
        assertEquals(34, codes(add).size());
        ListView currencies = (ListView) add.findViewById(R.id.currencyListView);
        shadowOf(currencies).performItemClick(codes(add).indexOf("EUR"));
        assertTrue(add.isFinishing());
        returnToMain();
        // The first currency stored takes the top, input position.
        assertEquals("EUR", top(main));

        // Built directly rather than by another pull, as when the user adds a second currency.
        add = (AddExchangeActivity) Robolectric.buildActivity(AddExchangeActivity.class).setup().get();
        shadowOf((ListView) add.findViewById(R.id.currencyListView)).performItemClick(codes(add).indexOf("GBP"));
        returnToMain();
        // The second currency goes below the input as a row showing amount 0, and with currencies
        // stored the introduction is hidden.
        assertEquals(Arrays.asList("GBP 0"), rows(main));
        assertFalse(introduction.isShown());
    }

    @Test
    public void pullingAListWithRowsPastItsHeaderOpensTheAddScreenAndAShortPullOpensNothing() throws Exception {
        setNetwork(false);
        MainActivity main = startApp("USD", "EUR", "JPY");
        TextView header = (TextView) main.findViewById(R.id.pull_down_plus_text_view_id);

        // A total pull of 90 px ends with "pull to add" still shown, and nothing starts.
        gesture(listView(main), 100, 10, 100, 40, 100, 70, 100, 90, 100, 100, 100, 100);
        assertEquals(main.getString(R.string.pull_to_add), header.getText().toString());
        idle(400);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A pull of 290 px crosses the threshold, so the header reads "release to add" and the add
        // screen starts.
        gesture(listView(main), 100, 10, 100, 40, 100, 70, 100, 150, 100, 250, 100, 300, 100, 300);
        idle(400);
        assertEquals(main.getString(R.string.release_to_add), header.getText().toString());
        assertEquals(AddExchangeActivity.class, followNextIntent().get().getClass());
    }

    @Test
    public void searchFiltersByCodeOrNameAndTheButtonsClearAndClose() throws Exception {
        setNetwork(false);
        startApp();
        AddExchangeActivity add = Robolectric.buildActivity(AddExchangeActivity.class).setup().get();
        EditText search = (EditText) add.findViewById(R.id.searchTextField);
        View clear = add.findViewById(R.id.clearTextButton);
        View notFound = add.findViewById(R.id.notFoundTextView);
        assertFalse(clear.isShown());

        // Matching ignores case.
        search.setText("eUr");
        assertEquals(Arrays.asList("EUR"), codes(add));
        assertTrue(clear.isShown());
        search.setText("DOLLAR");
        // "DOLLAR" matches by name, and the results keep the list's own order.
        assertEquals(Arrays.asList("USD", "AUD", "CAD", "HKD", "SGD", "NZD"), codes(add));
        assertFalse(notFound.isShown());
        search.setText("xyz");
        assertEquals(0, codes(add).size());
        assertTrue(notFound.isShown());

        // A down and an up at the same point make a tap.
        gesture(clear, 5, 5, 5, 5);
        assertEquals("", search.getText().toString());
        assertEquals(34, codes(add).size());
        assertFalse(clear.isShown());

        gesture(add.findViewById(R.id.backButton), 5, 5, 5, 5);
        assertTrue(add.isFinishing());
    }

    @Test
    public void pickingAStoredCurrencyAgainShowsAToastAndKeepsTheScreenOpen() throws Exception {
        setNetwork(false);
        startApp("USD");
        AddExchangeActivity add = Robolectric.buildActivity(AddExchangeActivity.class).setup().get();
        shadowOf((ListView) add.findViewById(R.id.currencyListView)).performItemClick(0);
        // Item 0 of the full list is USD, which is already stored, so a toast names it and the
        // screen stays open.
        assertEquals("USD " + add.getString(R.string.is_existed), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
