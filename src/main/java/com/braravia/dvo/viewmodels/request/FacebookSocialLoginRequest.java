/*
 * Exchanges a Facebook access token for the app's User through a POST. It needs no cached login
 * user, because the access token goes straight into the URL. The POST carries only empty headers
 * and runs on the service-supplied RestTemplate after a text/html Jackson converter is added to
 * it.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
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

public class FacebookSocialLoginRequest extends SpringAndroidSpiceRequest<User> {

    private final Context context;
    private final String accessToken;
    public FacebookSocialLoginRequest(Context context, String accessToken) {
        super(User.class);
        this.context = context;
        this.accessToken = accessToken;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // Placeholders in api_facebook_social_login take the base URL, then the access token.
        // String.format inserts the token as given, with no URL encoding.
        final String url = String.format(context.getString(R.string.api_facebook_social_login), context.getString(R.string.base_api_url), accessToken);
        HttpHeaders headers = new HttpHeaders();
        RestTemplate template = getRestTemplate();
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        // Lets a JSON reply labelled text/html be parsed into User.
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
        template.getMessageConverters().add(converter);
        HttpEntity<?> entity = new HttpEntity<Object>(headers);
        AppUtil.manageRequestTimeOuts(getRestTemplate());
        ResponseEntity<User> response = getRestTemplate().exchange(url, HttpMethod.POST, entity, User.class);
        return response.getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
