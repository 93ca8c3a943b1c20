/*
 * Hands out one cached Retrofit client with a Gson converter, aimed at the base URL in the
 * api.base.url system property. Retrofit rejects a base URL that does not end in a slash.
 */
package com.nortadex.ranguniaonline;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the Retrofit client; the base URL is the setting "api.base.url". */
public class ApiClient {
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/api/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String baseUrl = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        // If the property has changed since the last build, the client is rebuilt on the next
        // call.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
