/*
 * Registers a user by posting caller-supplied JSON and decodes the reply into an
 * AppleUserResponse. It uses the Google HTTP client rather than Spring. A fresh request factory
 * builds the POST, the raw body is read as a string, and a default Jackson ObjectMapper maps that
 * string. No auth token is attached, and the URL holds only the base URL.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.AppleUserResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class RegisterAppleUserRequest  extends GoogleHttpClientSpiceRequest<AppleUserResponse> {
    private final Context context;
    private final JSONObject params;

    public RegisterAppleUserRequest(Context context, JSONObject params) {
        super(AppleUserResponse.class);
        this.context = context;
        // Only the reference is kept; its toString output becomes the body when the request runs.
        this.params = params;
    }

    @Override
    public AppleUserResponse loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_register_apple_user),
                context.getString(R.string.base_api_url));

        // A new factory is installed on each call and replaces whatever the request held before.
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request = getHttpRequestFactory().
                buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", params.toString()));

        request.setParser(new GsonFactory().createJsonObjectParser());
        HttpHeaders headers = request.getHeaders();
        headers.setContentType("application/json");
        // By default execute throws an HttpResponseException for non-success statuses, so only
        // successful replies reach the parsing below.
        HttpResponse response = request.execute();
        String parsedResponse = response.parseAsString();
        if (parsedResponse != null && parsedResponse.length() > 0) {
            ObjectMapper objectMapper = new ObjectMapper();
            // A default ObjectMapper fails on JSON fields that AppleUserResponse does not declare.
            return objectMapper.readValue(parsedResponse, AppleUserResponse.class);
        }

        // An empty body gives null instead of a parsed object.
        return null;

    }
}
