/*
 * Part of the stand-in for the Facebook Android SDK; the real SDK has no such class. It reads the
 * one stand-in Facebook account from the class-path file facebook/profile.json: "access_token" is
 * the token that log-in hands out (the replacement server reads the same file and accepts that
 * token for this account), and "me" is the profile that the Graph "me" request returns.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StandInAccount {

    private StandInAccount() {
    }

    public static String getAccessToken() {
        return read().optString("access_token");
    }

    static JSONObject getMe() {
        return read().optJSONObject("me");
    }

    private static JSONObject read() {
        try (InputStream in = StandInAccount.class.getResourceAsStream("/facebook/profile.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("facebook/profile.json cannot be read", e);
        }
    }
}
