/*
 * Drives the row gestures of the main screen's ECListView with raw touch events: a tap swaps a row
 * with the top currency, a long press drags it, and a left swipe deletes it. Each test starts with
 * USD on top, EUR, JPY and GBP below and 100 typed, and the network off so no fetch changes the
 * rates. After each gesture the test checks the shown rows, the stored order in the database and
 * the rows a newly built MainActivity loads, which shows whether the new order was saved. The rows
 * list the stored currencies after the first in reverse, so stored USD, EUR, JPY, GBP shows GBP,
 * JPY, EUR.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Custom.PullDownView.ECListView;
import example.com.exchanger.model.MyCurrencyModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RowActionsTest extends AppTest {
    private MainActivity main;
    private ECListView list;

    @Before
    public void openApp() throws Exception {
        setNetwork(false);
        main = startApp("USD", "EUR", "JPY", "GBP");
        list = (ECListView) main.findViewById(R.id.ECListView);
        // Typing 100 gives GBP 79, JPY 15,050 and EUR 92 from the rates 0.79, 150.5 and 0.92.
        type(main, "1", "0", "0");
    }

    /**
     * Codes come in the order queryForAll returns the saved currencies; the tests treat that as
     * the stored order, with the top currency first.
     */
    private static List<String> stored() throws Exception {
        List<String> codes = new ArrayList<>();
        for (MyCurrencyModel model : withDatabase(helper -> helper.getMyCurrencyDao().queryForAll())) {
            codes.add(model.getCurrency().getCurrencyId());
        }
        return codes;
    }

    private static List<String> afterRestart() {
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        return rows(next);
    }

    @Test
    public void tappingARowSwapsItWithTheTop() throws Exception {
        assertEquals(Arrays.asList("GBP 79", "JPY 15,050", "EUR 92"), rows(main));
        // A touch that moves past the slop is no tap.
        gesture(list.listView, 100, 20, 140, 20, 140, 20);
        assertEquals("USD", top(main));

        // A tap on the first row, at y 20, makes GBP the top currency.
        gesture(list.listView, 100, 20, 100, 20);
        assertEquals("GBP", top(main));
        // With 100 GBP on top: 100 / 0.79 = 126.58 USD, 100 × 150.5 / 0.79 = 19,050.63 JPY and 92
        // / 0.79 = 116.46 EUR.
        assertEquals(Arrays.asList("USD 126.58", "JPY 19,050.63", "EUR 116.46"), rows(main));
        // The swap trades only the stored places of GBP and USD; EUR and JPY keep theirs.
        assertEquals(Arrays.asList("GBP", "EUR", "JPY", "USD"), stored());
        assertEquals(rows(main), afterRestart());

        // A tap that wobbles a little, away from where the last touch moved, does not swipe.
        touch(list.listView, MotionEvent.ACTION_DOWN, 300, 20);
        touch(list.listView, MotionEvent.ACTION_MOVE, 296, 20);
        touch(list.listView, MotionEvent.ACTION_MOVE, 294, 20);
        // Moves of 4 and 2 px, 6 px in all, leave the row untranslated.
        assertEquals(0, list.listView.getChildAt(0).getTranslationX(), 0);
        touch(list.listView, MotionEvent.ACTION_UP, 294, 20);
        // The wobbly touch still counts as a tap on the first row, now USD, so USD goes back to
        // the top.
        assertEquals("USD", top(main));
    }

    @Test
    public void aLongPressDragsARowToWhereItIsDropped() throws Exception {
        touch(list.listView, MotionEvent.ACTION_DOWN, 100, 20);
        // Holding for 1000 ms before any move makes the touch a long press.
        idle(1000);
        // Moves from y 30 to 110 in 10 px steps carry the first row, GBP, down past the other two.
        for (int y = 30; y <= 110; y += 10) {
            touch(list.listView, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(list.listView, MotionEvent.ACTION_UP, 100, 110);
        idle(1000);
        assertEquals(Arrays.asList("JPY 15,050", "EUR 92", "GBP 79"), rows(main));
        // GBP moves from last to second in stored order, the place just after the top.
        assertEquals(Arrays.asList("USD", "GBP", "EUR", "JPY"), stored());
        assertEquals(rows(main), afterRestart());
    }

    @Test
    public void droppingUpOrDownRotatesTheCurrenciesBetween() throws Exception {
        // Dropping row 2 at 0 moves EUR to the front and shifts GBP and JPY down one; dropping row
        // 0 at 2 undoes it.
        list.drop(2, 0);
        assertEquals(Arrays.asList("EUR 92", "GBP 79", "JPY 15,050"), rows(main));
        list.drop(0, 2);
        assertEquals(Arrays.asList("GBP 79", "JPY 15,050", "EUR 92"), rows(main));
        // A drop on its own index changes nothing, so the stored order is the starting one again.
        list.drop(1, 1);
        assertEquals(Arrays.asList("USD", "EUR", "JPY", "GBP"), stored());
    }

    /**
     * Presses at x 300, then moves left in 20 px steps down to x to, letting the main thread run
     * pause ms after each move so the drag can be slow.
     */
    private void dragLeft(int y, int to, int pause) {
        touch(list.listView, MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= to; x -= 20) {
            touch(list.listView, MotionEvent.ACTION_MOVE, x, y);
            idle(pause);
        }
    }

    /**
     * Lifts where the drag ended, then idles 1000 ms before the caller checks the result.
     */
    private void swipeLeft(int y, int to, int pause) {
        dragLeft(y, to, pause);
        touch(list.listView, MotionEvent.ACTION_UP, to, y);
        idle(1000);
    }

    @Test
    public void swipingARowLeftRemovesItAndTheIntroductionShowsWhenNoneAreLeft() throws Exception {
        // Ten moves of 20 px, with no pause, carry the first row 200 px left, and that row, GBP,
        // is removed.
        swipeLeft(20, 100, 0);
        assertEquals(Arrays.asList("JPY 15,050", "EUR 92"), rows(main));
        assertEquals(Arrays.asList("USD", "EUR", "JPY"), stored());
        swipeLeft(20, 100, 0);
        swipeLeft(20, 100, 0);
        // Three swipes remove every row; only the top currency, USD, stays stored, and the
        // introduction is shown.
        assertEquals(Arrays.asList("USD"), stored());
        assertTrue(main.findViewById(R.id.introduction_view).isShown());
    }

    @Test
    public void aSlowSwipeShortOfHalfTheRowPutsItBack() throws Exception {
        // Six moves of 20 px, 300 ms apart, take the second row only 120 px left, and slowly, so
        // it is expected to come back.
        swipeLeft(63, 180, 300);
        assertEquals(0, list.listView.getChildAt(1).getTranslationX(), 0);
        assertEquals(Arrays.asList("GBP 79", "JPY 15,050", "EUR 92"), rows(main));
        assertFalse(main.findViewById(R.id.swipe_view_trash_image_view_id).isShown());

        // Flicked back to the right, a row dragged left returns as well.
        dragLeft(63, 180, 300);
        // Moves to 240, 300 and 360 with no pause make a quick flick to the right from x 180.
        for (int x = 240; x <= 360; x += 60) {
            touch(list.listView, MotionEvent.ACTION_MOVE, x, 63);
        }
        touch(list.listView, MotionEvent.ACTION_UP, 360, 63);
        idle(1000);
        assertEquals(Arrays.asList("GBP 79", "JPY 15,050", "EUR 92"), rows(main));
    }

    @Test
    public void rowsDeletedOutsideTheScreenAreGoneWhenItResumes() throws Exception {
        // Deletes every saved currency, including the top one, outside the activity.
        withDatabase(helper -> helper.getMyCurrencyDao().deleteBuilder().delete());
        returnToMain();
        assertEquals(Arrays.asList(), rows(main));
        assertTrue(main.findViewById(R.id.introduction_view).isShown());
    }

    @Test
    public void swipingARowOfAScrolledListRemovesThatRow() throws Exception {
        // Four more codes make eight stored, enough rows for the list to scroll.
        store("CHF", "CAD", "AUD", "CNY");
        afterRestart();
        returnToMain();
        ListView rows = list.listView;
        // After scrolling to position 4, child 0 is the first visible row, not the adapter's
        // first.
        rows.setSelection(4);
        idle(100);
        // Reads the code of the row under y 20 before the swipe, because the swipe is expected to
        // remove that row and not the adapter's first.
        String swiped = ((TextView) rows.getChildAt(0).findViewById(R.id.currencyUnit)).getText().toString();
        swipeLeft(20, 100, 0);
        assertFalse(stored().contains(swiped));
        // Only that one of the eight codes is gone.
        assertEquals(7, stored().size());
    }
}
