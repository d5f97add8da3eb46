/*
 * Fetches one page of devotions in a category as a Devotion array, run by RoboSpice through
 * loadDataFromNetwork. It reads the cached login user's token and fills the category id, page
 * number and token into a URL format resource. It then issues a GET through a RestTemplate whose
 * only converter is a Jackson converter built by createObjectMapper, so the lenient mapper
 * settings decide how the reply binds to Devotion.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Devotion;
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

public class DevotionUnderCategoryRequest extends SpringAndroidSpiceRequest<Devotion[]> {

    private final Context context;
    private final int categoryId;
    private final int page;

    public DevotionUnderCategoryRequest(Context context, int categoryId, int page) {
        super(Devotion[].class);
        this.context = context;
        this.categoryId = categoryId;
        this.page = page;
    }

    /**
     * Builds a lenient mapper. Unknown JSON fields are ignored, a null for a primitive becomes its
     * default (0 for an int), and a number is accepted for an enum. A lone object is wrapped into
     * a one-element array, an empty string for an object reads as null, and untyped JSON arrays
     * become Java arrays rather than lists.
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
    public Devotion[] loadDataFromNetwork() throws Exception {
        // The token sent in the URL comes from the user cached at login, so this request relies on
        // a user having been cached first.
        final User loginAccount = CacheManager.getCachedLoginUser(context);
        final String token = loginAccount.getToken();
        final String strCatId = String.valueOf(categoryId);
        final String strPage = String.valueOf(page);
        // Argument order must match the placeholders in api_category_details: base URL, category
        // id, page, token. For category 7 and page 2, the strings "7" and "2" are inserted.
        final String url = String.format(context.getString(R.string.api_category_details), context.getString(R.string.base_api_url), strCatId, strPage, token);
        HttpHeaders headers = new HttpHeaders();
        // false leaves out Spring's default converters, so the Jackson converter added below is
        // the only one that can read the body.
        final RestTemplate template = new RestTemplate(false);
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        final ObjectMapper objectMapper = createObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        converter.setObjectMapper(objectMapper);
        template.getMessageConverters().add(converter);
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        // Timeouts are set on this same template before the exchange, so they cover the GET below.
        AppUtil.manageRequestTimeOuts(template);
        ResponseEntity<Devotion[]> response = template.exchange(url, HttpMethod.GET, entity, Devotion[].class);
        return response.getBody();
    }

}
