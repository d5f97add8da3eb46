/*
 * Removes a devotion from the user's favourites by POSTing to a URL built from the devotion id and
 * the cached user's token, using the Google HTTP client. The body is an empty JSON object, because
 * the URL carries all the data. The raw reply text is returned, or null when the reply is empty.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.User;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class FavouriteRemoveRequest extends GoogleHttpClientSpiceRequest<String> {

    private final Context context;
    private final String devotionId;

    public FavouriteRemoveRequest(Context context, String devotionId) {
        super(String.class);
        this.context = context;
        this.devotionId = devotionId;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        User loginAccount = CacheManager.getCachedLoginUser(context);
        String token = loginAccount.getToken();
        // Placeholders in api_remove_favourite_devotion take the base URL, the devotion id, then
        // the token.
        String url = String.format(context.getString(R.string.api_remove_favourite_devotion),
                context.getString(R.string.base_api_url),devotionId, token);

        JSONObject dummyParam = new JSONObject();
        // A new request factory from the service is set before the request is built.
        this.setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        // The empty JSONObject serialises to "{}", sent as the JSON body.
        HttpRequest request = this.getHttpRequestFactory().buildPostRequest(new GenericUrl(url),
                ByteArrayContent.fromString("application/json", dummyParam.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        request.getHeaders().setContentType("application/json");
        // The Google HTTP client throws on a non-success status by default, so a body read here
        // comes from a successful reply.
        String response = request.execute().parseAsString();
        // An empty body is reported as null, not as an empty string.
        if (response.length() > 0 && response != null) {
            return response;
        }
        return null;
    }

    public String createCacheKey() {
        return null;
    }
}
