/*
 * Fetches the Collection entries under one collection id with a token-authenticated GET. The id
 * passed to the constructor is formatted into the URL and also returned as the cache key. Requests
 * for different ids therefore get different keys, while repeats of one id share a key. Parsing
 * goes through a Jackson converter limited to text/html, appended to the base class's
 * RestTemplate.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Collection;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CollectionContentRequest extends SpringAndroidSpiceRequest<Collection[]> {

    private final Context context;
    private final int collectionId;

    public CollectionContentRequest(Context context, int collectionId) {
        super(Collection[].class);
        this.context = context;
        this.collectionId = collectionId;
    }

    @Override
    public Collection[] loadDataFromNetwork() throws Exception {
        String token = CacheManager.getCachedLoginUser(context).getToken();
        // The int id becomes its decimal string, e.g. 42 gives "42". That string fills the
        // template's second slot, after the base URL and before the token.
        String collectionID = String.valueOf(collectionId);
        String url = String.format(context.getString(R.string.api_get_series_under_collection), context.getString(R.string.base_api_url), collectionID, token);
        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jackson = new MappingJacksonHttpMessageConverter();
        // Restricting the converter to text/html lets a JSON body served with that content type be
        // read as a Collection array.
        jackson.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        restTemplate.getMessageConverters().add(jackson);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        // The timeout helper runs on the template before the exchange so its settings cover this
        // GET.
        AppUtil.manageRequestTimeOuts(this.getRestTemplate());
        ResponseEntity<Collection[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Collection[].class);
        return response.getBody();
    }


    /**
     * The key is derived only from collectionId, e.g. "42". The token is not part of it, so two
     * users asking for the same id produce the same key.
     */
    public String createCacheKey() {
        return String.valueOf(collectionId);
    }
}
