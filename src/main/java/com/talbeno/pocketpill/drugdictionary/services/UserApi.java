/*
 * Retrofit endpoints for account access: social login, sign-up, sign-in and a patient search by
 * mobile number. The three sign-in and sign-up calls answer with ApiResponse<Object>, so callers
 * must read the shape of the data themselves.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.LoginCredentials;
import com.talbeno.pocketpill.drugdictionary.model.PatientDetails;
import com.talbeno.pocketpill.drugdictionary.model.SignUpRequest;
import com.talbeno.pocketpill.drugdictionary.model.SocialSignUpRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

import java.util.List;

public interface UserApi {

    @POST("api/1.0/social")
    Observable<ApiResponse<Object>> socialLogin(@Body SocialSignUpRequest socialSignUpRequest);

    @POST("api/1.0/signUp")
    Observable<ApiResponse<Object>> signUp(@Body SignUpRequest signUpRequest);

    @POST("api/1.0/signIn")
    Observable<ApiResponse<Object>> signIn(@Body LoginCredentials loginCredentials);

    /**
     * The mobile number is URL-encoded into the path by Retrofit, and the reply is a list, so one
     * number can match more than one patient.
     */
    @GET("api/1.0/pocketPill/patients/search/mobile/{mobileNumber}")
    Observable<ApiResponse<List<PatientDetails>>> getPatientsForMobileNumber(@Path("mobileNumber") String mobileNumber);

}
