/*
 * Completes sign-in for a user whose phone number and access token arrive in the launching intent,
 * taking gender and birth date from the form or profile data from Google or Facebook sign-in. The
 * Google button starts a sign-in intent that returns through onActivityResult to
 * handleSignInResult. Facebook login runs through callbackManager, a Graph "me" request and
 * getFacebookData. Each path builds a SocialProfile and posts it with ProfileService on an IO
 * thread, observing on the main thread; on success the token and user are stored, the login flag
 * is set, and the redirect flags read in onCreate pick the next screen. The Google client connects
 * in onStart and disconnects in onPause, onStop and onDestroy.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talbeno.pocketpill.ObservableHolder;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.AuthCredentials;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.model.LoginResponse;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.fragments.DbObservable;
import com.talbeno.pocketpill.drugdictionary.fragments.DataObserver;
import com.talbeno.pocketpill.drugdictionary.services.ProfileService;
import com.talbeno.pocketpill.drugdictionary.util.NodeJsRegistration;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.drugdictionary.services.UserApi;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FillUserDetailsActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, DataObserver {

    private RadioGroup radioSexGroup;
    /**
     * Set from the "sellerList" extra; when true, a successful login sends "SucessNplaceOrder" and
     * finishes instead of opening the main screen.
     */
    private boolean isSellerActivity = false;
    private EditText etDOB;

    /**
     * Hold the latest Google or Facebook result. gGender starts empty so that the equalsIgnoreCase
     * call in handleSignInResult works before any radio choice; the radio group sets it to "male"
     * or "female", and a Facebook result overwrites it, possibly with null.
     */
    private String gPersonGooglePlusProfile,
            gPersonName,
            gEMail,
            gUserId,
            gGender = "",
            gBirthDate;


    /**
     * Request code that marks a Google sign-in result in onActivityResult; any other code is
     * passed to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient mGoogleApiClient;
    /**
     * progressNotDismissable is shown while a sign-in or profile request is running and dismissed
     * when its result arrives.
     */
    ProgressDialog progress, progressNotDismissable;

    private GoogleSignInOptions gso;

    private String eMail;
    private String pCode;
    private String name;
    private String phoneNumberString;
    private DbObservable mObservable;
    /**
     * Comes from the launching extras and is copied into every SocialProfile, including on the
     * Facebook path, where the Facebook token is not used.
     */
    private String accessToken;

    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private AccessTokenTracker tokenTracker;
    /**
     * Redirect flags from the extras; missing keys read as false. After a successful login they
     * are checked in order: bookmark, then seller, then refill (social path only), otherwise the
     * main screen.
     */
    private boolean bookmarkRedirection = false;
    private boolean splashRedirection = false;
    private boolean refillRedirection = false;

    /**
     * Built in onCreate with an empty token; both login methods post their SocialProfile through
     * it.
     */
    private ProfileService pillReminderAuthService;

    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private ProgressDialog mProgressDialog;
    private String uName;
    private LoginButton btn_fb_login;
    private AuthCredentials mOAuthDto;
    private UserInfo mUserDTO;
    private UserApi authService;
    private boolean isHCPClicked, isNonHCPClicked;
    /**
     * Stays null when CleverTapAPI.getInstance throws in onCreate.
     */
    CleverTapAPI cleverTap;

    /**
     * Turns the Graph "me" JSON into a Bundle. It returns null only when the picture URL is
     * malformed. A JSONException stops the filling early but still returns the partly filled
     * bundle: for JSON without "first_name", only profile_pic and idFacebook are set, because the
     * read at the first_name line throws before last_name, email, gender and birthday are read.
     */
    private Bundle getFacebookData(JSONObject object) {
        Bundle bundle = new Bundle();

        try {
            // A missing "id" throws here, so the caller gets an empty, non-null bundle.
            String id = object.getString("id");

            try {
                URL profile_pic = new URL(
                        "https://graph.facebook.com/" + id + "/picture?width=200&height=150");
                Log.i("profile_pic", profile_pic + "");
                bundle.putString("profile_pic", profile_pic.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            bundle.putString("idFacebook", id);
            // When first_name is present it is also stored under "user_name" in app storage
            // through AppUtils. The next line reads it unconditionally, so an absent first_name
            // ends the filling there.
            if (object.has("first_name")) {
                AppUtils.setString(this, "user_name", "" + object.getString("first_name"));
            }
            bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email"))
                bundle.putString("email", object.getString("email"));
            // Kept as Graph sends it; onCompleted compares it with "Male" ignoring case.
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("birthday"))
                bundle.putString("birthday", object.getString("birthday"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Handles the result of the Google sign-in flow
     */
    private void handleSignInResult(GoogleSignInResult result) {
        // A failed result does nothing here; the progress dialog was already dismissed in
        // onActivityResult.
        if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct != null) {
                gPersonName = acct.getDisplayName();
                gUserId = acct.getId();
                // Set to empty so the lower-casing for pCode below has a string to work on.
                gPersonGooglePlusProfile = "";

                gEMail = acct.getEmail();

                pCode = gPersonGooglePlusProfile.toLowerCase();
                eMail = gEMail.toLowerCase();
                name = gPersonName;
                if (name != null && name.length() > 0) {
                }
                if (eMail != null && eMail.length() > 0) {
                }
                String profileDp = "";
                Uri personPhoto = acct.getPhotoUrl();
                if (personPhoto != null)
                    profileDp = personPhoto.toString();

                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                profileUpdate.put("Name", gPersonName);
                profileUpdate.put("Email", gEMail);
                profileUpdate.put("Phone", phoneNumberString);
                // gGender is whatever the radio group or an earlier Facebook result left. Any
                // value other than "male" in any case is sent as "F": with no radio choice it is
                // "", so the profile gets "F".
                if (gGender.equalsIgnoreCase("Male")) {
                    profileUpdate.put("Gender", "M");
                } else {
                    profileUpdate.put("Gender", "F");
                }
                profileUpdate.put("Photo", profileDp);
                profileUpdate.put("MSG-email", true); // Enable email notifications
                profileUpdate.put("MSG-push", true); // Enable push notifications
                profileUpdate.put("MSG-sms", true); // Enable SMS notifications

                // cleverTap stays null if getInstance threw in onCreate, and then no profile is
                // sent.
                if (cleverTap != null)
                    cleverTap.profile.push(profileUpdate); // push the Profile to Clevertap

                // The Google path sends name, email and avatar, but neither gender nor birth date.
                SocialProfile socialProfile = new SocialProfile();
                socialProfile.accessToken = accessToken;
                socialProfile.mob = phoneNumberString;
                socialProfile.name = name;
                socialProfile.email = eMail;
                socialProfile.avatarUrl = profileDp;

                loginUserWithDataThroughSocial(socialProfile);
            }

        }
    }

    /**
     * True only when an active network exists and reports itself connected; checked before the
     * Google sign-in intent is launched.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    // Sends the entered profile details through retrofit
    private void loginUserWithData()
    {
        // Form path: mobile number and token come from the extras. Gender is added only when
        // non-empty, and birth date only when the field has text.
        progressNotDismissable.show();

        SocialProfile socialProfile = new SocialProfile();
        socialProfile.accessToken = accessToken;
        socialProfile.mob = phoneNumberString;
        if (gGender!=null && gGender.length()>0) {
            socialProfile.gender = gGender;
        }
        if (etDOB.getText().toString().length() > 0) {
            socialProfile.dob = etDOB.getText().toString();
        }

        // The request runs on an IO thread and is observed on the main thread, so the subscriber
        // can touch dialogs and start activities.
        pillReminderAuthService.getProfileDetailsForAvailableUser(socialProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<LoginResponse>>() {
                    @Override
                    public ApiResponse<LoginResponse> call(Throwable throwable) {
                        ApiResponse<LoginResponse> response;
                        if (throwable != null && throwable.getMessage() != null) {
                            progressNotDismissable.show();
                            Toast.makeText(FillUserDetailsActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            response = new ApiResponse<>(throwable.getMessage());
                        } else {
                            response = new ApiResponse<>("Unknown error");
                        }
                        return response;
                    }
                })
                .subscribe(new Action1<ApiResponse<LoginResponse>>() {
                    @Override
                    public void call(final ApiResponse<LoginResponse> item) {
                        progressNotDismissable.dismiss();
                        // On success the token and user are saved when non-null and
                        // "user_login_status" is set to true before redirecting.
                        if (item.success) {
                            if (item.data.token != null && item.data.token != null) {
                                AppPreferences.setPocketPillToken(FillUserDetailsActivity.this, item.data.token);
                            }
                            if (item.data.userDTO != null && item.data.userDTO != null) {
                                AppPreferences.setUser(FillUserDetailsActivity.this, item.data.userDTO);
                            }
                            SharedPrefs.setBoolean(FillUserDetailsActivity.this, "user_login_status", true);
                            SharedPrefs.setBoolean(FillUserDetailsActivity.this, "user_login_status", true);
                            // Destination order is bookmark screen, then seller flow, otherwise
                            // the main screen; refillRedirection is not checked on this path.
                            if (bookmarkRedirection) {
                                Intent bookmarkIntent=new Intent(FillUserDetailsActivity.this, BookmarkActivity.class);
                                startActivity(bookmarkIntent);
                                finish();
                            } else if(isSellerActivity) {
                                EventBus.send("SucessNplaceOrder");
                                finish();
                            } else {
                                Intent mainActivityIntent = new Intent(FillUserDetailsActivity.this, BottomBarActivity.class);
                                // CLEAR_TOP removes activities above an existing BottomBarActivity
                                // in the task, so the user lands on it rather than on a second
                                // copy.
                                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivityIntent);
                                finish();
                            }

                            // Sent after finish() in every branch, because finish() does not end
                            // the method.
                            EventBus.send("UpdateProfile");
                        }
                    }

                });
    }

    // Sends the social login profile through retrofit
    private void loginUserWithDataThroughSocial(SocialProfile socialProfile)
    {
        // Shares the request and error handling with loginUserWithData, but on success it also
        // needs item.data to be non-null, calls nodeJsRegistration, sends "UpdateProfile" before
        // redirecting, and also checks the refill flag.
        progressNotDismissable.show();
        pillReminderAuthService.getProfileDetailsForAvailableUser(socialProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<LoginResponse>>() {
                    @Override
                    public ApiResponse<LoginResponse> call(Throwable throwable) {
                        ApiResponse<LoginResponse> response;
                        if (throwable != null && throwable.getMessage() != null) {
                            progressNotDismissable.show();
                            Toast.makeText(FillUserDetailsActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                            response = new ApiResponse<>(throwable.getMessage());
                        } else {
                            response = new ApiResponse<>("Unknown error");
                        }
                        return response;
                    }
                })
                .subscribe(new Action1<ApiResponse<LoginResponse>>() {
                    @Override
                    public void call(final ApiResponse<LoginResponse> item) {
                        progressNotDismissable.dismiss();
                        if (item.success) {
                            if (item.data!=null) {
                                if (item.data.token != null && item.data.token != null) {
                                    AppPreferences.setPocketPillToken(FillUserDetailsActivity.this, item.data.token);
                                }
                                if (item.data.userDTO != null && item.data.userDTO != null) {
                                    AppPreferences.setUser(FillUserDetailsActivity.this, item.data.userDTO);
                                }
                                SharedPrefs.setBoolean(FillUserDetailsActivity.this, "user_login_status", true);
                                // Runs after the user is stored above, because nodeJsRegistration
                                // acts only when AppPreferences.getUser returns a user.
                                nodeJsRegistration();
                                EventBus.send("UpdateProfile");
                                // Each branch returns so that the main screen is not also started
                                // after the bookmark, seller or refill redirect.
                                if (bookmarkRedirection) {
                                    Intent bookmarkIntent=new Intent(FillUserDetailsActivity.this, BookmarkActivity.class);
                                    startActivity(bookmarkIntent);
                                    finish();
                                    return;
                                }

                                if(isSellerActivity) {
                                    EventBus.send("SucessNplaceOrder");
                                    finish();
                                    return;
                                }
                                // Refill flow: tells the refill fragment to refresh and returns to
                                // it by finishing.
                                if (refillRedirection) {
                                    EventBus.send("refresh_refill_fragment");
                                    finish();
                                    return;
                                }
                                Intent mainActivityIntent = new Intent(FillUserDetailsActivity.this, BottomBarActivity.class);
                                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mainActivityIntent);
                                finish();

                            }
                        }
                    }

                });
    }

    /**
     * Calls isUserAlreadyRegistered only when a stored user exists, so it has to follow
     * AppPreferences.setUser.
     */
    private void nodeJsRegistration() {

        NodeJsRegistration nodeJsRegistration =new NodeJsRegistration(this);

        if (AppPreferences.getUser(FillUserDetailsActivity.this) != null) {
            nodeJsRegistration.isUserAlreadyRegistered();
        }
    }

    /**
     * Handles the Google sign-in result; every other result goes to the Facebook callbackManager
     *
     * @param requestCode : (int) - Code of the request
     * @param resultCode  : (int) - Code of the Result
     * @param data        : (Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For RC_SIGN_IN the progress dialog is dismissed in both branches; null data means no
        // result came back, and the toast asks for another login method.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            if (data != null) {
                progressNotDismissable.dismiss();
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null)
                    handleSignInResult(result);
            } else {
                progressNotDismissable.dismiss();
                Toast.makeText(this, "Problem communicating with google server. Kindly try some other login", Toast.LENGTH_SHORT).show();
            }
        } else
            callbackManager.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Connection failures and the observer callbacks are received but ignored; the addDBObserver
     * call in onCreate is what makes the observer callbacks arrive.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    @Override
    public void update(Object arg) {
    }

    @Override
    public void updateDBObserver(boolean type) {
    }

    @Override
    public void updateObserverProgress(int progress) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_user_details);

        // Extras are read before anything uses the phone number, token or redirect flags.
        Bundle extras = getIntent().getExtras();
        pillReminderAuthService = ServiceFactory.createService(ProfileService.class,"");
        if (extras != null) {
            phoneNumberString = extras.getString("phoneNumberString");
            accessToken = extras.getString("accessToken");
            bookmarkRedirection = extras.getBoolean("bookmark_redirct");
            splashRedirection = extras.getBoolean("splash_redirection");
            isHCPClicked = extras.getBoolean("isHCPClicked");
            isNonHCPClicked = extras.getBoolean("isNonHCPClicked");
            isSellerActivity = extras.getBoolean("sellerList");
            refillRedirection = extras.getBoolean("refill_redirection");
        }

        //Clevertap Onboarding code block
        try {
            cleverTap = CleverTapAPI.getInstance(getApplicationContext());
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
        }

        // Built with whatever token is stored when the activity is created.
        authService = ServiceFactory.createService(UserApi.class, AppPreferences.getPocketPillToken(this));

        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);


        // Shown from the Google button click until the result returns, and again for each profile
        // request.
        progressNotDismissable = new ProgressDialog(this);
        progressNotDismissable.setMessage("Signing in..");
        progressNotDismissable.setCancelable(true);
        progressNotDismissable.setIndeterminate(true);


        btn_fb_login = (LoginButton)findViewById(R.id.btn_fb_login);
        radioSexGroup = (RadioGroup)findViewById(R.id.radioSex);
        etDOB = (EditText)findViewById(R.id.etDOB);

        // Writes lowercase values into gGender; loginUserWithData sends them as they are, while
        // the other paths compare ignoring case.
        radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioMale) {
                    gGender = "male";
                } else if (checkedId == R.id.radioFemale) {
                    gGender = "female";
                }
            }
        });

        // Read permissions the Facebook button requests: public profile, email and birthday.
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        permissionNeeds.add("user_birthday");

        btn_fb_login.setReadPermissions(permissionNeeds);

        // Facebook callback registration
        callbackManager = CallbackManager.Factory.create();
        btn_fb_login.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult login_result) {
                // Requests the logged-in user's own Graph data with the fresh login token; the
                // callback builds the bundle and shows a toast only when it is null.
                GraphRequest data_request = GraphRequest.newMeRequest(
                        login_result.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject json_object, GraphResponse response) {
                                Bundle bundle = getFacebookData(json_object);
                                if (bundle != null) {
                                    gPersonName = bundle.getString("first_name");
                                    gUserId = bundle.getString("idFacebook");
                                    gPersonGooglePlusProfile = "";
                                    gEMail = bundle.getString("email");
                                    // Overwrites any radio choice with Facebook's value, which is
                                    // null when absent. Worked cases: "male" gives "Male" and "M";
                                    // "female" or any other string gives "Female" and "F"; null
                                    // leaves SocialProfile gender unset but still sends "F" to
                                    // CleverTap.
                                    gGender = bundle.getString("gender");
                                    gBirthDate = bundle.getString("birthday");

                                    SocialProfile socialProfile = new SocialProfile();
                                    socialProfile.accessToken = accessToken;
                                    socialProfile.mob = phoneNumberString;
                                    socialProfile.avatarUrl = bundle.getString("profile_pic");
                                    if (gPersonName!=null && gPersonName.length()>0) {
                                        socialProfile.name = gPersonName;
                                    }
                                    if (gEMail!=null && gEMail.length()>0) {
                                        socialProfile.email = gEMail;
                                    }
                                    if (gGender!=null) {
                                        if (gGender.equalsIgnoreCase("Male")) {
                                            socialProfile.gender = "Male";
                                        } else {
                                            socialProfile.gender = "Female";
                                        }
                                    }

                                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                                    profileUpdate.put("Name", gPersonName);
                                    profileUpdate.put("Email", gEMail);
                                    profileUpdate.put("Phone", phoneNumberString);
                                    if (gGender != null && gGender.equalsIgnoreCase("Male")) {
                                        profileUpdate.put("Gender", "M");
                                    } else {
                                        profileUpdate.put("Gender", "F");
                                    }
                                    profileUpdate.put("Photo", bundle.getString("profile_pic"));
                                    profileUpdate.put("MSG-email", true); // Enable email notifications
                                    profileUpdate.put("MSG-push", true); // Enable push notifications
                                    profileUpdate.put("MSG-sms", true); // Enable SMS notifications

                                    if (cleverTap != null)
                                        cleverTap.profile.push(profileUpdate); // push the Profile to Clevertap

                                    loginUserWithDataThroughSocial(socialProfile);
                                } else {
                                    Toast.makeText(FillUserDetailsActivity.this, "issue getting data from facebook", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                Bundle permission_param = new Bundle();
                // Only these fields are requested, so getFacebookData sees at most these keys.
                permission_param.putString("fields", "id, first_name, last_name, email,gender");

                data_request.setParameters(permission_param);
                data_request.executeAsync();
            }

            // Cancel and error do nothing; no progress dialog is shown on the Facebook path until
            // the profile request starts.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException arg0) {
            }
        });

        sharedpreferences = getSharedPreferences("medstac",
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        // Registers with the shared observable holder; the DataObserver methods above do nothing
        // with the calls.
        mObservable = ObservableHolder.getInstance();
        mObservable.addDBObserver(this);


        // The sign-in options and client come from the application object; the client is bound to
        // this activity, which also serves as its connection-failure listener.
        gso = ((MedstacApplication)getApplication()).getGoogleSignInOptions();
        mGoogleApiClient = ((MedstacApplication)getApplication()).getGoogleApiClient(this,this);

        // Google sign-in button
        Button signInButton = (Button) findViewById(R.id.google_sign_in_button);
        assert  signInButton!= null;
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Connectivity is checked before the dialog is shown and the sign-in intent is
                    // launched; the result returns with RC_SIGN_IN.
                    if (isDeviceOnline()) {
                        progressNotDismissable.show();
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    } else {
                        Toast.makeText(FillUserDetailsActivity.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
                    }

            }
        });

        // Facebook trackers
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {


            }
        };


        tokenTracker.startTracking();
        profileTracker.startTracking();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is also stopped and disconnected in onPause and onStop, and reconnected in
        // onStart.
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on every start so that the client is ready when the sign-in button is used.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unlike onPause and onDestroy, disconnects only when the client exists and is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage(this);
            mGoogleApiClient.disconnect();
        }
        profileTracker.stopTracking();
        tokenTracker.stopTracking();
    }
}
