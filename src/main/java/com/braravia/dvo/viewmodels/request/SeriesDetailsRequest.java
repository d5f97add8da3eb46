/*
 * Loads the devotions of one series as a Devotion array with an HTTP GET. Unlike the other
 * requests, it reuses the RestTemplate supplied by the spice service, so converter changes made
 * here persist across calls. It registers, once, a Jackson converter that treats text/html replies
 * as JSON. The series id and the cached token are formatted into the URL, and the cache key is the
 * series id.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SeriesDetailsRequest extends SpringAndroidSpiceRequest<Devotion[]> {
    private final Context context;
    private final int seriesId;

    public SeriesDetailsRequest(Context context, int seriesId) {
        super(Devotion[].class);
        this.context = context;
        this.seriesId = seriesId;
    }

    @Override
    public Devotion[] loadDataFromNetwork() throws Exception {
        String authToken = CacheManager.getCachedLoginUser(context).getToken();
        // Example: seriesId 42 becomes "42" and fills the placeholder after the base URL; the
        // token fills the one after that.
        String seriesIdStr = String.valueOf(seriesId);
        String url = String.format(context.getString(R.string.api_series_details),
                context.getString(R.string.base_api_url), seriesIdStr, authToken);
        HttpHeaders requestHeaders = new HttpHeaders();

        // Uses the template supplied by the spice service, not a new one. The service keeps it for
        // every later request, so the converter is added only while none there reads text/html.
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        // Limits this converter to text/html, so it decodes bodies that the server labels as HTML
        // into Devotion[].
        jsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        // Without this check, every call would append another converter to the shared template's
        // list.
        if (restTemplate.getMessageConverters().stream().noneMatch(c -> c.getSupportedMediaTypes().contains(MediaType.TEXT_HTML))) {
            restTemplate.getMessageConverters().add(jsonConverter);
        }

        // The GET carries empty headers and no body.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(requestHeaders);
        AppUtil.manageRequestTimeOuts(getRestTemplate());
        // A non-2xx status is thrown as a Spring client exception; a 2xx reply is decoded into
        // Devotion[].
        return getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, Devotion[].class).getBody();
    }

    public String createCacheKey() {
        // Built from the series id alone, so 42 gives "42"; the user's token plays no part in the
        // key.
        return String.valueOf(seriesId);
    }
}
