/*
 * Sends an HTTP DELETE to the api_delete_account URL built from the base URL. It returns the
 * response body, or null if the body is empty. This method formats no token into the URL and sets
 * no body or authorization header.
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

public class DeleteAccountRequest extends GoogleHttpClientSpiceRequest<String> {

    private final Context context;

    public DeleteAccountRequest(Context context) {
        super(String.class);
        this.context = context;
    }


    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_delete_account), context.getString(R.string.base_api_url));
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request;
        // buildDeleteRequest is called without content, so the DELETE carries no body.
        request = getHttpRequestFactory().buildDeleteRequest(new GenericUrl(url));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        // With google-http-client's default settings, a non-success status makes execute throw, so
        // a failed deletion reaches the caller as an exception rather than as a string.
        HttpResponse response = request.execute();
        String rspStr = response.parseAsString();
        // An empty reply becomes null; any other text is returned as it stands.
        if (rspStr != null && rspStr.length() > 0)
            return rspStr;
        else
            return null;
    }

    public String createCacheKey() {
        return null;
    }
}
