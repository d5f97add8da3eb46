/*
 * Posts caller-supplied JSON to the api_check_apple_user_status endpoint and maps the reply to an
 * AppleUserResponse. No token is sent, and params is serialized as it stands, so the caller
 * decides every field in the body. An empty reply yields null instead of a parsed object.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.viewmodels.model.AppleUserResponse;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class CheckAppleUserStatusRequest extends GoogleHttpClientSpiceRequest<AppleUserResponse> {

    private final Context context;
    private final JSONObject params;


    /**
     * params is kept by reference and serialized only when loadDataFromNetwork runs, so changes
     * made to it before execution are what gets sent.
     */
    public CheckAppleUserStatusRequest(Context context, JSONObject params) {
        super(AppleUserResponse.class);
        this.context = context;
        this.params = params;
    }


    @Override
    public AppleUserResponse loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_check_apple_user_status), context.getString(R.string.base_api_url));
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request;
        request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", params.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        HttpResponse response = request.execute();
        String rspStr = response.parseAsString();
        if (rspStr != null && rspStr.length() > 0) {
            // This is a plain ObjectMapper with Jackson's default settings, not the tolerant one
            // used elsewhere. Under those defaults, a field that AppleUserResponse does not
            // declare makes readValue throw.
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(rspStr, AppleUserResponse.class);
        } else
            return null;
    }

}
