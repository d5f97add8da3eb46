/*
 * Sends a referral link to a list of addresses on behalf of the signed-in user and returns the
 * server's raw reply text. The cached user's token is formatted into the URL and the addresses go
 * in a one-field JSON body. A Google HTTP client POST built from a fresh request factory carries
 * the body.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONObject;

public class SendReferralLinkRequest extends GoogleHttpClientSpiceRequest<String> {
    private final Context context;
    /**
     * Held as one string; nothing here splits or checks it.
     */
    private final String commaSeparatedEmailList;

    public SendReferralLinkRequest(Context context, String commaSeparatedEmailList) {
        super(String.class);
        this.context = context;
        this.commaSeparatedEmailList = commaSeparatedEmailList;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String authToken = CacheManager.getCachedLoginUser(context).getToken();
        // The base URL fills the first placeholder of the resource pattern and the token the
        // second.
        String url = String.format(context.getString(R.string.api_send_referral_link),
                context.getString(R.string.base_api_url), authToken);
        JSONObject jsonBody = new JSONObject();
        // The whole list goes in as a single JSON string, so two addresses joined by a comma
        // arrive as one value under user_email, not as an array.
        jsonBody.put("user_email", commaSeparatedEmailList);

        setHttpRequestFactory(GoogleHttpClientSpiceService.createRequestFactory());
        HttpRequest request =
                getHttpRequestFactory().buildPostRequest(new GenericUrl(url), ByteArrayContent.fromString("application/json", jsonBody.toString()));
        request.setParser(new GsonFactory().createJsonObjectParser());
        HttpHeaders headers = request.getHeaders();
        headers.setContentType("application/json");
        // By default, non-success statuses throw an HttpResponseException here.
        HttpResponse response = request.execute();

        String parsedContent = response.parseAsString();
        // An empty body gives null; otherwise the text is returned as is.
        return (parsedContent.length() > 0 && parsedContent != null) ? parsedContent : null;
    }

    public String createCacheKey() {
        return null;
    }
}
