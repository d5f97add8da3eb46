/*
 * Asks the server to resend a verification email by posting a JSON body with a single email field,
 * and returns the raw response text. It builds a Google HTTP client POST from a freshly created
 * request factory and needs no auth token. The result is a plain String, not a parsed model.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class ResendVerificationEmailRequest extends GoogleHttpClientSpiceRequest<String> {
    private final Context context;
    private final String email;

    public ResendVerificationEmailRequest(Context context, String email) {
        super(String.class);
        this.context = context;
        this.email = email;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_user_resend_verification),
                context.getString(R.string.base_api_url));
        JSONObject jsonBody = new JSONObject();
        // The body is {"email": <email>}. Android's JSONObject removes a key when it is put with
        // null, so a null email sends an empty object.
        jsonBody.put("email", email);

        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request =
                getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", jsonBody.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        HttpHeaders headers = request.getHeaders();
        headers.setContentType("application/json");
        // By default, non-success statuses throw here, so only successful replies are read.
        HttpResponse response = request.execute();

        String parsedResponse = response.parseAsString();
        // An empty body yields null; otherwise the caller receives the body text unchanged.
        return (parsedResponse.length() > 0 && parsedResponse != null) ? parsedResponse : null;
    }

    /**
     * Returns null, so no key is built from the email.
     */
    public String createCacheKey() {
        return null;
    }
}
