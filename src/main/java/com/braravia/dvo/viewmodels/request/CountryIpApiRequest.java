/*
 * Looks up country details with a GET to a URL taken entirely from the api_country_ip resource,
 * with no base URL and no token. The body is parsed into one CountryDetail object.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.model.CountryDetail;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CountryIpApiRequest extends SpringAndroidSpiceRequest<CountryDetail> {

    private final Context context;

    public CountryIpApiRequest(Context context) {
        super(CountryDetail.class);
        this.context = context;
    }

    @Override
    public CountryDetail loadDataFromNetwork() throws Exception {
        // String.format receives no arguments, so the resource must hold the complete URL with no
        // format specifiers; a %s in it would throw MissingFormatArgumentException.
        String url = String.format(context.getString(R.string.api_country_ip));
        HttpHeaders requestHeaders = new HttpHeaders();
        RestTemplate restTemplate = getRestTemplate();
        MappingJacksonHttpMessageConverter jackson = new MappingJacksonHttpMessageConverter();
        // This converter accepts text/plain, unlike the text/html setting in the token-based
        // requests, so a JSON reply labelled text/plain is parsed.
        jackson.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_PLAIN));
        restTemplate.getMessageConverters().add(jackson);
        HttpEntity requestEntity = new HttpEntity<Object>(requestHeaders);
        AppUtil.manageRequestTimeOuts(this.getRestTemplate());
        // The body is mapped to a single object, not an array.
        ResponseEntity<CountryDetail> response = getRestTemplate().exchange(url, HttpMethod.GET, requestEntity, CountryDetail.class);
        return response.getBody();
    }


    public String createCacheKey() {
        return null;
    }
}
