/*
 * Changes the logged-in user's password. It POSTs a JSON body with the old and new passwords to a
 * URL carrying the cached login token, then returns the response body as a string. An empty reply
 * becomes null.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class ChangePasswordRequest extends GoogleHttpClientSpiceRequest<String> {

    private final Context context;
    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordRequest(Context context, String oldPassword, String newPassword) {
        super(String.class);
        this.context = context;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String token = CacheManager.getCachedLoginUser(context).getToken();
        // The template takes two arguments: the base URL first, then the token.
        String url = String.format(context.getString(R.string.api_change_password), context.getString(R.string.base_api_url), token);
        JSONObject params = new JSONObject();
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        // The confirmation field is filled with newPassword itself, so the server always receives
        // matching values. Any check that the user typed the same password twice must happen
        // before this request is built.
        params.put("confirm_new_password", newPassword);
        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request;
        // The JSONObject is serialized with toString and sent as the application/json body, e.g.
        // {"old_password":"a","new_password":"b","confirm_new_password":"b"}; key order may vary.
        request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", params.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        HttpResponse response = request.execute();
        String rspStr = response.parseAsString();
        if (rspStr.length() > 0 && rspStr != null)
            return rspStr;
        else
            return null;
    }

    public String createCacheKey() {
        return null;
    }
}
