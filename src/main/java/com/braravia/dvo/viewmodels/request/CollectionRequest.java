/*
 * Fetches the top-level Collection array with a GET whose URL holds the base URL and the cached
 * login token. The reply is parsed by a Jackson converter that accepts text/html. The cache key is
 * a fixed string, so every instance of this request shares one key, whichever user's token went
 * into the URL.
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

public class CollectionRequest extends SpringAndroidSpiceRequest<Collection[]> {

    private final Context context;
    /**
     * Holds the same constant text that createCacheKey returns.
     */
    private final String cacheKey;

    public CollectionRequest(Context context) {
        super(Collection[].class);
        cacheKey = "CollectionRequest";
        this.context = context;
    }

    @Override
    public Collection[] loadDataFromNetwork() throws Exception {
        String token = CacheManager.getCachedLoginUser(context).getToken();
        // api_collection takes two arguments: the base URL, then the token.
        String url = String.format(context.getString(R.string.api_collection), context.getString(R.string.base_api_url), token);
        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jackson = new MappingJacksonHttpMessageConverter();
        // Jackson is told to accept text/html here, so a JSON payload labelled that way is still
        // converted to a Collection array.
        jackson.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        restTemplate.getMessageConverters().add(jackson);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        AppUtil.manageRequestTimeOuts(this.getRestTemplate());
        ResponseEntity<Collection[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Collection[].class);
        return response.getBody();
    }


    /**
     * A constant key, identical for every instance and every logged-in user.
     */
    public String createCacheKey() {
        return "CollectionRequest";
    }
}
