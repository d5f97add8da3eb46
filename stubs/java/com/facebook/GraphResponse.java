/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK), with only the members that the
 * app calls.
 */
package com.facebook;

public class GraphResponse {
    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
