/*
 * Sends a GET to the URL built from the api_apple_sign_in_link resource and the base URL. It
 * returns the response body as a string, or null when the body is empty; no token is added.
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

public class AppleSignInLinkRequest extends GoogleHttpClientSpiceRequest<String> {
    private final Context context;

    public AppleSignInLinkRequest(Context context) {
        super(String.class);
        this.context = context;
    }


    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_apple_sign_in_link), context.getString(R.string.base_api_url));
        // A fresh request factory is installed on each call, before getHttpRequestFactory is used
        // to build the request.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());

        HttpRequest request ;
        request = getHttpRequestFactory().buildGetRequest(new GenericUrl(url));

        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        // With google-http-client's default settings, a non-success status makes execute throw, so
        // only successful replies reach the body check.
        HttpResponse response = request.execute();
        String rspStr=response.parseAsString();
        // An empty body is handed back as null; any other text is returned unchanged.
        if(rspStr!=null&& rspStr.length()>0)
            return rspStr;
        else
            return null;
    }

    public String createCacheKey() {
        return null;
    }
}
