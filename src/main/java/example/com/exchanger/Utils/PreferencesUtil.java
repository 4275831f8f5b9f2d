package example.com.exchanger.Utils;

/**
 * Settings of the exchange-rates service.
 */
public class PreferencesUtil {
    /**
     * App ids of the exchange-rates service; put your own here. ExchangerRestClientRates picks one
     * of the first two for each update.
     */
    public static final String[] OPEN_EXCHANGER_APP_IDS = {"YOUR_APP_ID"};
}
