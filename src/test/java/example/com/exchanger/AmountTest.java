/*
 * Exercises the amount input on the main screen with USD on top and JPY and EUR rows. It covers
 * typing on the keypad, deleting, the input cap, text shrinking, grouping, swiping characters away
 * and back, and dragging the keypad out of the way. Each test starts offline with the same three
 * currencies, so the converted rows always use the same stored rates.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Custom.AnimateTextView;
import example.com.exchanger.Custom.PriceTextView;
import example.com.exchanger.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmountTest extends AppTest {
    private MainActivity main;

    @Before
    public void openApp() throws Exception {
        setNetwork(false);
        // The rows list JPY above EUR.
        main = startApp("USD", "EUR", "JPY");
    }

    @Test
    public void typedAmountIsGroupedConvertedIntoEveryRowAndKeptForTheNextStart() {
        type(main, "1", "2", "3", "4", ".", "5");
        assertEquals("1,234.5", amount(main));
        // The rows imply 150.5 JPY and 0.92 EUR per USD: 1,234.5 × 150.5 = 185,792.25 and 1,234.5
        // × 0.92 = 1,135.74.
        assertEquals(Arrays.asList("JPY 185,792.25", "EUR 1,135.74"), rows(main));

        // Three deletes take "1234.5" back to "123"; 123 × 150.5 = 18,511.5, shown with two
        // decimals.
        type(main, "<<", "<<", "<<");
        assertEquals(Arrays.asList("JPY 18,511.50", "EUR 113.16"), rows(main));

        // A freshly built main screen shows the same amount, so the amount is kept between starts.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("123", amount(next));
        assertEquals(Arrays.asList("JPY 18,511.50", "EUR 113.16"), rows(next));
    }

    @Test
    public void keypadRules() {
        // Leading zeros are dropped: "0", "0", "7" give "7".
        type(main, "0", "0", "7");
        assertEquals("7", amount(main));
        // Deleting "7" leaves "0", and the second point is ignored, so the keys give "0.50", which
        // converts as 0.5.
        type(main, "<<", ".", "5", ".", "0");
        assertEquals("0.50", amount(main));
        assertEquals(Arrays.asList("JPY 75.25", "EUR 0.46"), rows(main));

        // The deleted character fades out in a view of its own, which leaves when it ends.
        final List<String> faded = new ArrayList<>();
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.layout);
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                faded.add(((AnimateTextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        type(main, "<<");
        assertEquals("0.5", amount(main));
        // Only the deleted "0" was added to the layout, as an AnimateTextView.
        assertEquals(Arrays.asList("0"), faded);
        idle(1000);
        // After the fade the extra view has been removed, leaving the layout's three children.
        assertEquals(3, layout.getChildCount());

        // Deleting past the last character leaves "0", and every row shows 0 with no decimals.
        type(main, "<<", "<<", "<<", "<<");
        assertEquals("0", amount(main));
        assertEquals(Arrays.asList("JPY 0", "EUR 0"), rows(main));
    }

    @Test
    public void inputStopsAtItsCap() {
        // Types 105 nines against a cap of 101 characters, counted without the grouping commas;
        // the point is refused at the cap too.
        for (int i = 0; i < 105; i++) {
            type(main, "9");
        }
        assertEquals(101, amount(main).replace(",", "").length());
        type(main, ".");
        assertEquals(101, amount(main).replace(",", "").length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAmountThatFillsTheInputAtItsMinimumSizeTakesNoMoreDigits() {
        PriceTextView input = (PriceTextView) main.findViewById(R.id.currencyInputText);
        float largest = input.getTextSize();
        for (int i = 0; i < 40; i++) {
            type(main, "8");
        }
        String full = amount(main);
        // Digits stop before 40 because the input reached its minimum size of 20 dp with no room
        // for another one.
        assertTrue(full.length() < 40);
        assertEquals(Utils.dpToPx(20), input.getTextSize(), 0.5f);
        // A point is still accepted at the minimum size.
        type(main, ".");
        assertEquals(full + ".", amount(main));
        // Deleting the point and one digit makes room for exactly one more digit, which brings
        // back the same full amount.
        type(main, "<<", "<<", "8");
        assertEquals(full, amount(main));

        // Fourteen deletes shorten the amount enough that it fits at the size the view started
        // with.
        type(main, "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<", "<<");
        assertEquals(largest, input.getTextSize(), 0.5f);
    }

    @Test
    public void groupingOfAmounts() {
        assertEquals("1,234,567.5", Utils.stringToPrice("1234567.5"));
        assertEquals("123,456", Utils.stringToPrice("123456"));
        assertEquals("123", Utils.stringToPrice("123"));
        assertEquals("1,234.", Utils.stringToPrice("1234."));
        assertEquals("1234567.5", Utils.priceToString("1,234,567.5"));
    }

    @Test
    public void swipingTheAmountHidesAndRevealsItsLastCharacters() {
        type(main, "1", "2", "3");
        View input = main.findViewById(R.id.layout);
        // In these steps, each 30 px dragged right hides one trailing character, and the rows
        // convert only what stays: 12 × 150.5 = 1,806.
        gesture(input, 100, 20, 130, 20, 130, 20);
        assertEquals("12", amount(main));
        assertEquals(Arrays.asList("JPY 1,806", "EUR 11.04"), rows(main));
        gesture(input, 100, 20, 130, 20, 160, 20, 190, 20, 190, 20);
        // Dragging 90 px hides all three characters and shows "0".
        assertEquals("0", amount(main));
        assertEquals(Arrays.asList("JPY 0", "EUR 0"), rows(main));
        // Dragging back left reveals the characters again, one per 30 px.
        gesture(input, 190, 20, 160, 20, 160, 20);
        assertEquals("1", amount(main));
        gesture(input, 160, 20, 130, 20, 100, 20, 100, 20);
        assertEquals("123", amount(main));
    }

    /** Checks on the rendered screen that the banner shows and the given view ends right above it. */
    private void assertBannerShowsBelow(View above) {
        View root = main.getWindow().getDecorView();
        View adView = main.findViewById(R.id.adView);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] banner = new int[2];
        int[] view = new int[2];
        adView.getLocationInWindow(banner);
        above.getLocationInWindow(view);
        // A light grey pixel inside the banner's left edge shows the banner was drawn there.
        assertEquals(Color.LTGRAY, screen.getPixel(banner[0] + 2, banner[1] + adView.getHeight() / 2));
        assertEquals(banner[1], view[1] + above.getHeight(), 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggingAKeySlidesTheKeypadDownAndBackUp() {
        View keyboard = main.findViewById(R.id.keyboard);
        View list = main.findViewById(R.id.ECListView);
        View key = keyboard.findViewWithTag("5");
        int height = keyboard.getMeasuredHeight();
        int banner = main.findViewById(R.id.adView).getHeight();
        // At rest, the list's bottom padding leaves room for both the keypad and the banner.
        assertEquals(height + banner, list.getPaddingBottom());

        // A 30 px drag springs back to rest.
        gesture(key, 10, 10, 10, 40, 10, 40);
        idle(400);
        assertEquals(0, keyboard.getTranslationY(), 1);
        assertEquals(height + banner, list.getPaddingBottom());

        // The keypad cannot go above its rest position, whatever the last drag left behind.
        touch(key, MotionEvent.ACTION_DOWN, 10, 50);
        touch(key, MotionEvent.ACTION_MOVE, 10, 20);
        assertEquals(0, keyboard.getTranslationY(), 1);
        assertEquals(height + banner, list.getPaddingBottom());
        touch(key, MotionEvent.ACTION_UP, 10, 20);
        idle(400);

        // A 90 px drag leaves the keypad lowered with a quarter of its height showing, and the
        // list padding shrinks to match.
        gesture(key, 10, 10, 10, 100, 10, 100);
        idle(400);
        assertEquals(height - height / 4, keyboard.getTranslationY(), 1);
        assertEquals(height / 4 + banner, list.getPaddingBottom());
        // While the keypad is lowered, tapping a key types nothing, and the top key row sits right
        // above the banner.
        type(main, "5");
        assertEquals("0", amount(main));
        assertBannerShowsBelow(main.findViewById(R.id.btn1));

        // Dragging up 130 px brings the keypad back to rest, and keys type again.
        gesture(key, 10, 150, 10, 100, 10, 50, 10, 20, 10, 20);
        idle(400);
        assertEquals(0, keyboard.getTranslationY(), 1);
        assertEquals(height + banner, list.getPaddingBottom());
        type(main, "5");
        assertEquals("5", amount(main));
        assertBannerShowsBelow(keyboard);
    }
}
