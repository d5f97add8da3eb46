/*
 * Fetches the product listing for the signed-in user with an HTTP GET and returns it as a
 * ProductArray when the spice framework calls loadDataFromNetwork. The URL comes from two resource
 * strings plus the cached user's auth token. A new RestTemplate holding one Jackson converter
 * decodes the reply.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.ProductArray;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ProductListingRequest extends SpringAndroidSpiceRequest<ProductArray> {
    private final Context context;

    public ProductListingRequest(Context context) {
        super(ProductArray.class);
        this.context = context;
    }

    @Override
    public ProductArray loadDataFromNetwork() throws Exception {
        // The token is read from the cached login user, so this request depends on a login user
        // having been cached first.
        String authToken = CacheManager.getCachedLoginUser(context).getToken();
        // The resource string is the format pattern. The base URL fills its first placeholder and
        // the token its second, so the token travels in the URL rather than in a header.
        String url = String.format(context.getString(R.string.api_product_listing),
                context.getString(R.string.base_api_url), authToken);
        HttpHeaders requestHeaders = new HttpHeaders();
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        ObjectMapper objMapper = new ObjectMapper();
        // Lets a single JSON value be read where the model expects an array or collection, instead
        // of failing.
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        jsonConverter.setObjectMapper(objMapper);

        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // Passing false registers no default converters, so the Jackson converter added below is
        // the only one that can read the response.
        RestTemplate restTemplate = new RestTemplate(false);
        restTemplate.getMessageConverters().add(jsonConverter);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);

        AppUtil.manageRequestTimeOuts(restTemplate);
        // Non-2xx statuses come out of this method as Spring client exceptions; a 2xx reply is
        // decoded into ProductArray.
        return restTemplate.exchange(url, HttpMethod.GET, requestEntity, ProductArray.class).getBody();
    }

    /**
     * Returns null, so no key is derived from this request's inputs.
     */
    public String createCacheKey() {
        return null;
    }
}
