package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the mailing-list subscribe call. Only its arrival is used, so it has no properties;
 * unknown keys are ignored and any JSON object maps to an empty instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailChimpSubscriptionResponse {
}
