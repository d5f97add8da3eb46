/*
 * Empty Jackson-mapped type: because unknown keys are ignored, any JSON object decodes into it and
 * every key is dropped.
 */
package com.braravia.dvo.viewmodels.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Track {
}
