package example.com.exchanger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Activities.SplashActivity;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.db.DatabaseHelper;
import example.com.exchanger.model.MyCurrencyModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the app the way a user starts it: the splash screen, then the activity its intent names,
 * resolved through the manifest.
 */
public class AppRunner {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connected) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /**
     * Starts the activity that the next intent started by the app resolves to.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> followNextIntent() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("not declared in the manifest: " + intent, info);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Opens the app with these currencies stored (the first one on top), the introduction read and
     * no network, unless a test says otherwise.
     */
    public static MainActivity startApp(String... codes) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(2100);
        Utils.setTutorialStatus(app(), 1);
        store(codes);
        return (MainActivity) followNextIntent().get();
    }

    public static void store(String... codes) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        try {
            for (String code : codes) {
                helper.getMyCurrencyDao().create(new MyCurrencyModel(0, helper.getCurrencyDao().queryForId(code)));
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
