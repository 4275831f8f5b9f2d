/*
 * Runs before any activity. onCreate copies the resources, screen density and view configuration
 * into Utils' static fields. The instance keeps a list of currencies that one screen sets and
 * others read, plus one analytics tracker created on first request.
 */
package example.com.exchanger.AnalyticsApplication;

import android.app.Application;
import android.view.ViewConfiguration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.CurrencyModel;

import java.util.List;

/**
 * Sets the values Utils reads before any screen loads, caches the currencies read by the splash
 * screen and owns the analytics tracker.
 */
public class ExchangerApplication extends Application {

    private static final String TRACKING_ID = "UA-00000000-0";

    /**
     * Null until setCurrencyModels is called; getCurrencyModels hands back the same list object
     * that was set.
     */
    private List<CurrencyModel> currencyModels;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.resources = getResources();
        Utils.mDensity = getResources().getDisplayMetrics().density;
        Utils.viewConfiguration = ViewConfiguration.get(this);
    }

    public List<CurrencyModel> getCurrencyModels() {
        return currencyModels;
    }

    public void setCurrencyModels(List<CurrencyModel> currencyModels) {
        this.currencyModels = currencyModels;
    }

    /**
     * Synchronized so that two callers of the first call still end up with a single tracker; every
     * later call returns that same one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
