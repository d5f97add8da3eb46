/*
 * Subscribes a person to a list by posting a MailChimpSubscriber as JSON and returns the decoded
 * MailChimpSubscriptionResponse. The target URL is a resource string used as is, with no base URL
 * or token. A new RestTemplate gets one Jackson converter whose mapper, from createObjectMapper,
 * tolerates loose or partial replies.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.viewmodels.model.MailChimpSubscriber;
import com.braravia.dvo.viewmodels.model.MailChimpSubscriptionResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SubscribeMailChimpListRequest extends SpringAndroidSpiceRequest<MailChimpSubscriptionResponse> {
    private final Context context;
    private final MailChimpSubscriber mailChimpSubscriber;

    public SubscribeMailChimpListRequest(Context context, MailChimpSubscriber mailChimpSubscriber) {
        super(MailChimpSubscriptionResponse.class);
        this.context = context;
        this.mailChimpSubscriber = mailChimpSubscriber;
    }

    /**
     * Builds a lenient mapper: unknown fields are ignored, a JSON null for a primitive leaves its
     * default, and numbers are accepted for enum values.
     */
    private ObjectMapper createObjectMapper() {
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_NUMBERS_FOR_ENUMS, false);
        // A lone value fills an array field, so "tag" is read as a one-element array; the next
        // setting maps an empty string to null for object fields.
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        // JSON arrays bound to untyped targets become Object[] rather than List.
        objMapper.configure(DeserializationConfig.Feature.USE_JAVA_ARRAY_FOR_JSON_ARRAY, true);
        return objMapper;
    }

    @Override
    public MailChimpSubscriptionResponse loadDataFromNetwork() throws Exception {
        // The whole URL comes from this resource string, with nothing formatted into it.
        String url = context.getString(R.string.api_subscribe_mailchimp_list);

        HttpHeaders requestHeaders = new HttpHeaders();
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        ObjectMapper objMapper = createObjectMapper();
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        jsonConverter.setObjectMapper(objMapper);
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        // False leaves out the default converters, so writing the subscriber and reading the reply
        // both go through the lenient Jackson converter.
        RestTemplate restTemplate = new RestTemplate(false);

        ObjectMapper om = new ObjectMapper();
        om.writer().withDefaultPrettyPrinter().writeValueAsString(mailChimpSubscriber);
        // Jackson serializes the subscriber as the body under the JSON content type set above.
        HttpEntity<MailChimpSubscriber> requestEntity = new HttpEntity<MailChimpSubscriber>(mailChimpSubscriber, requestHeaders);
        restTemplate.getMessageConverters().add(jsonConverter);

        AppUtil.manageRequestTimeOuts(restTemplate);
        // Error statuses come back as Spring client exceptions; only a 2xx reply is decoded.
        return restTemplate.exchange(url, HttpMethod.POST, requestEntity, MailChimpSubscriptionResponse.class).getBody();
    }

    /**
     * Returns null, so no key is derived from the subscriber.
     */
    public String createCacheKey() {
        return null;
    }
}
