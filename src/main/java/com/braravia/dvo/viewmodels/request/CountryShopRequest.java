/*
 * Sends a GET to the api_country_shop URL built from the base URL and returns the raw response
 * body. No token is sent and no parsing is done.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;


public class CountryShopRequest extends GoogleHttpClientSpiceRequest<String> {

    private final Context context;

    public CountryShopRequest(Context context) {
        super(String.class);
        this.context = context;
    }


    @Override
    public String loadDataFromNetwork() throws Exception {
        // Only the base URL fills the template.
        String url = String.format(context.getString(R.string.api_country_shop), context.getString(R.string.base_api_url));
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request;
        request = getHttpRequestFactory().buildGetRequest(new GenericUrl(url));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        HttpResponse response = request.execute();
        String rspStr=response.parseAsString();
        // The caller gets the text unparsed. Unlike the sibling string requests, an empty body
        // comes back as an empty string rather than null.
        return rspStr;
    }

    public String createCacheKey() {
        return null;
    }
}
