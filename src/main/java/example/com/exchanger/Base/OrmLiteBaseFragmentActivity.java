/*
 * Base for screens that use the database. getHelper takes ORMLite's shared DatabaseHelper on first
 * use and onDestroy gives it back. getmTracker reaches the application's single analytics tracker.
 */
package example.com.exchanger.Base;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import example.com.exchanger.AnalyticsApplication.ExchangerApplication;
import example.com.exchanger.db.DatabaseHelper;

/**
 * A FragmentActivity that holds the shared DatabaseHelper from the first getHelper() call until it
 * is destroyed.
 */
public abstract class OrmLiteBaseFragmentActivity extends FragmentActivity {

    private DatabaseHelper helper;

    public DatabaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return helper;
    }

    public Tracker getmTracker() {
        return ((ExchangerApplication) getApplication()).getDefaultTracker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ORMLite counts each getHelper against releaseHelper, so this releases only when the
        // activity took a helper. Clearing the field keeps a later onDestroy from releasing twice.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
