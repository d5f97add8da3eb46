/*
 * Asks the server to start a password reset for an email address. No login is needed: the URL
 * holds only the base URL, and the email travels in a JSON body with a single "email" field. The
 * reply is returned as plain text, or null when it is empty.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class ForgetPasswordRequest extends GoogleHttpClientSpiceRequest<String> {

    private final Context context;
    private final String email;
    public ForgetPasswordRequest(Context context, String email) {
        super(String.class);
        this.context = context;
        this.email = email;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        // api_reset_password takes a single placeholder, the base URL.
        final String url = String.format(context.getString(R.string.api_reset_password), context.getString(R.string.base_api_url));
        JSONObject jsonBody = new JSONObject();
        // JSONObject escapes the value when serialising, so quotes in the address still give valid
        // JSON. If email is null, put removes the key and the body is sent as "{}".
        jsonBody.put("email", email);
        this.setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = this.getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", jsonBody.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        // A non-success status throws from execute by default, so a body is read only from a
        // successful reply.
        String response = request.execute().parseAsString();
        // An empty reply comes back as null.
        if (response.length() > 0 && response != null) {
            return response;
        }
        return null;
    }

    public String createCacheKey() {
        return null;
    }
}
