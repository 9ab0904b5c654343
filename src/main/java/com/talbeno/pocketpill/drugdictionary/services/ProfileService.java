/*
 * Looks up profile data. A social-login profile is POSTed to get login details, and a mobile
 * number can be checked against existing accounts.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.LoginResponse;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.model.SuccessResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

public interface ProfileService {
    @POST("api/1.0/pocketPill/authenticate")
    Observable<ApiResponse<LoginResponse>> getProfileDetailsForAvailableUser(@Body SocialProfile socialProfile);
    /**
     * Returns a bare SuccessResponse instead of an ApiResponse wrapper, and the number is
     * URL-encoded into the final path segment.
     */
    @GET("api/1.0/pocketPill/user/checkByMob/{mobileNumber}")
    Observable<SuccessResponse> checkUserAlreadyExistByMobileNumber(@Path("mobileNumber") String mobileNumber);
}
