package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.LoginResponse;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.model.SuccessResponse;

import d.c.a_2;
import d.c.f;
import d.c.n;
import d.c.r;
import rx.b_2;

/**
 * Profile lookups. This login goes to api/1.0/pocketPill/authenticate, separate from AuthService's
 * api/authenticate.
 */
public interface ProfileService {
    @n(a = "api/1.0/pocketPill/authenticate")
    b_2<ApiResponse<LoginResponse>> getProfileDetailsForAvailableUser(@a_2 SocialProfile socialProfile);
    /**
     * The mobile number is put into the path as given. The result is a SuccessResponse, not an
     * ApiResponse.
     */
    @f(a = "api/1.0/pocketPill/user/checkByMob/{mobileNumber}")
    b_2<SuccessResponse> checkUserAlreadyExistByMobileNumber(@r(a = "mobileNumber") String mobileNumber);
}
