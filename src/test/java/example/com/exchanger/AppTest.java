/*
 * Base of the screen tests. It starts the app through the splash screen, stores currencies
 * straight into the database, sends touch gestures with screen coordinates as a device does,
 * advances the main looper's clock and reads the main screen back as text. Static helpers work on
 * the Robolectric application, while startApp and returnToMain share the controller of the main
 * screen.
 */
package example.com.exchanger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Activities.SplashActivity;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.db.DatabaseHelper;
import example.com.exchanger.Custom.PriceTextView;
import example.com.exchanger.Custom.PullDownView.ECListView;
import example.com.exchanger.Custom.PullDownView.SwipeListView;
import example.com.exchanger.model.MyCurrencyModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app the way a user starts it: the splash screen, then the activity its intent names,
 * resolved through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Filled on each ACTION_DOWN and reused by the moves and the up that follow, so every gesture
     * must begin with a down.
     */
    private static final int[] gestureOrigin = new int[2];
    /**
     * Set by startApp; returnToMain needs it.
     */
    protected ActivityController<MainActivity> mainScreen;

    /**
     * ORMLite keeps its helper in a static field, which would carry the last test's database over.
     */
    @Before
    public void forgetTheLastTestsDatabase() {
        OpenHelperManager.setHelper(null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the time pass on the main thread one task at a time, a millisecond after each as on a
     * device, so that animations which post themselves again see the time move.
     */
    public static void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop runs while a task is due now or one is scheduled no later than end, and stops
        // once the clock passes end. getNextScheduledTaskTime is zero when nothing is scheduled.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() <= end && (!looper.isIdle()
                || !looper.getNextScheduledTaskTime().isZero() && looper.getNextScheduledTaskTime().toMillis() <= end)) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        // The clock then lands exactly on end, so idle(400) moves time by 400 ms even when no task
        // ran.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Starts the activity that the next intent started by the app resolves to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followNextIntent() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Resolving through the package manager fails the test if the started activity is not
        // declared.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not declared in the manifest: " + intent, info);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // setup takes the activity through create, start and resume; the intent is copied before
        // it is handed over.
        return Robolectric.buildActivity(type, new Intent(intent)).setup();
    }

    /**
     * Opens the app with these currencies stored (the first one on top), the introduction read and
     * no network, unless a test says otherwise.
     */
    public MainActivity startApp(String... codes) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Lets 2100 ms pass so the splash screen can start its next activity.
        idle(2100);
        // Set after the splash and before the main screen is built, so the main screen opens
        // straight on the list.
        Utils.setTutorialStatus(app(), 1);
        // Stored before followNextIntent builds the main screen, so its first load sees them.
        store(codes);
        mainScreen = followNextIntent();
        return mainScreen.get();
    }

    /**
     * Brings the main screen back to the front, as when the screen opened over it closes.
     */
    public void returnToMain() {
        // Pausing and then resuming runs the main screen's resume work, which is how it picks up
        // what the add screen stored, as the tests check.
        mainScreen.pause().resume();
    }

    public interface DatabaseWork<T> {
        T run(DatabaseHelper helper) throws Exception;
    }

    /**
     * Runs the work on the app's database through ORMLite's shared helper, as the screens do.
     */
    public static <T> T withDatabase(DatabaseWork<T> work) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        try {
            return work.run(helper);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    public static void store(String... codes) throws Exception {
        withDatabase(helper -> {
            for (String code : codes) {
                helper.getMyCurrencyDao().create(new MyCurrencyModel(0, helper.getCurrencyDao().queryForId(code)));
            }
            return null;
        });
    }

    /**
     * Sends a touch gesture to the view: down at the first point, a move to each next one, up at
     * the last; points are x, y pairs in the view's coordinates.
     */
    public static void gesture(View view, float... points) {
        // Index of the last x value. For example, four values give a down at index 0 and an up at
        // index 2, while a single point gives only a down.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    points[i], points[i + 1]);
        }
    }

    /**
     * Sends one touch event to the view at x, y in its coordinates; the raw (screen) coordinates
     * are taken from where the view was when the gesture went down, as a device gives them.
     */
    public static void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            view.getLocationOnScreen(gestureOrigin);
        }
        long now = SystemClock.uptimeMillis();
        // The event is made at raw screen coordinates and then shifted back, so getX and getY are
        // view-local while getRawX and getRawY stay on screen, measured from where the view was at
        // the down. A keypad that moves under a drag still gets raw positions it can compare.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + gestureOrigin[0], y + gestureOrigin[1], 0);
        event.offsetLocation(-gestureOrigin[0], -gestureOrigin[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
        // A list performs a tap's click a moment after the finger lifts.
        idle(action == MotionEvent.ACTION_UP ? 200 : 16);
    }

    /**
     * Taps the keypad keys with these tags.
     */
    public static void type(Activity activity, String... tags) {
        View keyboard = activity.findViewById(R.id.keyboard);
        for (String tag : tags) {
            // Taps each key, found by its tag, at 10, 10 inside it.
            gesture(keyboard.findViewWithTag(tag), 10, 10, 10, 10);
        }
    }

    public static String amount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.currencyInputText)).getText().toString();
    }

    public static SwipeListView listView(Activity activity) {
        // The list inside the ECListView.
        return ((ECListView) activity.findViewById(R.id.ECListView)).listView;
    }

    /**
     * The code of the currency on top, in the input.
     */
    public static String top(Activity activity) {
        return ((TextView) activity.findViewById(R.id.currencyUnit)).getText().toString();
    }

    /**
     * The rows as the list shows them, each as "CODE value".
     */
    public static List<String> rows(Activity activity) {
        // Lets a pending layout pass refresh the rows first; only the rows currently laid out are
        // read.
        idle(16);
        SwipeListView list = listView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.currencyUnit)).getText() + " "
                    + ((PriceTextView) row.findViewById(R.id.currencyConvertedValue)).getText());
        }
        return rows;
    }
}
