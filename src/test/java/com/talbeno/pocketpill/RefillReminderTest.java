/*
 * These Robolectric tests drive the refill reminder flow through the app's real screens and check
 * the results against the server. The flows covered are filling the Reminder tab of a combination
 * brand, editing a reminder from the medications list, and sending a guest through sign-in and
 * back. setUp prepares preferences and the drug dictionary before any screen opens. Each test then
 * uses its own phone number, and reminderTab builds the brand screen. serverList and
 * createOnServer call the services directly with the token stored in AppPreferences at the time of
 * the call, so they act for whichever user signed in last.
 */
package com.talbeno.pocketpill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.FacebookLoginActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.FillUserDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.RefillEditActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.model.DrugReminder;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.services.ProfileService;
import com.talbeno.pocketpill.drugdictionary.services.RefillReminderService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.DrugListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: refill reminders — create on a brand's Reminder tab, list in "My medications", edit. */
@RunWith(RobolectricTestRunner.class)
public class RefillReminderTest {

    /**
     * Context from TestEnv, reused for intents, preferences and service tokens in every test.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        // TestEnv.setUp must run first because AppPreferences.ini and the dictionary load both
        // take the context it returns.
        c = TestEnv.setUp();
        AppPreferences.ini(c); // as the main screen (BottomBarActivity) does before any brand screen opens
        // the drug dictionary as the app downloads it (the Reminder tab looks the brand up there)
        DrugInfoTest.loadDrugDb(c, false);
    }

    /** The brand screen of the combination brand "Parcaf" (brand 5, generic 3) on its Reminder tab, as a brand list opens it. */
    private CombinationsDrugInfoActivity reminderTab() {
        Intent i = new Intent(c, CombinationsDrugInfoActivity.class)
                .putExtra("_id", 3L).putExtra("brandid", 5L).putExtra("Name", "Paracetamol+Caffeine").putExtra("SwitchTab", true);
        // setup() runs the activity through create, start and resume, so its views exist before
        // the pager is touched.
        CombinationsDrugInfoActivity a = Robolectric.buildActivity(CombinationsDrugInfoActivity.class, i).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        // Drains posted main-thread work so the switch to pager index 2 has taken effect before a
        // test looks up the form views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Reads the token at call time, and toBlocking().first() waits for the first response; data is
     * the reminder list inside it.
     */
    private List<DrugReminder> serverList() {
        return ServiceFactory.createService(RefillReminderService.class, AppPreferences.getPocketPillToken(c))
                .getRefillReminderList().toBlocking().first().data;
    }

    /**
     * Uploads through DrugApi instead of the UI, then returns entry 0 of the list, which is the
     * new reminder only when the user had none before; createOnServer(20, 7) yields quantity 20
     * and remindAfter 7.
     */
    private DrugReminder createOnServer(int quantity, int days) {
        DrugReminder r = new DrugReminder();
        r.drugServerKey = "7005";
        r.quantity = quantity;
        r.remindAfter = days;
        ServiceFactory.createService(DrugApi.class, AppPreferences.getPocketPillToken(c)).uploadRefillReminder(r).toBlocking().first();
        return serverList().get(0);
    }

    @Test
    public void createSendsTheBrandsReminderAndClearsTheForm() throws Exception {
        // Signing in before the tab opens is what makes the form visible, as the next assertion
        // checks.
        TestEnv.signIn(c, "9130000001");
        final CombinationsDrugInfoActivity a = reminderTab();
        assertEquals(View.VISIBLE, a.findViewById(R.id.showRelativeLayout).getVisibility());
        ((EditText) a.findViewById(R.id.quantityEt)).setText("30");
        ((EditText) a.findViewById(R.id.reminderEt)).setText("10");
        // Selecting the repeat option is what the later isRecurring assertion depends on.
        a.findViewById(R.id.remindRepeatRB).performClick();
        a.findViewById(R.id.doneBtn).performClick();
        // The upload is asynchronous, so waitFor polls for the toast; the cleared-field check only
        // holds after it.
        TestEnv.waitFor(() -> "Reminder Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) a.findViewById(R.id.quantityEt)).getText().toString());
        List<DrugReminder> list = serverList();
        assertEquals(1, list.size());
        assertEquals("7005", list.get(0).drugServerKey);
        assertEquals("Parcaf", list.get(0).drugName);
        assertEquals(30, list.get(0).quantity);
        assertEquals(10, list.get(0).remindAfter);
        assertTrue(list.get(0).isRecurring);
    }

    @Test
    public void listShowsTheRemindersAndARowEditsOneOnTheServerAndTheList() throws Exception {
        TestEnv.signIn(c, "9130000002");
        // The reminder exists before the list screen is built, so its first load already contains
        // it.
        createOnServer(20, 7);
        DrugListActivity a = Robolectric.buildActivity(DrugListActivity.class).setup().get();
        final RecyclerView rows = (RecyclerView) a.findViewById(R.id.reminder_Recycler);
        // Rows are bound after the list loads, so the child count is polled rather than read at
        // once.
        TestEnv.waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("Parcaf", ((TextView) row.findViewById(R.id.reminderDrugNameTv)).getText().toString());
        row.performClick();
        // The row click only records the intent; the edit screen is built by hand from it below.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RefillEditActivity.class.getName(), next.getComponent().getClassName());

        final RefillEditActivity e = Robolectric.buildActivity(RefillEditActivity.class, next).setup().get();
        assertEquals("20", ((EditText) e.findViewById(R.id.quantityEt1)).getText().toString());
        ((EditText) e.findViewById(R.id.quantityEt1)).setText("45");
        e.findViewById(R.id.remindRepeatRB1).performClick();
        e.findViewById(R.id.doneBtn1).performClick();
        // The edit screen finishes after the save, so the server is read only once that has
        // happened.
        TestEnv.waitFor(e::isFinishing);
        assertEquals(45, serverList().get(0).quantity);
        assertTrue(serverList().get(0).isRecurring);
        // "ReminderListUpdated" reloads the open list
        TestEnv.waitFor(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.reminderDetailsTv)).getText().toString().contains("45"));
    }

    @Test
    public void aGuestIsSentToSignInAndComesBackToTheForm() throws Exception {
        // Registers the number with the profile service under an empty token, so the later sign-in
        // meets an existing user; the sign-up test uses an unregistered number instead.
        String mobile = "9130000004";
        SocialProfile p = new SocialProfile();
        p.mob = mobile;
        p.accessToken = "test";
        ServiceFactory.createService(ProfileService.class, "").getProfileDetailsForAvailableUser(p).toBlocking().first();

        // No TestEnv.signIn here, so the tab opens as a guest with the form hidden.
        CombinationsDrugInfoActivity a = reminderTab();
        final UserTypeSelectionActivity u = signInFromTheForm(a, mobile);

        final View form2 = a.findViewById(R.id.showRelativeLayout);
        TestEnv.waitFor(() -> u.isFinishing() && form2.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.hideRelativeLayout).getVisibility());
        // A known user is not sent on to the details screen.
        assertEquals(null, shadowOf(u).getNextStartedActivity());

        // the reminder set now goes with the new token
        ((EditText) a.findViewById(R.id.quantityEt)).setText("20");
        ((EditText) a.findViewById(R.id.reminderEt)).setText("5");
        a.findViewById(R.id.doneBtn).performClick();
        TestEnv.waitFor(() -> "Reminder Added successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The reminder was saved under the token obtained during sign-in, so serverList reads it
        // back.
        assertEquals(5, serverList().get(0).remindAfter);
    }

    /** A guest taps the reminder panel, is sent to sign-in with refill_redirection and gives the phone number. */
    private UserTypeSelectionActivity signInFromTheForm(CombinationsDrugInfoActivity a, String mobile) {
        // Guest state: the form stays hidden until the hidden panel is tapped.
        assertEquals(View.GONE, a.findViewById(R.id.showRelativeLayout).getVisibility());
        a.findViewById(R.id.hideRelativeLayout).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals(UserTypeSelectionActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("refill_redirection", false));

        UserTypeSelectionActivity u = Robolectric.buildActivity(UserTypeSelectionActivity.class, signIn).setup().get();
        // The checkbox is ticked before loginBtn is pressed.
        u.findViewById(R.id.checkBox).performClick();
        u.findViewById(R.id.loginBtn).performClick();
        Intent phone = shadowOf(u).getNextStartedActivity();
        Activity kit = Robolectric.buildActivity(AccountKitActivity.class, phone).setup().get();
        // The form is the first child of the content view; its children are found by position, 0
        // the number field and 1 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(mobile);
        form.getChildAt(1).performClick();
        // Hands the phone screen's result code and intent back to the sign-in screen, as the
        // system would on return.
        shadowOf(u).receiveResult(phone, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        return u;
    }

    /** A new number signs up through the details screen (Facebook stand-in) and also comes back to the form. */
    @Test
    public void aNewNumberSignsUpAndComesBackToTheForm() throws Exception {
        CombinationsDrugInfoActivity a = reminderTab();
        UserTypeSelectionActivity u = signInFromTheForm(a, "9130000006");
        // Only after the sign-in screen finishes is the intent to the details screen recorded.
        TestEnv.waitFor(u::isFinishing);
        Intent details = shadowOf(u).getNextStartedActivity();
        assertEquals(FillUserDetailsActivity.class.getName(), details.getComponent().getClassName());
        FillUserDetailsActivity fill = Robolectric.buildActivity(FillUserDetailsActivity.class, details).setup().get();
        fill.findViewById(R.id.btn_fb_login).performClick();
        Intent open = shadowOf(fill).getNextStartedActivity();
        Activity fb = Robolectric.buildActivity(FacebookLoginActivity.class, open).setup().get();
        // Children by position: 0 name, 1 email, 2 submit.
        ViewGroup form = (ViewGroup) ((ViewGroup) fb.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Mira");
        ((EditText) form.getChildAt(1)).setText("mira@mail.example");
        form.getChildAt(2).performClick();
        // Delivers the login screen's result to the details screen the same way the phone result
        // was delivered above.
        shadowOf(fill).receiveResult(open, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());

        final View form2 = a.findViewById(R.id.showRelativeLayout);
        TestEnv.waitFor(() -> fill.isFinishing() && form2.getVisibility() == View.VISIBLE);
        // After sign-up the details screen opens nothing further; the brand screen underneath now
        // shows the form.
        assertEquals(null, shadowOf(fill).getNextStartedActivity());
    }

    @Test
    public void anEmptyQuantityIsNotSent() throws Exception {
        TestEnv.signIn(c, "9130000005");
        CombinationsDrugInfoActivity a = reminderTab();
        ((EditText) a.findViewById(R.id.reminderEt)).setText("10");
        // Quantity is left empty while the days field is filled.
        a.findViewById(R.id.doneBtn).performClick();
        // Idling lets the validation toast post before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter the quantity of drug", ShadowToast.getTextOfLatestToast());
        assertTrue(serverList().isEmpty());
        // nor is a number too large to be one
        ((EditText) a.findViewById(R.id.quantityEt)).setText("99999999999");
        a.findViewById(R.id.doneBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
        assertTrue(serverList().isEmpty());

        // the edit screen keeps the old value on the server and marks the field
        DrugReminder r = createOnServer(20, 7);
        // The edit screen is opened directly with the reminderDTO extra, skipping the list.
        RefillEditActivity e = Robolectric.buildActivity(RefillEditActivity.class,
                new Intent(c, RefillEditActivity.class).putExtra("reminderDTO", r)).setup().get();
        EditText quantity = (EditText) e.findViewById(R.id.quantityEt1);
        // A single space still counts as empty, as the "Empty" error shows.
        quantity.setText(" ");
        e.findViewById(R.id.doneBtn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals("Empty", String.valueOf(quantity.getError()));
        assertFalse(e.isFinishing());
        // The server still holds 20, so nothing was sent.
        assertEquals(20, serverList().get(0).quantity);

        // so is a number too large to be one
        quantity.setText("99999999999");
        e.findViewById(R.id.doneBtn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter a valid number", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        // The rejected edit leaves the stored quantity unchanged.
        assertEquals(20, serverList().get(0).quantity);
    }
}
