/*
 * Sends an edited profile to the server and returns the User the server answers with. The token
 * comes from the cached login user, while the body is the User handed to the constructor, so the
 * two are separate objects. The POST goes through a template holding only a Jackson converter,
 * which writes the body as JSON and reads the reply.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.User;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class EditProfileRequest extends SpringAndroidSpiceRequest<User> {

    private final Context context;
    private final User loginAccount;

    public EditProfileRequest(Context context, User loginAccount) {
        super(User.class);
        this.context = context;
        this.loginAccount = loginAccount;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        final User account = CacheManager.getCachedLoginUser(context);
        final String token = account.getToken();
        final String url = String.format(context.getString(R.string.api_edit_user_profile), context.getString(R.string.base_api_url), token);

        HttpHeaders headers = new HttpHeaders();
        // Declaring application/json lets the Jackson converter be picked to write the User body.
        headers.setContentType(MediaType.APPLICATION_JSON);
        final RestTemplate template = new RestTemplate(false);
        final MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
        final ObjectMapper objectMapper = new ObjectMapper();
        // This setting lets a reply given as a single value bind where an array is expected. Every
        // other mapper setting stays at Jackson's default, so an unknown field in the reply makes
        // parsing fail.
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        converter.setObjectMapper(objectMapper);
        HttpEntity<?> entity = new HttpEntity<Object>(loginAccount, headers);
        template.getMessageConverters().add(converter);
        AppUtil.manageRequestTimeOuts(template);
        ResponseEntity<User> response = template.exchange(url, HttpMethod.POST, entity, User.class);
        return response.getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
