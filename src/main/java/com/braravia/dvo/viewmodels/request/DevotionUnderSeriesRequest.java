/*
 * Fetches the series list for the logged-in user as a Series array. It builds the URL from the
 * base URL and the cached user's token. It then runs a GET through the RestTemplate that the
 * RoboSpice service supplies via getRestTemplate, after adding to it a Jackson converter
 * registered for text/html. createCacheKey returns null and so offers no key.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Series;
import com.braravia.dvo.viewmodels.model.User;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DevotionUnderSeriesRequest extends SpringAndroidSpiceRequest<Series[]> {

    private final Context context;

    public DevotionUnderSeriesRequest(Context context) {
        super(Series[].class);
        this.context = context;
    }

    @Override
    public Series[] loadDataFromNetwork() throws Exception {
        final User loginAccount = CacheManager.getCachedLoginUser(context);
        final String token = loginAccount.getToken();
        // Placeholders in api_series_listing take the base URL, then the token.
        final String url = String.format(context.getString(R.string.api_series_listing), context.getString(R.string.base_api_url), token);
        HttpHeaders headers = new HttpHeaders();
        RestTemplate template = getRestTemplate();
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        // setSupportedMediaTypes replaces the converter's media types, so this converter reads
        // only replies labelled text/html and parses them as JSON. Other content types fall to the
        // converters the supplied template already holds.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        template.getMessageConverters().add(converter);
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        AppUtil.manageRequestTimeOuts(getRestTemplate());
        ResponseEntity<Series[]> response = getRestTemplate().exchange(url, HttpMethod.GET, entity, Series[].class);
        return response.getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
