/*
 * Wraps one static AsyncHttpClient. get appends the caller's path to the base address and sends
 * the request asynchronously, delivering the result to the handler.
 */
package example.com.exchanger.service;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends requests to the exchange-rates service's latest-rates address. The address is read from the
 * system property "exchanger.rates.url" on each request, so a run can point it at another server.
 */
public class EchangerRestClient {
    public static final String BASE_URL_PROPERTY = "exchanger.rates.url";
    private static final String DEFAULT_BASE_URL = "https://openexchangerates.org/api/latest.json";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Without the property the default address is used; url may be empty when the params carry
        // the whole query.
        client.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + url, params, responseHandler);
    }
}
