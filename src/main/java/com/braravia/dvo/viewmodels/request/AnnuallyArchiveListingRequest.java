/*
 * Fetches the annual listing as an AnnualList array. loadDataFromNetwork reads the cached login
 * token, formats it and a seconds timestamp into the api_annual_listing template, and sends a GET
 * with no body or custom headers. The GET goes through a RestTemplate whose only converter is
 * Jackson, backed by the tolerant mapper from createObjectMapper.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.AnnualList;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class AnnuallyArchiveListingRequest extends SpringAndroidSpiceRequest<AnnualList[]> {

    private final Context context;

    public AnnuallyArchiveListingRequest(Context context) {
        super(AnnualList[].class);
        this.context = context;
    }
    /**
     * Builds a tolerant Jackson mapper. Unknown properties are ignored, a null for a primitive
     * field leaves its default, and empty strings read as null objects. A lone object where an
     * array is expected becomes a one-element array, so a body of {"id":1} deserializes as an
     * AnnualList array of length 1.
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
    public AnnualList[] loadDataFromNetwork() throws Exception {
        String token = CacheManager.getCachedLoginUser(context).getToken();
        // Integer division drops the milliseconds, e.g. 1700000000123 becomes "1700000000".
        String currentUTCTime =  String.valueOf(System.currentTimeMillis() / 1000);
        // The template receives the base URL, then the timestamp, then the token, so its format
        // specifiers must follow that order.
        String url = String.format(context.getString(R.string.api_annual_listing), context.getString(R.string.base_api_url),currentUTCTime, token);
        HttpHeaders requestHeaders = new HttpHeaders();
        // The false argument leaves out Spring's default converters, so the Jackson converter
        // added below is the only one and the reply must be JSON it can read.
        RestTemplate restTemplate=new RestTemplate(false);
        MappingJacksonHttpMessageConverter messageConverter = new MappingJacksonHttpMessageConverter();
        ObjectMapper objectMapper=createObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        messageConverter.setObjectMapper(objectMapper);
        restTemplate.getMessageConverters().add(messageConverter);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        AppUtil.manageRequestTimeOuts(restTemplate);
        ResponseEntity<AnnualList[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, AnnualList[].class);
        return response.getBody();
    }


    public String createCacheKey() {
        return null;
    }
}
