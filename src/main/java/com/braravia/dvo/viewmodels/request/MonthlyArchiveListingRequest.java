/*
 * Loads the devotions published between two epoch-second bounds as a Devotion array, for a monthly
 * archive. createCacheKey names the result by the month and year of the start bound.
 * loadDataFromNetwork puts both bounds and the cached user's token into a URL and GETs it through
 * a RestTemplate whose only converter is a lenient Jackson mapper.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Devotion;
import com.braravia.dvo.viewmodels.model.User;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Calendar;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MonthlyArchiveListingRequest extends SpringAndroidSpiceRequest<Devotion[]> {

    private final Context context;
    /**
     * Start of the range in seconds since the epoch; it is used both in the URL and for the cache
     * key.
     */
    private final Long startEpoch;
    /**
     * End of the range in seconds since the epoch, sent to the server unchanged.
     */
    private final Long endEpoch;

    public MonthlyArchiveListingRequest(Context context, Long startEpoch, Long endEpoch) {
        super(Devotion[].class);
        this.context = context;
        this.startEpoch = startEpoch;
        this.endEpoch = endEpoch;
    }

    /**
     * Derives the key from the start bound only, so two requests that start in the same month and
     * year share a key even if their end bounds differ.
     */
    public String createCacheKey() {
        final Calendar calendar = Calendar.getInstance();
        // The bounds are in seconds while Calendar needs milliseconds, hence the factor of 1000.
        // startEpoch must be non-null, or unboxing it here throws NullPointerException. The month
        // is read in the device's default time zone.
        calendar.setTimeInMillis(this.startEpoch * 1000L);
        // Calendar.MONTH counts from 0, so a start in December gives "11", followed by the
        // four-digit year and "archive".
        return String.valueOf(calendar.get(Calendar.MONTH))+String.valueOf(calendar.get(Calendar.YEAR))+"archive";
    }

    /**
     * Builds a lenient mapper. Unknown fields are ignored, a null for a primitive becomes its
     * default (0 for an int), and numbers are accepted for enums. A lone object becomes a
     * one-element array, an empty string for an object becomes null, and untyped JSON arrays
     * become Java arrays.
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
        final User loginAccount = CacheManager.getCachedLoginUser(context);
        final String token = loginAccount.getToken();
        // The bounds go into the URL as plain decimal seconds. A null Long would be written as the
        // text "null".
        final String strStartTime = String.valueOf(startEpoch);
        final String strEndTime = String.valueOf(endEpoch);
        // Placeholders in api_month_listing take the base URL, start, end, then the token.
        final String url = String.format(context.getString(R.string.api_month_listing), context.getString(R.string.base_api_url), strStartTime, strEndTime, token);
        HttpHeaders headers = new HttpHeaders();
        // false excludes Spring's default converters, so the Jackson converter added below is the
        // only reader.
        final RestTemplate template = new RestTemplate(false);
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        final ObjectMapper objectMapper = createObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        converter.setObjectMapper(objectMapper);
        template.getMessageConverters().add(converter);
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        // Timeouts are set on this template before the GET that uses it.
        AppUtil.manageRequestTimeOuts(template);
        ResponseEntity<Devotion[]> response = template.exchange(url, HttpMethod.GET, entity, Devotion[].class);
        return response.getBody();
    }
}
