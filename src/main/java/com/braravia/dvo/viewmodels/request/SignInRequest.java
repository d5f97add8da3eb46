/*
 * Logs a user in by posting their account as JSON and returns the User the server sends back. A
 * new RestTemplate with no default converters gets one Jackson converter, which writes the request
 * and reads the reply. No auth token is needed; the URL is the login pattern filled with the base
 * URL.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.model.User;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SignInRequest extends SpringAndroidSpiceRequest<User> {
    private final Context context;
    /**
     * Serialized whole as the request body, so every property Jackson writes from User is sent.
     */
    private final User loginAccount;

    public SignInRequest(Context context, User loginAccount) {
        super(User.class);
        this.context = context;
        this.loginAccount = loginAccount;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        String url = String.format(context.getString(R.string.api_login),
                context.getString(R.string.base_api_url));
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", loginAccount.getEmail());
        jsonBody.put("password", loginAccount.getPassword());

        HttpHeaders requestHeaders = new HttpHeaders();
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        ObjectMapper objMapper = new ObjectMapper();
        // Accepts a single JSON value where the User model expects an array.
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        jsonConverter.setObjectMapper(objMapper);

        // log-in user
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // False means no default converters, so the Jackson converter added below is the only one.
        RestTemplate restTemplate = new RestTemplate(false);
        // The body is loginAccount itself, written as JSON by the Jackson converter.
        HttpEntity<User> requestEntity = new HttpEntity<User>(loginAccount, requestHeaders);
        restTemplate.getMessageConverters().add(jsonConverter);

        AppUtil.manageRequestTimeOuts(restTemplate);
        // Error statuses reach the caller as Spring client exceptions; on success the decoded User
        // is returned.
        return restTemplate.exchange(url, HttpMethod.POST, requestEntity, User.class).getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
