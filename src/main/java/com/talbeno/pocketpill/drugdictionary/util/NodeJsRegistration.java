package com.talbeno.pocketpill.drugdictionary.util;

import android.content.Context;
import android.util.Log;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.AuthResponse;
import com.talbeno.pocketpill.drugdictionary.model.PhoneCredentials;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRegistration;
import com.talbeno.pocketpill.drugdictionary.model.PhoneRequest;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.services.AuthService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Links the signed-in Pocket Pill user to a user of the node server. The stored user's mobile
 * number is looked up there; a known number signs in, an unknown one is registered with the Pocket
 * Pill user id. Either answer's token and node user are stored (AppPreferences.setNodeJsToken and
 * setNodeUser), and the node user's id is what the e-pharmacy address calls use.
 */
public class NodeJsRegistration {

    private Context mContext;
    private AuthService authService;

    public NodeJsRegistration(Context context) {
        mContext = context;
        authService = ServiceFactory.createService(AuthService.class);
    }

    /**
     * Callers only call this when a user is stored. A failed status look-up does nothing, so the
     * next check (BottomBarActivity, while no node user is stored) tries again.
     */
    public void isUserAlreadyRegistered() {
        final UserInfo user = AppPreferences.getUser(mContext);
        PhoneRequest request = new PhoneRequest();
        request.phoneNumber = user.mob;
        authService.registrationStatus(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse>() {
                    @Override
                    public ApiResponse call(Throwable throwable) {
                        return new ApiResponse("" + throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse>() {
                    @Override
                    public void call(ApiResponse apiResponse) {
                        if (!apiResponse.success) {
                            Log.e("NodeJsRegistration", "" + apiResponse.message);
                        } else if (Boolean.TRUE.equals(apiResponse.data)) {
                            PhoneCredentials credentials = new PhoneCredentials();
                            credentials.phoneNumber = user.mob;
                            credentials.password = user.userId;
                            storeNodeUser(authService.authenticateUser(credentials));
                        } else {
                            PhoneRegistration registration = new PhoneRegistration();
                            registration.phoneNumber = user.mob;
                            registration.password = user.userId;
                            registration.pocketpillUserId = user.userId;
                            storeNodeUser(authService.registerUser(registration));
                        }
                    }
                });
    }

    private void storeNodeUser(Observable<ApiResponse<AuthResponse>> authCall) {
        authCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<AuthResponse>>() {
                    @Override
                    public ApiResponse<AuthResponse> call(Throwable throwable) {
                        return new ApiResponse<>("" + throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse<AuthResponse>>() {
                    @Override
                    public void call(ApiResponse<AuthResponse> response) {
                        if (response.success && response.data != null && response.data.user != null) {
                            AppPreferences.setNodeJsToken(mContext, response.data.token);
                            AppPreferences.setNodeUser(mContext, response.data.user);
                        } else {
                            Log.e("NodeJsRegistration", "" + response.message);
                        }
                    }
                });
    }
}
