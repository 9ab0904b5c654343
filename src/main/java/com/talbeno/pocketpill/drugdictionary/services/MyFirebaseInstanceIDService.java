/*
 * Reacts to a refreshed Firebase messaging token by saving it locally, passing it to the CleverTap
 * SDK and posting the device's details to the backend. onTokenRefresh runs these steps in that
 * order. sendRegistrationToServer builds a DeviceInfo from the stored user, the token and the
 * saved profession, then sends it once with Volley and ignores the outcome.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.talbeno.pocketpill.drugdictionary.model.DeviceInfo;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    //this service is called after the new token is generated

    private void sendRegistrationToServer(final String token) {

        // Fields stay unset when their source is missing: no token means no fcmToken, and an empty
        // or absent profession is left out, while the user id falls back to an empty string.
        DeviceInfo deviceInfo = new DeviceInfo();

        UserInfo user = AppPreferences.getUser(getApplicationContext());

        if (user != null && user.userId != null) {
            deviceInfo.setUserId(user.userId);
        } else {
            deviceInfo.setUserId("");
        }

        if (token != null)
            deviceInfo.setFcmToken(token);

        // The version string sent is fixed in the code, not read from the package.
        deviceInfo.setAppVersion("3.2.3");

        if (SharedPrefs.getString(this, "profession_value") != null && SharedPrefs.getString(this, "profession_value").length() > 0)
            deviceInfo.setUserProfession(SharedPrefs.getString(this, "profession_value"));

        // A new request queue is created on every call.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // Gson turns DeviceInfo into the JSON body, posted to the device API base URL from
        // preferences plus the userDevice path; both listeners do nothing, so success and failure
        // look the same to the app.
        JsonObjectRequest deviceDetailsUploadRequest = new JsonObjectRequest(Request.Method.POST, AppPreferences.getDeviceApiUrl(this) + "api/drugapp/2.0/user/userDevice", new Gson().toJson(deviceInfo), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ///JSON POSTED SUCCESSFULLY
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //FAILED TO POST
            }
        });
        // A 10 second timeout, zero retries and a backoff multiplier of 1 give exactly one
        // attempt.
        deviceDetailsUploadRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));
        queue.add(deviceDetailsUploadRequest);

    }

    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + token);
        new Handler(Looper.getMainLooper());
        //saving to Prefs
        AppUtils.setString(getApplicationContext(), "fcm_token", token);
        //Refreshing to clevertap

        try {
            // Both CleverTap exceptions are only logged, so the server upload below still happens.
            com.clevertap.android.sdk.CleverTapAPI.getInstance(getApplicationContext()).data.pushFcmRegistrationId(token, true);

        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
            Log.e("Clevertap", "meta data not found");
        } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
            Log.e("Clevertap", "clevertap permissions not satisfied");
        }

        // Runs last, after the token has been saved and handed to CleverTap.
        sendRegistrationToServer(token);
    }

}
