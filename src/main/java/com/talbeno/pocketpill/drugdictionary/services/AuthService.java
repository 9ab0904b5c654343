package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.AuthResponse;
import com.talbeno.pocketpill.drugdictionary.model.PhoneCredentials;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRegistration;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRequest;

import d.c.a_2;
import d.c.n;
import rx.b_2;

/**
 * Phone-based sign-in and registration calls. Each one sends its model in the body.
 */
public interface AuthService {
    @n(a = "api/authenticate")
    b_2<ApiResponse<AuthResponse>> authenticateUser(@a_2 PhoneCredentials credentials);
    /**
     * Uses the raw ApiResponse type, so callers get no typed payload.
     */
    @n(a = "api/userRegistrationStatus")
    b_2<ApiResponse>registrationStatus(@a_2 PhoneRequest request);
    @n(a = "api/register")
    b_2<ApiResponse<AuthResponse>>registerUser(@a_2 PhoneRegistration phoneRegistration);

}
