/*
 * Loads the logged-in user's favourites as a Favourite array. The token from the cached login user
 * is placed in a URL format resource, and a GET runs through a RestTemplate whose only converter
 * is Jackson with the lenient mapper from createObjectMapper. The reply body is returned as
 * mapped, and createCacheKey supplies a null key.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Favourite;
import com.braravia.dvo.viewmodels.model.User;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class FavouriteLoadRequest extends SpringAndroidSpiceRequest<Favourite[]> {

    private final Context context;

    public FavouriteLoadRequest(Context context) {
        super(Favourite[].class);
        this.context = context;
    }

    /**
     * Builds a lenient mapper. Unknown fields are skipped, a null for a primitive becomes its
     * default (0 for an int), and numbers are allowed for enums. A single object becomes a
     * one-element array, an empty string for an object becomes null, and untyped JSON arrays map
     * to Java arrays.
     */
    private ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS, false);
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        objectMapper.configure(DeserializationConfig.Feature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true);
        return objectMapper;
    }

    @Override
    public Favourite[] loadDataFromNetwork() throws Exception {
        // The token comes from the user cached at login, so this request relies on a login having
        // happened first.
        final User loginAccount = CacheManager.getCachedLoginUser(context);
        final String token = loginAccount.getToken();
        // Placeholders in api_get_favourite_list take the base URL, then the token.
        final String url = String.format(context.getString(R.string.api_get_favourite_list), context.getString(R.string.base_api_url), token);
        HttpHeaders headers = new HttpHeaders();
        // false drops Spring's default converters, so only the Jackson converter below can read
        // the reply.
        final RestTemplate template = new RestTemplate(false);
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        final ObjectMapper objectMapper = createObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        converter.setObjectMapper(objectMapper);
        template.getMessageConverters().add(converter);
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        // Timeouts are applied to this template, the one used for the exchange.
        AppUtil.manageRequestTimeOuts(template);
        // Thanks to the mapper, a reply holding a single favourite object still comes back as a
        // one-element array.
        ResponseEntity<Favourite[]> response = template.exchange(url, HttpMethod.GET, entity, Favourite[].class);
        return response.getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
