/*
 * Posts a purchase receipt to the server for validation and returns the decoded
 * ValidateReceiptResponse. Receipt fields are formatted into the URL along with the cached user's
 * token, and the same Receipt is also serialized as the JSON body. A new RestTemplate with only a
 * Jackson converter writes the body and reads the reply.
 */
package com.braravia.dvo.viewmodels.request;

import android.content.Context;

import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.AppUtil;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.viewmodels.model.Receipt;
import com.braravia.dvo.viewmodels.model.ValidateReceiptResponse;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ReceiptValidationRequest extends SpringAndroidSpiceRequest<ValidateReceiptResponse> {
    private final Context context;
    private final Receipt receipt;

    public ReceiptValidationRequest(Context context, Receipt receipt) {
        super(ValidateReceiptResponse.class);
        this.context = context;
        this.receipt = receipt;
    }

    @Override
    public ValidateReceiptResponse loadDataFromNetwork() throws Exception {
        String authToken = CacheManager.getCachedLoginUser(context).getToken();
        // Arguments fill the resource pattern in this order: base URL, token, package name,
        // product id, item type, purchase token. Reordering them changes which value lands in
        // which placeholder.
        String url = String.format(context.getString(R.string.api_receipt_validation),
                context.getString(R.string.base_api_url), authToken, receipt.getPackageName(),
                receipt.getProductId(), receipt.getItemType(), receipt.getPurchaseToken());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        // With false, no default converters exist, so the Jackson converter must be added before
        // exchange; without it neither the Receipt body can be written nor the reply read.
        RestTemplate restTemplate = new RestTemplate(false);
        MappingJacksonHttpMessageConverter jsonConverter = new MappingJacksonHttpMessageConverter();
        ObjectMapper objMapper = new ObjectMapper();
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        jsonConverter.setObjectMapper(objMapper);

        // The Receipt is sent as the body as well, serialized by the Jackson converter under the
        // JSON content type set above.
        HttpEntity<Receipt> requestEntity = new HttpEntity<Receipt>(receipt, requestHeaders);
        restTemplate.getMessageConverters().add(jsonConverter);
        // Runs after the converter is added and before exchange, so its settings apply to this
        // call.
        AppUtil.manageRequestTimeOuts(restTemplate);
        // Error statuses are thrown to the caller as Spring client exceptions; a 2xx reply is
        // decoded into ValidateReceiptResponse.
        return restTemplate.exchange(url, HttpMethod.POST, requestEntity, ValidateReceiptResponse.class).getBody();
    }

    public String createCacheKey() {
        return null;
    }
}
