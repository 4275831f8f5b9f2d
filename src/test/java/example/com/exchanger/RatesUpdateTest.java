/*
 * Checks the currency-rate update against a local RatesService, started for each test on a free
 * port from a temporary rates file, with the REST client's base-URL system property pointed at it.
 * Each test drives the app through the AppTest helpers and waits for the toast the update shows.
 * It then checks the stored rates, the stored update date and the shown rows. The expected rows
 * come from typing 10 with USD on top, so a rate change shows directly: EUR 0.92 gives 9.20 before
 * the update, and the served 0.5 gives 5 after it.
 */
package example.com.exchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import example.com.exchanger.Activities.IntroductionActivity;
import example.com.exchanger.Activities.MainActivity;
import example.com.exchanger.Activities.SplashActivity;
import example.com.exchanger.Utils.Utils;
import example.com.exchanger.model.RateModel;
import example.com.exchanger.service.EchangerRestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import ratesservice.RatesService;

public class RatesUpdateTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RatesService service;

    @Before
    public void startTheRatesService() throws Exception {
        // TemporaryFolder deletes this file after each test; these four codes are what every fetch
        // in this class receives.
        File rates = folder.newFile("rates.properties");
        Files.write(rates.toPath(), "USD=1\nEUR=0.5\nJPY=100\nXAU=0.0004\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server take any free port, which getPort then reports for the URL.
        service = new RatesService(rates.toPath(), 0);
        // Points the app's REST client at the local service; the error test overrides it with a
        // path the service answers with 404.
        System.setProperty(EchangerRestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + service.getPort() + RatesService.PATH);
    }

    @After
    public void stopTheRatesService() {
        // Cleared before the server stops, so no later test reaches a port that is about to close.
        System.clearProperty(EchangerRestClient.BASE_URL_PROPERTY);
        service.stop();
    }

    /**
     * Lets the main thread run until a toast with this text shows, or the time passes.
     */
    private static String awaitToast(String text, int millis) throws InterruptedException {
        // With 10000 ms the loop runs at most 500 rounds, each sleeping 20 ms of real time and
        // then running the main looper for 16 ms; it stops early once the wanted text is the
        // latest toast.
        for (int i = 0; i < millis / 20 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(16);
        }
        // Returns whatever toast came last, or null, even if it is not the wanted one, so callers
        // assert on the result.
        return ShadowToast.getTextOfLatestToast();
    }

    private static RateModel storedRate(String code) throws Exception {
        return withDatabase(helper -> helper.getRateDao().queryForId(code));
    }

    private static String today() {
        // Formatted in the default locale, in the form the tests expect the app to store as its
        // last update date.
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    }

    @Test
    public void closingTheIntroductionFetchesTheLatestRatesAndTheRowsShowThem() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 2100 ms passes the splash delay, which StartTest shows lies between 1900 and 2100 ms.
        idle(2100);
        // Stored before MainActivity is built from the splash's intent, so the main screen shows
        // these three.
        store("USD", "EUR", "JPY");
        MainActivity main = (MainActivity) followNextIntent().get();
        type(main, "1", "0");
        // USD is on top: 10 × 150.5 gives JPY 1,505 and 10 × 0.92 gives EUR 9.20 from the stored
        // rates.
        assertEquals(Arrays.asList("JPY 1,505", "EUR 9.20"), rows(main));

        // The next started intent is the introduction's; it is kept because receiveResult must be
        // given the request that was started.
        Intent request = shadowOf(app()).peekNextStartedActivity();
        IntroductionActivity introduction = (IntroductionActivity) followNextIntent().get();
        introduction.findViewById(R.id.introductionButton).performClick();
        // Result code 0 is RESULT_CANCELED; the test still expects the fetch to follow this
        // return.
        shadowOf(main).receiveResult(request, 0, null);

        String updated = main.getString(R.string.update_currency_success);
        // Waits up to 10 s for the success toast; the updating toast shown before it is no longer
        // the latest, so it is checked through showedToast.
        assertEquals(updated, awaitToast(updated, 10000));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.updating_currency)));
        // The served rates give 10 × 100 = 1,000 JPY and 10 × 0.5 = 5 EUR.
        assertEquals(Arrays.asList("JPY 1,000", "EUR 5"), rows(main));
        // Codes that are not stored are skipped.
        assertEquals(0.5, storedRate("EUR").getRate(), 0);
        // NZD is not in the served file, and its stored rate is expected to stay 1.65.
        assertEquals(1.65, storedRate("NZD").getRate(), 0);
        assertNull(storedRate("XAU"));
        assertEquals(today(), Utils.getTimestampUpdateCurrency(app()));
    }

    @Test
    public void withoutANetworkOrOnceUpdatedTodayNothingIsFetched() throws Exception {
        // With the network off no fetch starts, so no toast appears during the 1000 ms spent
        // waiting for the never-shown text "none", and the update date stays empty.
        setNetwork(false);
        startApp("USD", "EUR");
        awaitToast("none", 1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", Utils.getTimestampUpdateCurrency(app()));

        setNetwork(true);
        // Today's date as the last update must by itself stop the fetch, even with the network on.
        Utils.setTimestampUpdateCurrency(app(), today());
        startApp();
        awaitToast("none", 1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        // EUR keeps its stored 0.92 rather than the served 0.5, which shows that no fetch ran.
        assertEquals(0.92, storedRate("EUR").getRate(), 0);
    }

    @Test
    public void aServiceErrorShowsTheErrorAndStoresNoDate() throws Exception {
        // Any path other than PATH makes the service answer 404 with a JSON error body.
        System.setProperty(EchangerRestClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + service.getPort() + "/api/other.json");
        MainActivity main = startApp("USD", "EUR");
        String error = main.getString(R.string.updating_currency_error);
        assertEquals(error, awaitToast(error, 10000));
        // A failed fetch leaves the update date empty and the stored EUR rate at 0.92.
        assertEquals("", Utils.getTimestampUpdateCurrency(app()));
        assertEquals(0.92, storedRate("EUR").getRate(), 0);
    }
}
