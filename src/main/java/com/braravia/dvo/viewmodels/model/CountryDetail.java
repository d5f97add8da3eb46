package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the country-by-IP lookup. No value of it is read, so it has no properties; unknown
 * keys are ignored and any JSON object maps to an empty instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryDetail {
}
