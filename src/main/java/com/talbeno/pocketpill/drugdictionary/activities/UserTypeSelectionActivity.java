/*
 * Runs phone-number sign-in after the user has picked a user type, then sends the user on to the
 * right screen. The login button, which needs the terms checkbox ticked, or a "sellerList" launch
 * extra opens AccountKitActivity. Its result gives an access token, the account lookup gives a
 * phone number, and the server is asked whether that number is registered. A known number is
 * exchanged for a PocketPill token and user profile, which are stored, sent to CleverTap and
 * followed by a user-type update and a NodeJsRegistration check. An unknown number goes to
 * FillUserDetailsActivity. One ProgressDialog is shown before each network step and hidden in that
 * step's callbacks.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugInfo;
import com.talbeno.pocketpill.drugdictionary.model.LoginResponse;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.model.StringResponse;
import com.talbeno.pocketpill.drugdictionary.model.SuccessResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.model.UserTypeInfo;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.services.ProfileService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.NodeJsRegistration;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserTypeSelectionActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult in onLoginPhone and matched in onActivityResult. It is
     * public, static and not final, so assigning it elsewhere changes both sides at once.
     */
    public static int APP_REQUEST_CODE = 99;
    private RelativeLayout relativeLayout;
    Button loginBtn;
    OrmliteHelper ormHelper;
    LinearLayout loginInBtnlayout;
    CheckBox checkBox;
    CleverTapAPI cleverTap;

    private ProgressDialog progress;
    private EntityRepository<Brands> mBrandsRepository;
    private EntityRepository<GenericDrug> mGenericRepository;
    /**
     * Built in onCreate from the PocketPill token stored at that moment, and rebuilt in
     * updateUserType with the token that login stored.
     */
    private ClinicApi doctorAppointmentServices;
    /**
     * Built with an empty token, because it serves the calls made before any token exists: the
     * existence check and the login exchange.
     */
    private ProfileService pillReminderAuthService;
    private PocketPillApi analyticsService;
    private UserInfo userDTO;
    /**
     * Each of these three flags is read from the launch intent in onCreate and stays false when
     * the intent has no extras. They decide where the login flow ends and what is forwarded to
     * FillUserDetailsActivity.
     */
    private boolean isSellerActivity = false;
    private boolean bookmarkRedirection = false;
    private boolean splashRedirection;
    private boolean refillRedirection;
    List<DrugInfo> bookmarkDtoList = null;
    List<NamedEntity> entitiesList = new ArrayList<>();


    /**
     * Runs only after verifyUserMobileNumber has found the number registered. It sends the mobile
     * number and the AccountKit access token as a SocialProfile and, on a complete reply, stores
     * the session and hands over to updateUserType.
     */
    private void authenticateUserandLogin(final String mobileNumber, final String
            accessToken) {

        SocialProfile socialProfileDTO = new SocialProfile();
        socialProfileDTO.accessToken = accessToken;
        socialProfileDTO.mob = mobileNumber;

        progress.show();
        // The request is given Schedulers.io() and then AndroidSchedulers.mainThread(), so the
        // Toasts and dialog calls in the callbacks below run on the UI thread.
        pillReminderAuthService.getProfileDetailsForAvailableUser(socialProfileDTO).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<LoginResponse>>() {
                    @Override
                    public ApiResponse<LoginResponse> call(Throwable e) {
                        progress.hide();
                        ApiResponse<LoginResponse> response;
                        if (e != null && e.getMessage() != null) {
                            Toast.makeText(UserTypeSelectionActivity.this, "User Type " + e
                                    .getMessage(), Toast.LENGTH_SHORT).show();
                            response = new ApiResponse<LoginResponse>(e.getMessage());
                        } else {
                            response = new ApiResponse<LoginResponse>("Unknown error");
                        }
                        return response;
                    }
                })
                .subscribe(new Action1<ApiResponse<LoginResponse>>() {
                    @Override
                    public void call(ApiResponse<LoginResponse> response) {
                        // Nothing is stored unless data, token and userDTO are all non-null. A
                        // partial reply falls to the "response null" Toast below.
                        if (response.success) {
                            if (response.data != null && response.data.token != null && response
                                    .data.userDTO != null) {

                                // The token and user are saved before the CleverTap and navigation
                                // steps. nodeJsRegistration only proceeds when
                                // AppPreferences.getUser returns a user.
                                AppPreferences.setPocketPillToken(UserTypeSelectionActivity
                                        .this, response

                                        .data.token);
                                AppPreferences.setUser(UserTypeSelectionActivity.this, response
                                        .data.userDTO);

                                // A key is added only when its source field is non-null, so
                                // missing fields are left out of the map rather than sent as null.
                                HashMap<String, Object> profile = new HashMap<>();
                                if (response.data.userDTO.fullName != null) {
                                    profile.put("Name", response.data.userDTO.fullName);
                                }
                                if (response.data.userDTO.email != null) {
                                    profile.put("Email", response.data.userDTO.email);
                                }
                                if (response.data.userDTO.mob != null) {
                                    profile.put("Phone", response.data.userDTO.mob);
                                }
                                if (response.data.userDTO.gender != null) {
                                    // The match ignores case, so "male" or "MALE" gives "M". Every
                                    // other non-null value, such as "Female" or "other", gives
                                    // "F".
                                    if (response.data.userDTO.gender.equalsIgnoreCase("Male"))
                                        profile.put("Gender", "M");
                                    else profile.put("Gender", "F");
                                }
                                if (response.data.userDTO.avatarURL != null) {
                                    profile.put("Photo", response.data.userDTO.avatarURL);
                                }

                                // These three MSG flags are set to true on every successful login,
                                // whatever the profile holds.
                                profile.put("MSG-email", true);
                                profile.put("MSG-push", true);
                                profile.put("MSG-sms", true);
                                if (cleverTap != null) {
                                    cleverTap.profile.push(profile);
                                }
                                // userDTO was already checked at the top of this branch, so these
                                // steps always follow a complete login. updateUserType only starts
                                // an async request, so nodeJsRegistration runs before that
                                // request's callback navigates away.
                                if (response.data.userDTO != null) {
                                    SharedPrefs.setBoolean(UserTypeSelectionActivity.this,
                                            "user_login_status", true);
                                    AppUtils.setString(UserTypeSelectionActivity.this,
                                            "user_segregation", "done");
                                    updateUserType();
                                    nodeJsRegistration();

                                }

                            } else {
                                // The dialog is hidden here and in the branch below only on
                                // failure. On success it stays up until updateUserType's callback
                                // hides it.
                                Toast.makeText(UserTypeSelectionActivity.this, "response null " +
                                        "from server", Toast.LENGTH_SHORT).show();
                                progress.hide();
                            }
                        } else {
                            Toast.makeText(UserTypeSelectionActivity.this, "user login failed " +
                                    "response from server", Toast.LENGTH_SHORT).show();
                            progress.hide();
                        }
                    }
                });

    }

    /**
     * Resolves the signed-in AccountKit account. The string form of account.getPhoneNumber() becomes the phone
     * number, which is passed with the same access token to verifyUserMobileNumber.
     */
    private void getAccount(final String accessToken) {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                account.getId();
                String phoneNumberString = account.getPhoneNumber().toString();
                verifyUserMobileNumber(phoneNumberString, accessToken);

            }

            @Override
            public void onError(AccountKitError e) {
                // Dismisses the dialog that onActivityResult showed, if it is still showing. It
                // then only logs, so the user stays on this screen.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Log.e("AccountKit", e.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra
                    ("account_kit_log_in_result");
            // The result is tested in a fixed order: loginResult.getError() non-null, then
            // loginResult.wasCancelled(), then loginResult.getAccessToken() non-null. Only the third branch starts the
            // account lookup, passing loginResult.getAccessToken().getToken() as the access token.
            if (loginResult.getError() != null) {
                loginResult.getError().getErrorType().getMessage();
            } else if (loginResult.wasCancelled()) {
                // In seller mode onCreate hid the selection layout, so finishing here returns to
                // the caller instead of leaving an empty screen.
                if (isSellerActivity) {
                    finish();
                }
            } else if (loginResult.getAccessToken() != null) {
                progress.show();
                getAccount(loginResult.getAccessToken().getToken());
            }
        }
    }

    /**
     * Checks NodeJsRegistration only when a user is stored. On the login path,
     * AppPreferences.setUser has already stored one.
     */
    private void nodeJsRegistration() {
        NodeJsRegistration nodeRegistration = new NodeJsRegistration(this);
        if (AppPreferences.getUser(this) != null) {
            nodeRegistration.isUserAlreadyRegistered();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch extras are read before the layout and services are set up. getBoolean gives
        // false for any key that is absent.
        bookmarkDtoList = new ArrayList<>();
        ormHelper = new OrmliteHelper(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookmarkRedirection = extras.getBoolean("bookmark_redirct");
            splashRedirection = extras.getBoolean("splash_redirection");
            isSellerActivity = extras.getBoolean("sellerList");
            refillRedirection = extras.getBoolean("refill_redirection");

        }
        setContentView(com.talbeno.pocketpill.R.layout.activity_user_type_selection);
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences
                .getPocketPillToken(this));
        pillReminderAuthService = ServiceFactory.createService(ProfileService.class, "");
        analyticsService = ServiceFactory.createService(PocketPillApi.class);
        progress = new ProgressDialog(this);
        userDTO = AppPreferences.getUser(this);
        relativeLayout = (RelativeLayout) findViewById(com.talbeno.pocketpill.R.id
                .usertype_relative);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        progress.setCancelable(false);

        // Either exception from creating the CleverTap instance is caught and ignored, which
        // leaves cleverTap null and the login sends no profile.
        try {
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
        }

        AccessToken accessToken = AccountKit.getCurrentAccessToken();

        if (accessToken != null) {

            accessToken.getToken();

        }

        loginInBtnlayout = (LinearLayout) findViewById(com.talbeno.pocketpill.R.id
                .loginInBtnlayout);
        checkBox = (CheckBox) findViewById(com.talbeno.pocketpill.R.id.checkBox);
        loginBtn = (Button) findViewById(com.talbeno.pocketpill.R.id.loginBtn);
        // Seller mode skips the selection screen: the phone login starts at once and the layout is
        // hidden. Otherwise the layout is shown and login waits for the button.
        if (isSellerActivity) {
            onLoginPhone();
            relativeLayout.setVisibility(View.GONE);
        } else {
            relativeLayout.setVisibility(View.VISIBLE);
        }
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms checkbox must be ticked. When a user is already stored, login is
                // skipped and BottomBarActivity opens with CLEAR_TOP and NEW_TASK, then this
                // activity finishes.
                if (checkBox.isChecked()) {

                    if (AppPreferences.getUser(UserTypeSelectionActivity.this) == null) {
                        onLoginPhone();
                    } else {
                        Intent intent = new Intent(UserTypeSelectionActivity.this,
                                BottomBarActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                .FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(UserTypeSelectionActivity.this, "Please agree terms and" +
                            " conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the "newUserType" string held by AppUtils to the server, then navigates. A Throwable
     * is replaced with an empty StringResponse, and the callback never checks the reply, so the
     * same navigation runs after success or failure.
     */
    private void updateUserType() {
        UserTypeInfo userTypeInfo = new UserTypeInfo();
        userTypeInfo.userType = AppUtils.getString(UserTypeSelectionActivity.this, "newUserType");
        doctorAppointmentServices = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(this));
        doctorAppointmentServices.updateUserType(userTypeInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, StringResponse>() {
                    @Override
                    public StringResponse call(Throwable throwable) {
                        progress.hide();
                        return new StringResponse();

                    }
                })
                .subscribe(new Action1<StringResponse>() {
                    @Override
                    public void call(StringResponse stringResponse) {
                        progress.hide();
                        // The targets are checked in priority order. Seller mode posts
                        // "SucessNplaceOrder" on the EventBus and closes. A bookmark redirect
                        // opens BookmarkActivity. A refill redirect posts "refresh_refill_fragment"
                        // and closes, back to the brand's Reminder tab. Otherwise BottomBarActivity
                        // starts on a cleared task.
                        if (isSellerActivity) {
                            EventBus.send("SucessNplaceOrder");
                            finish();
                        } else if (bookmarkRedirection) {
                            Intent intent = new Intent(UserTypeSelectionActivity.this,
                                    BookmarkActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (refillRedirection) {
                            EventBus.send("refresh_refill_fragment");
                            finish();
                        } else {
                            Intent intent = new Intent(UserTypeSelectionActivity.this,
                                    BottomBarActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                                    .FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Asks the server whether the phone number is already registered. If success is true, the full
     * login runs; if false, the user is sent to FillUserDetailsActivity with the number and token.
     * A failed check leaves the user on this screen with a toast.
     */
    private void verifyUserMobileNumber(final String phoneNumberString, final String
            accessToken) {
        pillReminderAuthService.checkUserAlreadyExistByMobileNumber(phoneNumberString).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, SuccessResponse>() {
                    @Override
                    public SuccessResponse call(Throwable throwable) {
                        progress.hide();
                        return null;

                    }
                })
                .subscribe(new Action1<SuccessResponse>() {
                    @Override
                    public void call(SuccessResponse successResponse) {
                        progress.hide();
                        if (successResponse == null) {
                            Toast.makeText(UserTypeSelectionActivity.this, "user login failed " +
                                    "response from server", Toast.LENGTH_SHORT).show();
                        } else if (successResponse.success) {
                            authenticateUserandLogin(phoneNumberString, accessToken);
                        } else {
                            Intent intent = new Intent(UserTypeSelectionActivity.this,
                                    FillUserDetailsActivity.class);
                            intent.putExtra("phoneNumberString", phoneNumberString);
                            intent.putExtra("accessToken", accessToken);
                            // At most one redirect flag is forwarded, in the order bookmark,
                            // refill, splash, seller. For example, if bookmarkRedirection and
                            // isSellerActivity are both true, only "bookmark_redirct" is sent.
                            if (bookmarkRedirection) {
                                intent.putExtra("bookmark_redirct", true);
                            } else if (refillRedirection) {
                                intent.putExtra("refill_redirection", true);
                            } else if (splashRedirection) {
                                intent.putExtra("splash_redirection", true);
                            } else if (isSellerActivity) {
                                intent.putExtra("sellerList", true);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }


    // Starts the phone number login flow
    public void onLoginPhone() {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        // Sets up a PHONE login that returns a TOKEN. The built configuration goes in under
        // AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, and the result comes back to onActivityResult under
        // APP_REQUEST_CODE.
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }


}
