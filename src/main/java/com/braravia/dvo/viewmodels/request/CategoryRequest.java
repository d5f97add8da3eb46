/*
 * Loads the Category array with a token-authenticated GET. The cached login user's token is
 * formatted into the api_category_listing template after the base URL. The reply is parsed by a
 * Jackson converter appended to the RestTemplate supplied by the base class.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Category;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CategoryRequest extends SpringAndroidSpiceRequest<Category[]> {

    private final Context context;

    public CategoryRequest(Context context) {
        super(Category[].class);
        this.context = context;
    }

    @Override
    public Category[] loadDataFromNetwork() throws Exception {
        String token = CacheManager.getCachedLoginUser(context).getToken();
        String url = String.format(context.getString(R.string.api_category_listing), context.getString(R.string.base_api_url), token);
        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jackson = new MappingJacksonHttpMessageConverter();
        // Limiting this converter to text/html lets it accept a JSON body that the server delivers
        // with a text/html content type.
        jackson.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        // The converter is appended at the end, so converters already on the template are
        // consulted before it when choosing one for the reply.
        restTemplate.getMessageConverters().add(jackson);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        // The template goes to AppUtil.manageRequestTimeOuts before the exchange, so whatever that
        // call sets is in place for this GET.
        AppUtil.manageRequestTimeOuts(this.getRestTemplate());
        ResponseEntity<Category[]> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Category[].class);
        return response.getBody();
    }

    /**
     * Returns null rather than a key derived from the request.
     */
    public String createCacheKey() {
        return null;
    }
}
