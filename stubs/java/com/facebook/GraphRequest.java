// Plain stand-in for the Facebook Graph API's "me" request (the served Facebook SDK is not used; the
// service is not rebuilt): answers, from the profile signed in with the token, the requested "fields"
// among id, first_name, last_name, name and email, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = me();
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields", "id,name");
        List<String> wanted = Arrays.asList(fields.replace(" ", "").split(","));
        Profile p = accessToken.profile;
        JSONObject me = new JSONObject();
        try {
            if (wanted.contains("id")) me.put("id", accessToken.getUserId());
            if (wanted.contains("first_name") && p.getFirstName() != null) me.put("first_name", p.getFirstName());
            if (wanted.contains("last_name") && p.getLastName() != null) me.put("last_name", p.getLastName());
            if (wanted.contains("name")) me.put("name", (p.getFirstName() + " " + p.getLastName()).trim());
            if (wanted.contains("email") && accessToken.email != null) me.put("email", accessToken.email);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
