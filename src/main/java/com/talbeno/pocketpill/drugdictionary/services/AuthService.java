/*
 * Declares the phone sign-in calls as Retrofit endpoints. Each returns an RxJava Observable, and
 * each POSTs its argument as the request body, serialized by whatever converter the Retrofit
 * instance uses.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.AuthResponse;
import com.talbeno.pocketpill.drugdictionary.model.PhoneCredentials;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRegistration;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

public interface AuthService {
    @POST("api/authenticate")
    Observable<ApiResponse<AuthResponse>> authenticateUser(@Body PhoneCredentials credentials);
    /**
     * Unlike the other two calls, this response type has no payload parameter, so any data in the
     * reply body stays untyped.
     */
    @POST("api/userRegistrationStatus")
    Observable<ApiResponse>registrationStatus(@Body PhoneRequest request);
    @POST("api/register")
    Observable<ApiResponse<AuthResponse>>registerUser(@Body PhoneRegistration phoneRegistration);

}
