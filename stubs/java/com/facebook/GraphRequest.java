/*
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK), with only the members that the app
 * calls: the Graph "me" request, answered from the stand-in account (StandInAccount) without any
 * network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the stand-in account can log in, so the token always belongs to it.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread with the profile fields named in the "fields" parameter (Graph's
     * default is id,name); a field such as picture.type(large) selects "picture". Fields that the
     * profile lacks are left out, as Graph leaves them out.
     */
    public void executeAsync() {
        JSONObject me = StandInAccount.getMe();
        JSONObject object = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.split("[.{]")[0];
                if (me.has(name)) {
                    object.put(name, me.get(name));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GraphResponse response = new GraphResponse(object.toString());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(object, response));
    }
}
