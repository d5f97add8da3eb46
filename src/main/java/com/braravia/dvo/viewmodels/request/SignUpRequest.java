/*
 * Creates an account by posting a JSON body built from the new User and returns the server's raw
 * reply text. The body holds email, password, referral code and name. A fresh Google HTTP client
 * factory builds and runs the POST, and no auth token is used.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.User;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class SignUpRequest extends GoogleHttpClientSpiceRequest<String> {
    private final Context context;
    private final User newAccount;

    public SignUpRequest(Context context, User newAccount) {
        super(String.class);
        this.context = context;
        this.newAccount = newAccount;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_create_account),
                context.getString(R.string.base_api_url));
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", newAccount.getEmail());
        jsonBody.put("password", newAccount.getPassword());
        // Android's JSONObject removes a key when it is put with null, so a user without a
        // referral code sends no referer_code field at all; the same applies to name.
        jsonBody.put("referer_code", newAccount.getRefererCode());
        jsonBody.put("name", newAccount.getName());
        // Replaced with a new factory on every call.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request =
                getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", jsonBody.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        HttpHeaders headers = request.getHeaders();
        headers.setContentType("application/json");
        // By default, non-success statuses throw an HttpResponseException here, so error replies
        // never reach the return below.
        HttpResponse response = request.execute();

        String parsedResponse = response.parseAsString();
        // An empty body gives null; otherwise the text is returned unchanged.
        return (parsedResponse.length() > 0 && parsedResponse != null) ? parsedResponse : null;
    }

    public String createCacheKey() {
        return null;
    }
}
