/*
 * Robolectric tests that walk sign-in, registration, onboarding and the profile screens against
 * the test server from TestEnv. Helpers drive the screens that the app opens: phoneSignIn runs the
 * phone-number screen and hands its result back to the sign-in screen; fillStandIn fills the two
 * text fields and the button of a screen the caller started and returns its result; pickFirst
 * takes the first entry of a server-filled picker. serverProfile reads the stored profile over
 * HTTP with the saved token, and refusing starts a local server and points the app's base URL at
 * it. Tests wait for a screen to finish, then check the next started screen, the saved preferences
 * and substrings of the server's profile JSON.
 */
package com.talbeno.pocketpill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.sun.net.httpserver.HttpServer;
import com.talbeno.pocketpill.drugdictionary.activities.FillUserDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.OnBoardingDoctorDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.OnBoardingUserWithUserSegregationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.PharmacyDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.StudentDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserMedicalDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.services.ProfileService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;
import com.talbeno.pocketpill.pillreminder.activities.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration, user types and profile (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Application context from TestEnv.setUp, used for preferences and service calls within one
     * test.
     */
    private Context c;

    /**
     * Sets up only the environment; no drug database is loaded for these tests.
     */
    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
    }

    /** Ticks the terms box, signs the number in on the Account Kit screen and hands its result back. */
    private UserTypeSelectionActivity phoneSignIn(String mobile) {
        // The launch intent carries "splash_redirection" true, which the registration test later
        // expects to find again on the details screen.
        Intent launch = new Intent(c, UserTypeSelectionActivity.class).putExtra("splash_redirection", true);
        UserTypeSelectionActivity u = Robolectric.buildActivity(UserTypeSelectionActivity.class, launch).setup().get();
        // Without the ticked box, the login button only shows a toast and starts nothing, as
        // theTermsBoxUntickedStartsNoSignIn checks.
        u.findViewById(R.id.checkBox).performClick();
        u.findViewById(R.id.loginBtn).performClick();
        Intent phone = shadowOf(u).getNextStartedActivity();
        assertEquals(AccountKitActivity.class.getName(), phone.getComponent().getClassName());
        Activity kit = Robolectric.buildActivity(AccountKitActivity.class, phone).setup().get();
        // The phone screen's layout is read by position: child 0 is the number field and child 1
        // is the submit view.
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(mobile);
        form.getChildAt(1).performClick();
        // Hands the phone screen's result code and intent to the sign-in screen as its activity
        // result; the number check that follows is asynchronous, so callers wait for the screen to
        // finish.
        shadowOf(u).receiveResult(phone, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        return u;
    }

    /** Fills a stand-in sign-in screen (name, e-mail or address, button) and returns its result to the caller. */
    private void fillStandIn(Activity caller, Class<? extends Activity> screen, String first, String second) {
        // The started intent must name the expected screen; reading it here also removes it from
        // the caller's queue.
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, open).setup().get();
        // Layout is read by position: children 0 and 1 are text fields and child 2 is the button
        // that sets the result.
        ViewGroup form = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(first);
        ((EditText) form.getChildAt(1)).setText(second);
        form.getChildAt(2).performClick();
        shadowOf(caller).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Opens a server-filled picker and takes its first entry. */
    private String pickFirst(View field) throws Exception {
        // The dialog open before the click is remembered, so the wait ends only at a new
        // AlertDialog and not at one left from an earlier pick.
        final Dialog before = ShadowDialog.getLatestDialog();
        field.performClick();
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The picked entry's text is returned, so tests can look for it in the server profile.
        String name = list.getAdapter().getItem(0).toString();
        list.performItemClick(null, 0, 0);
        return name;
    }

    /** The signed-in user's profile as the server holds it. */
    private String serverProfile() throws Exception {
        // Reads the profile through the server's logged-in-user endpoint, sending the saved token
        // in X-Auth-Token.
        HttpURLConnection con = (HttpURLConnection) new URL(TestEnv.server().baseUrl()
                + "api/1.0/pocketpill/user/userProfile/loggedInUser").openConnection();
        con.setRequestProperty("X-Auth-Token", AppPreferences.getPocketPillToken(c));
        try (Scanner s = new Scanner(con.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the whole response one token, so next() returns the full
            // body.
            return s.useDelimiter("\\A").next();
        }
    }

    /** Points the app at a server that answers GETs with the given body and all else with an unsuccessful reply. */
    private HttpServer refusing(String get) throws Exception {
        // Port 0 lets the system choose a free port, read back just below for the base URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // GETs get the given body; every other method gets a body with success false, under
            // status 200, so failure appears only in the body.
            byte[] body = ("GET".equals(ex.getRequestMethod()) ? get : "{\"success\":false}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        // Every later service call in the test goes to this server until the base URL is changed
        // again.
        AppPreferences.setBaseUrl(c, "http://127.0.0.1:" + s.getAddress().getPort() + "/");
        return s;
    }

    /**
     * Reads and removes the next started intent and checks that it names the expected class.
     */
    private static void assertStarted(Class<?> expected, Activity from) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A number the server already knows signs in straight to the home screen, posts the preset
     * user type and links the node user.
     */
    @Test
    public void aKnownNumberSignsInPostsTheUserTypeAndLinksTheNodeUser() throws Exception {
        String mobile = "9150000001";
        SocialProfile known = new SocialProfile();
        known.mob = mobile;
        known.accessToken = "earlier";
        // Registers the number on the server first, so the sign-in sees a known user.
        ServiceFactory.createService(ProfileService.class, "").getProfileDetailsForAvailableUser(known).toBlocking().first();
        // Sets the user type before sign-in; the server profile must hold it afterwards.
        AppUtils.setString(c, "newUserType", "Pharmacist");

        UserTypeSelectionActivity u = phoneSignIn(mobile);
        TestEnv.waitFor(u::isFinishing);
        assertStarted(BottomBarActivity.class, u);
        assertEquals(mobile, AppPreferences.getUser(c).mob);
        assertTrue(SharedPrefs.getBoolean(c, "user_login_status"));
        assertTrue(serverProfile().contains("\"userType\":\"Pharmacist\""));
        // The node user is stored after the screen finishes, so the test waits for it.
        TestEnv.waitFor(() -> AppPreferences.getNodeUserDTO(c) != null);
        assertEquals(mobile, AppPreferences.getNodeUserDTO(c).phoneNumber);
    }

    @Test
    public void aFailedNumberCheckLeavesTheUserOnTheSignInScreen() throws Exception {
        AppPreferences.setBaseUrl(c, "http://127.0.0.1:1/"); // nothing answers there
        UserTypeSelectionActivity u = phoneSignIn("9150000009");
        // The progress dialog shown for the number check is captured and must close even though
        // the request fails.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestEnv.waitFor(() -> !progress.isShowing());
        // No screen is started and the sign-in screen stays open for another try.
        assertNull(shadowOf(u).getNextStartedActivity());
        assertFalse(u.isFinishing());
    }

    @Test
    public void theTermsBoxUntickedStartsNoSignIn() {
        // Built without ticking the terms box.
        UserTypeSelectionActivity u = Robolectric.buildActivity(UserTypeSelectionActivity.class).setup().get();
        u.findViewById(R.id.loginBtn).performClick();
        assertEquals("Please agree terms and conditions", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(u).getNextStartedActivity());
    }

    /**
     * An unknown number leads to the details screen, then the Facebook login screen, then the home
     * screen, whose drawer header shows the new user.
     */
    @Test
    public void anUnknownNumberRegistersWithFacebookAndOpensItsProfile() throws Exception {
        String mobile = "9150000002";
        UserTypeSelectionActivity u = phoneSignIn(mobile);
        TestEnv.waitFor(u::isFinishing);
        // The details screen gets the number and carries the launch's "splash_redirection" flag
        // over; no user is saved before it completes.
        Intent details = shadowOf(u).getNextStartedActivity();
        assertEquals(FillUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mobile, details.getStringExtra("phoneNumberString"));
        assertTrue(details.getBooleanExtra("splash_redirection", false));
        assertNull(AppPreferences.getUser(c));

        FillUserDetailsActivity fill = Robolectric.buildActivity(FillUserDetailsActivity.class, details).setup().get();
        // The Facebook button starts the login screen that fillStandIn fills with a name and an
        // e-mail.
        fill.findViewById(R.id.btn_fb_login).performClick();
        fillStandIn(fill, FacebookLoginActivity.class, "Asha Rao", "asha@mail.example");
        TestEnv.waitFor(fill::isFinishing);
        assertStarted(BottomBarActivity.class, fill);
        assertEquals(mobile, AppPreferences.getUser(c).mob);
        assertEquals("asha@mail.example", AppPreferences.getUser(c).email);
        assertTrue(SharedPrefs.getBoolean(c, "user_login_status"));

        // the drawer header shows the new user and opens the profile
        BottomBarActivity main = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        TextView header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.user_name);
        // The header shows only the first word of the full name entered on the login screen.
        assertEquals("Asha", header.getText().toString());
        header.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        assertEquals("Asha", ((EditText) profile.findViewById(R.id.etCreateFirstName)).getText().toString());
        assertEquals("asha@mail.example", ((EditText) profile.findViewById(R.id.etCreate_email)).getText().toString());
    }

    @Test
    public void aNewUserFromTheOrderScreenRefreshesTheOpenDrawerHeader() throws Exception {
        // Built before any sign-in, so the header starts as "Guest".
        BottomBarActivity main = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        TextView header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.user_name);
        assertEquals("Guest", header.getText().toString());

        // Opened with "sellerList" and no "splash_redirection", as from the order screen.
        Intent details = new Intent(c, FillUserDetailsActivity.class).putExtra("phoneNumberString", "9150000008")
                .putExtra("accessToken", "kit").putExtra("sellerList", true);
        FillUserDetailsActivity fill = Robolectric.buildActivity(FillUserDetailsActivity.class, details).setup().get();
        fill.findViewById(R.id.btn_fb_login).performClick();
        fillStandIn(fill, FacebookLoginActivity.class, "Ravi", "ravi@mail.example");
        TestEnv.waitFor(fill::isFinishing);
        // This path finishes without starting the home screen.
        assertNull(shadowOf(fill).getNextStartedActivity());
        // The header of the home screen that is already open must change to the new name.
        TestEnv.waitFor(() -> "Ravi".equals(header.getText().toString()));
    }

    @Test
    public void logOutThenSignInAgain() throws Exception {
        String mobile = "9150000003";
        TestEnv.signIn(c, mobile);
        BottomBarActivity main = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertTrue(main.isFinishing());
        assertFalse(SharedPrefs.getBoolean(c, "user_login_status"));
        assertNull(AppPreferences.getUser(c));
        // The token is cleared to an empty string, not removed, after logout.
        assertEquals("", AppPreferences.getPocketPillToken(c));

        // The same number signs in again through the full phone flow.
        UserTypeSelectionActivity u = phoneSignIn(mobile);
        TestEnv.waitFor(u::isFinishing);
        assertStarted(BottomBarActivity.class, u);
        assertEquals(mobile, AppPreferences.getUser(c).mob);
        assertTrue(SharedPrefs.getBoolean(c, "user_login_status"));
    }

    @Test
    public void studentDetailsPostTheStudentProfile() throws Exception {
        TestEnv.signIn(c, "9150000004");
        // The user is signed in, so submitting posts a student profile.
        StudentDetailsActivity a = Robolectric.buildActivity(StudentDetailsActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.specialityEt)).setText("B.Pharm");
        ((EditText) a.findViewById(R.id.yearOfPassing_et)).setText("2019");
        ((EditText) a.findViewById(R.id.collegeNAmeEt)).setText("City College");
        a.findViewById(R.id.submitButton).performClick();
        TestEnv.waitFor(a::isFinishing);
        assertStarted(BottomBarActivity.class, a);
        String profile = serverProfile();
        // The server profile must record the student type and the college entered.
        assertTrue(profile.contains("\"userType\":\"Student\""));
        assertTrue(profile.contains("\"college\":\"City College\""));
    }

    /** Onboarding's medical card, then the given sub-card: the form it opens. */
    private static Intent card(int subCard, Class<? extends Activity> form) {
        // Clicks the medical card and then the given sub-card on the onboarding screen, checks the
        // form that opens and returns its intent for building that form.
        OnBoardingUserWithUserSegregationActivity onboarding = Robolectric.buildActivity(OnBoardingUserWithUserSegregationActivity.class).setup().get();
        onboarding.findViewById(R.id.medical_CV).performClick();
        onboarding.findViewById(subCard).performClick();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(form.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theStudentCardOpensTheStudentFormWhichMovesOnBeforeSignIn() throws Exception {
        StudentDetailsActivity a = Robolectric.buildActivity(StudentDetailsActivity.class, card(R.id.student_CV, StudentDetailsActivity.class)).setup().get();
        // An empty form is refused with a toast naming the first missing field.
        a.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter specialization", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.specialityEt)).setText("B.Pharm");
        ((EditText) a.findViewById(R.id.yearOfPassing_et)).setText("2019");
        ((EditText) a.findViewById(R.id.collegeNAmeEt)).setText("City College");
        a.findViewById(R.id.submitButton).performClick();
        // Before sign-in, submitting finishes at once with no server call and marks onboarding
        // done.
        assertTrue(a.isFinishing());
        assertStarted(BottomBarActivity.class, a);
        assertEquals("done", AppUtils.getString(c, "user_segregation"));
    }

    @Test
    public void thePharmacistCardOpensThePharmacyFormWhichMovesOnBeforeSignIn() throws Exception {
        PharmacyDetailsActivity a = Robolectric.buildActivity(PharmacyDetailsActivity.class, card(R.id.pharmacistl_CV, PharmacyDetailsActivity.class)).setup().get();
        a.findViewById(R.id.nextBtn1).performClick();
        // The name check fails until the places screen supplies a pharmacy name.
        assertEquals("Pharmacy Name should be atleast 3 characters", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.getAddressFromGoogleBtn).performClick();
        // The places screen returns the pharmacy name and address the form needs.
        fillStandIn(a, PlaceAutocompleteActivity.class, "Care Pharmacy", "12 Hill Road");
        a.findViewById(R.id.nextBtn1).performClick();
        assertTrue(a.isFinishing());
        assertStarted(BottomBarActivity.class, a);
        assertEquals("done", AppUtils.getString(c, "user_segregation"));
    }

    @Test
    public void theDoctorCardOpensTheDoctorFormWhichPostsTheRegistration() throws Exception {
        TestEnv.signIn(c, "9150000005");
        Intent form = card(R.id.doctor_CV, OnBoardingDoctorDetailsActivity.class);

        OnBoardingDoctorDetailsActivity a = Robolectric.buildActivity(OnBoardingDoctorDetailsActivity.class, form).setup().get();
        // Each picker loads its entries from the server; the picked council and speciality are
        // kept to look for in the profile.
        String council = pickFirst(a.findViewById(R.id.input_mcname_tv));
        String speciality = pickFirst(a.findViewById(R.id.input_speciality_tv));
        ((EditText) a.findViewById(R.id.input_mcid_et)).setText("MC-4711");
        ((EditText) a.findViewById(R.id.yearOfPassing_et)).setText("2010");
        a.findViewById(R.id.nextBtn).performClick();
        TestEnv.waitFor(a::isFinishing);
        assertStarted(BottomBarActivity.class, a);
        String profile = serverProfile();
        assertTrue(profile.contains("\"isDoctor\":true"));
        // The speciality is stored as a one-element JSON array, and the council as the
        // organisation.
        assertTrue(profile.contains("\"specializations\":[\"" + speciality + "\"]"));
        assertTrue(profile.contains("\"organisation\":\"" + council + "\""));
    }

    @Test
    public void theDoctorFormBeforeSignInFinishesOnboardingWithoutPosting() throws Exception {
        OnBoardingDoctorDetailsActivity a = Robolectric.buildActivity(OnBoardingDoctorDetailsActivity.class).setup().get();
        // Picking only the council leaves the form incomplete, so the next tap shows a toast.
        pickFirst(a.findViewById(R.id.input_mcname_tv));
        a.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please fill all the details", ShadowToast.getTextOfLatestToast());
        pickFirst(a.findViewById(R.id.input_speciality_tv));
        ((EditText) a.findViewById(R.id.input_mcid_et)).setText("MC-4712");
        ((EditText) a.findViewById(R.id.yearOfPassing_et)).setText("2011");
        a.findViewById(R.id.nextBtn).performClick();
        // With every field filled and no sign-in, the form finishes at once and marks onboarding
        // done.
        assertTrue(a.isFinishing());
        assertStarted(BottomBarActivity.class, a);
        assertEquals("done", AppUtils.getString(c, "user_segregation"));
    }

    @Test
    public void theDoctorFormsHideTheirDialogWhenTheServerRefuses() throws Exception {
        TestEnv.signIn(c, "9150000010");
        // Both list GETs and registration posts are refused.
        HttpServer s = refusing("{\"success\":false}");
        OnBoardingDoctorDetailsActivity a = Robolectric.buildActivity(OnBoardingDoctorDetailsActivity.class).setup().get();
        // The council list request fails; its loading dialog must still close.
        a.findViewById(R.id.input_mcname_tv).performClick();
        final Dialog councils = ShadowDialog.getLatestDialog();
        TestEnv.waitFor(() -> !councils.isShowing());
        // The first server is stopped before a new one replaces it under a new base URL.
        s.stop(0);

        // the lists come, the registration is refused: the form stays, the dialog goes
        s = refusing("{\"success\":true,\"data\":[{\"name\":\"State Medical Council\"}]}");
        // The same steps run on both doctor forms, since each has the same field ids.
        for (Class<? extends Activity> form : Arrays.asList(OnBoardingDoctorDetailsActivity.class, UserMedicalDetailsActivity.class)) {
            Activity f = Robolectric.buildActivity(form).setup().get();
            pickFirst(f.findViewById(R.id.input_mcname_tv));
            pickFirst(f.findViewById(R.id.input_speciality_tv));
            ((EditText) f.findViewById(R.id.input_mcid_et)).setText("MC-4715");
            ((EditText) f.findViewById(R.id.yearOfPassing_et)).setText("2014");
            f.findViewById(R.id.nextBtn).performClick();
            // The dialog opened by the next tap must close once the refusal arrives, and the form
            // must stay open.
            final Dialog registration = ShadowDialog.getLatestDialog();
            TestEnv.waitFor(() -> !registration.isShowing());
            assertFalse(f.isFinishing());
        }
        // Stopped so that no server outlives the test.
        s.stop(0);
    }

    @Test
    public void pharmacyDetailsFromThePlacesPickerPostThePharmacy() throws Exception {
        TestEnv.signIn(c, "9150000006");
        PharmacyDetailsActivity a = Robolectric.buildActivity(PharmacyDetailsActivity.class).setup().get();
        a.findViewById(R.id.getAddressFromGoogleBtn).performClick();
        fillStandIn(a, PlaceAutocompleteActivity.class, "Care Pharmacy", "12 Hill Road");
        // The address from the places screen is copied into the vicinity field.
        assertEquals("12 Hill Road", ((EditText) a.findViewById(R.id.vicinity_et)).getText().toString());
        a.findViewById(R.id.nextBtn1).performClick();
        TestEnv.waitFor(a::isFinishing);
        assertStarted(BottomBarActivity.class, a);
        String profile = serverProfile();
        assertTrue(profile.contains("\"userType\":\"Pharmacist\""));
        assertTrue(profile.contains("\"name\":\"Care Pharmacy\""));
        // The pharmacy name and address reach the server profile along with the pharmacist type.
        assertTrue(profile.contains("\"line1\":\"12 Hill Road\""));
    }

    @Test
    public void doctorVerificationPostsTheMedicalRegistration() throws Exception {
        TestEnv.signIn(c, "9150000007");
        // The signed-in user fills the medical registration screen directly, with no onboarding
        // card before it.
        UserMedicalDetailsActivity a = Robolectric.buildActivity(UserMedicalDetailsActivity.class).setup().get();
        String council = pickFirst(a.findViewById(R.id.input_mcname_tv));
        pickFirst(a.findViewById(R.id.input_speciality_tv));
        ((EditText) a.findViewById(R.id.input_mcid_et)).setText("MC-4713");
        ((EditText) a.findViewById(R.id.yearOfPassing_et)).setText("2012");
        a.findViewById(R.id.nextBtn).performClick();
        // This screen finishes without a start check; the test checks only what the server stored.
        TestEnv.waitFor(a::isFinishing);
        String profile = serverProfile();
        assertTrue(profile.contains("\"isDoctor\":true"));
        // The registration number entered is posted as registrationNum, alongside the doctor flag
        // and the council.
        assertTrue(profile.contains("\"registrationNum\":\"MC-4713\""));
        assertTrue(profile.contains("\"organisation\":\"" + council + "\""));
    }
}
