/*
 * Fetches the dashboard's Devotion array with a GET whose URL carries the cached login token and a
 * seconds timestamp shifted by the device's time zone. It uses its own RestTemplate with Jackson
 * as the only converter, backed by the tolerant mapper from createObjectMapper. Loose or
 * single-object replies therefore still become an array; no body or custom headers are sent.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.TimeZone;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class DashboardContentRequest extends SpringAndroidSpiceRequest<Devotion[]> {

    private final Context context;

    public DashboardContentRequest(Context context) {
        super(Devotion[].class);
        this.context = context;
    }

    /**
     * Uses the same tolerant settings as the annual listing: unknown properties are ignored and
     * empty strings read as null objects. A single object is accepted where a Devotion array is
     * expected, so {"id":3} becomes a one-element array.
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
        String token = CacheManager.getCachedLoginUser(context).getToken();
        // Adds the default zone's raw offset before dividing; the raw offset is the standard
        // offset and leaves out daylight saving. For example, 1700000000123 ms plus 3600000 ms
        // gives 1700003600 seconds, and in a zone west of zero the offset is negative, so the
        // value drops.
        long currentUnixTime = (System.currentTimeMillis()+TimeZone.getDefault().getRawOffset()) / 1000L;
        String currentUTCTime = String.valueOf(currentUnixTime);
        // The argument order here is base URL, token, timestamp, so the template's slots must be
        // in that order.
        String url = String.format(context.getString(R.string.api_dashboard_content), context.getString(R.string.base_api_url), token , currentUTCTime);

        HttpHeaders requestHeaders = new HttpHeaders();
        // The false argument leaves out Spring's default converters, so the Jackson converter
        // below is the only one and the reply must be JSON it can read.
        RestTemplate restTemplate=new RestTemplate(false);
        MappingJacksonHttpMessageConverter jackson = new MappingJacksonHttpMessageConverter();
        ObjectMapper objectMapper=createObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        jackson.setObjectMapper(objectMapper);
        restTemplate.getMessageConverters().add(jackson);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        AppUtil.manageRequestTimeOuts(restTemplate);
        ResponseEntity<Devotion[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Devotion[].class);
        return response.getBody();
    }



    public String createCacheKey() {
        return null;
    }
}
