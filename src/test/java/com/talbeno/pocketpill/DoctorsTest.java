/*
 * Robolectric tests of the doctors section: adding doctors from contacts, booking, changing and
 * cancelling appointments, and uploading patient records. DeviceProvider answers contact and media
 * queries for the contact picker and the camera capture; setUp registers it under both
 * authorities. The tests run screens in order and pass each screen's started intent or result into
 * the next. bookOnServer, a helper, creates appointments through the API as another user would.
 * The upload tests run MultipleImageUploadService and read the result from the posted
 * notifications; one of them runs a local HTTP server whose answers are held back by latches.
 */
package com.talbeno.pocketpill;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.contactpicker.contact.Contact;
import com.onegravity.contactpicker.core.ContactPickerActivity;
import com.onegravity.contactpicker.group.Group;
import com.sun.net.httpserver.HttpServer;
import com.talbeno.pocketpill.drugdictionary.activities.AppointmentTimeslotTimeSelectorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.BookAppointmentActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SelectBranchForDoctorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UploadMultiplePatientsRecordActivity;
import com.talbeno.pocketpill.drugdictionary.activities.ViewPatientRecordsActivity;
import com.talbeno.pocketpill.drugdictionary.fragments.AppointmentListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.BookAppointmentFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.DoctorListFragment;
import com.talbeno.pocketpill.drugdictionary.fragments.ImageSliderFragment;
import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.BranchLogin;
import com.talbeno.pocketpill.drugdictionary.model.ImageUpload;
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;
import com.talbeno.pocketpill.drugdictionary.model.PatientContact;
import com.talbeno.pocketpill.drugdictionary.model.UserAccount;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.services.MultipleImageUploadService;
import com.talbeno.pocketpill.drugdictionary.services.UserApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: my doctors, appointments and patient records, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {
    /**
     * The phone number DeviceProvider gives its one contact; the group in the group-picking test
     * carries it too.
     */
    private static final String DOCTOR_MOBILE = "9000000501";
    /**
     * Context returned by TestEnv.setUp, used for sign-in, the token, the cache directory and
     * system services.
     */
    private Context c;

    /** The device's contacts and its media store, as the contact picker and the camera capture read them. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * Static, so the provider instance that Robolectric creates sees the path a test sets
         * before it delivers a camera result.
         */
        static String photoPath;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor uses the caller's projection and rows are filled by position, so a caller
            // must ask for exactly one column for media and four for contacts. Otherwise
            // MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The authority decides the answer: "media" gives the photo path row, and every other
            // authority gives the contact row.
            if ("media".equals(uri.getAuthority())) {
                cursor.addRow(new Object[]{photoPath});
            } else {
                // One phone row: contact id, display name, the phone item MIME type, and the
                // number.
                cursor.addRow(new Object[]{1L, "Dr. Asha Rao", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, DOCTOR_MOBILE});
            }
            return cursor;
        }

        /**
         * Insert returns the URI with "/1" appended, so a caller that creates a media entry gets a
         * content URI back.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        // The same provider class is registered for the contacts authority and for "media", as two
        // instances.
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
    }

    /**
     * Signs in first, because screens read the stored token. The appointment list always has
     * header rows, so a count above 0 means it has loaded.
     */
    private BookAppointmentFragment myDoctors(String mobile) throws Exception {
        TestEnv.signIn(c, mobile);
        final BookAppointmentFragment a = Robolectric.buildActivity(BookAppointmentFragment.class).setup().get();
        TestEnv.waitFor(() -> appointmentList(a).getAdapter().getCount() > 0);
        return a;
    }

    private static <T extends Fragment> T page(Activity a, Class<T> type) {
        // Searches the platform fragment manager of the activity and returns the first fragment of
        // the wanted type.
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test with the type's name if no such fragment exists.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView appointmentList(Activity a) {
        return (ListView) page(a, AppointmentListFragment.class).getView().findViewById(R.id.appointment_list);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row new from the adapter with no view to reuse, so it reflects the
            // adapter's current data even if the ListView has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            TextView time = (TextView) row.findViewById(R.id.appointmentTimeTv);
            // The time is added after " | " only when it is visible. Header and empty-state rows
            // give their title alone, and an appointment gives the doctor's name, " | ", then the
            // date and time.
            texts.add(((TextView) row.findViewById(R.id.appointmentTitleTv)).getText()
                    + (time.getVisibility() == View.VISIBLE ? " | " + time.getText() : ""));
        }
        return texts;
    }

    private static void click(AdapterView<?> list, int position) {
        // The built row view is passed as the clicked view, and the position is used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent next(Activity a, Class<?> expected) throws Exception {
        // Waits, because the activity may be started from a later callback and not during the
        // click itself.
        TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void pickDate(DateTime day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's month is 0-based and Joda's is 1-based, so the month is lowered by one.
        d.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        // Pressing the positive button is what delivers the chosen date to the screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Signs in with that mobile and books for its patient on the server, as another device would. */
    private Appointment bookOnServer(String mobile, long branchId, DateTime when) {
        // Changes the stored sign-in to that mobile, so a test that books this way signs in again
        // before it opens its own screens.
        TestEnv.signIn(c, mobile);
        String token = AppPreferences.getPocketPillToken(c);
        Appointment a = new Appointment();
        // Uses the first patient the server lists for the mobile number.
        a.patientId = ServiceFactory.createService(UserApi.class, token).getPatientsForMobileNumber(mobile)
                .toBlocking().first().data.get(0).id;
        a.branchLoginId = branchId;
        a.appointmentStatus = "Created";
        a.time = when.toString();
        // Books straight through the API, with status "Created" and the time in ISO text, and
        // returns the appointment the server sends back.
        return ServiceFactory.createService(ClinicApi.class, token).createAppointment(a).toBlocking().first().data;
    }

    @Test
    public void doctorInvitedFromContactsIsBookedAtTheChosenBranch() throws Exception {
        DateTime tomorrow = DateTime.now().plusDays(1);
        // With 17:00-19:00 and 20-minute slots, the slots are 17:00, 17:20, 17:40 and so on; this
        // booking takes 17:00, so the first free slot is 17:20.
        bookOnServer("9111600004", 102, tomorrow.withTime(17, 0, 0, 0)); // another patient takes the first slot
        BookAppointmentFragment home = myDoctors("9111600001");
        DoctorListFragment doctors = page(home, DoctorListFragment.class);
        ListView doctorList = (ListView) doctors.getView().findViewById(R.id.doctorListView);
        // A new user has no doctors, which shows the no-data view.
        TestEnv.waitFor(() -> doctors.getView().findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(0, doctorList.getAdapter().getCount());
        // With no appointments, each section shows its header followed by an empty-state row.
        assertEquals(Arrays.asList("Upcoming", "You don’t have any upcoming appointments",
                "Completed", "You don’t have any completed appointments"), rows(appointmentList(home)));

        // add doctor: the contacts permission is asked for; once granted, a second tap opens the picker
        doctors.getView().findViewById(R.id.add_doc_btn).performClick();
        // Without the permission, the first tap starts only the permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        doctors.getView().findViewById(R.id.add_doc_btn).performClick();
        Intent pick = next(home, ContactPickerActivity.class);
        // The picker runs as a real activity: its first row is checked and Done is pressed. Its
        // result is then handed back to the home screen by hand.
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        findList(picker.getWindow().getDecorView()).setItemChecked(0, true);
        clickButton(picker.getWindow().getDecorView(), "Done");
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The invited doctor shows up in the list once the server has answered.
        TestEnv.waitFor(() -> doctorList.getAdapter().getCount() == 1);
        View doctorRow = doctorList.getAdapter().getView(0, null, doctorList);
        assertEquals("Dr. Asha Rao", ((TextView) doctorRow.findViewById(R.id.doctorName)).getText().toString());
        // The department comes from the server's record of the doctor, not from the contact.
        assertEquals("General Physician", ((TextView) doctorRow.findViewById(R.id.doctorDepartment)).getText().toString());

        // two branches: choose the second (17:00-19:00, 20-minute slots; 17:00 tomorrow is taken)
        click(doctorList, 0);
        SelectBranchForDoctorActivity branches = Robolectric.buildActivity(SelectBranchForDoctorActivity.class,
                next(home, SelectBranchForDoctorActivity.class)).setup().get();
        ListView branchList = (ListView) branches.findViewById(R.id.branchListView);
        assertEquals(2, branchList.getAdapter().getCount());
        View second = branchList.getAdapter().getView(1, null, branchList);
        assertEquals("Lakeside Health Centre", ((TextView) second.findViewById(R.id.txtOrganizationBranchName)).getText().toString());
        // The row view itself takes the click; the list's item click is not used here.
        second.performClick();

        BookAppointmentActivity book = Robolectric.buildActivity(BookAppointmentActivity.class,
                next(branches, BookAppointmentActivity.class)).setup().get();
        // Right after setup, the latest dialog is the one shown while today's slots load; the test
        // waits for it to close before using the screen.
        final Dialog todaysSlots = ShadowDialog.getLatestDialog();
        TestEnv.waitFor(() -> !todaysSlots.isShowing());
        book.findViewById(R.id.date_panel).performClick();
        pickDate(tomorrow);
        // Picking tomorrow reloads the slots, and the first free one, 17:20, is filled in.
        TestEnv.waitFor(() -> "05:20 PM".equals(text(book, R.id.txtTime).getText().toString()));
        // The date text must be laid out with a width, which means it is filled in and visible.
        assertTrue(text(book, R.id.txtDate).getWidth() > 0);

        // the time panel's slot grid: the third slot
        book.findViewById(R.id.time_panel).performClick();
        Intent slotsIntent = next(book, AppointmentTimeslotTimeSelectorActivity.class);
        AppointmentTimeslotTimeSelectorActivity slots = Robolectric.buildActivity(AppointmentTimeslotTimeSelectorActivity.class,
                slotsIntent).setup().get();
        // Grid index 2 is the third slot, 17:40; the taken 17:00 slot still counts as index 0.
        click((AdapterView<?>) slots.findViewById(R.id.timeslot_grid), 2);
        // The slot screen's result is handed back to the booking screen, as the system would do.
        shadowOf(book).receiveResult(slotsIntent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
        assertEquals("05:40 PM", text(book, R.id.txtTime).getText().toString());

        book.findViewById(R.id.btnBookAppointment).performClick();
        // A successful booking closes the screen and starts the home activity.
        TestEnv.waitFor(book::isFinishing);
        assertEquals(BottomBarActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        // Refreshed by hand, because nothing tells the appointment list that the booking screen
        // has finished.
        page(home, AppointmentListFragment.class).onRefresh();
        // Appointment rows show the date as dd MMM yyyy followed by ", " and the time.
        String when = tomorrow.toString("dd MMM yyyy") + ", 05:40 PM";
        TestEnv.waitFor(() -> rows(appointmentList(home)).contains("Dr. Asha Rao | " + when));
    }

    @Test
    public void theBranchScreenBooksOnTheDateItIsGiven() throws Exception {
        BranchLogin branch = new BranchLogin();
        branch.organizationBranch = new UserAccount();
        branch.organizationBranch.name = "Lakeside Health Centre";
        UserDetails doctor = new UserDetails();
        // A doctor with a single branch that has only a name; that is enough for the branch list
        // to show one row.
        doctor.branchLoginDTOList.add(branch);
        DateTime day = DateTime.now().plusDays(3).withTimeAtStartOfDay();
        SelectBranchForDoctorActivity a = Robolectric.buildActivity(SelectBranchForDoctorActivity.class, new Intent(c,
                SelectBranchForDoctorActivity.class).putExtra("_consultantUerDTO", doctor).putExtra("_selectedDate", day)).setup().get();
        ListView branches = (ListView) a.findViewById(R.id.branchListView);
        branches.getAdapter().getView(0, null, branches).performClick();
        // The date given to the branch screen must reach the booking screen unchanged.
        assertEquals(day, next(a, BookAppointmentActivity.class).getSerializableExtra("_selectedDate"));
    }

    @Test
    public void doctorsPickedInAGroupAndSinglyAreEachSentOnce() throws Exception {
        BookAppointmentFragment home = myDoctors("9111600005");
        DoctorListFragment doctors = page(home, DoctorListFragment.class);
        List<String> sent = new ArrayList<>(); // the mobile numbers in each invitation the server gets
        // The screen's private service field is swapped for a proxy that records the numbers in
        // each invitation and passes every call on to the real service.
        Field service = DoctorListFragment.class.getDeclaredField("doctorAppointmentServices");
        service.setAccessible(true);
        ClinicApi server = (ClinicApi) service.get(doctors);
        service.set(doctors, Proxy.newProxyInstance(ClinicApi.class.getClassLoader(), new Class<?>[]{ClinicApi.class}, (p, m, args) -> {
            if (m.getName().equals("addMultipleDoctorToClinic")) {
                // Each call to addMultipleDoctorToClinic adds the mobile number of every doctor in
                // it, so a number sent twice shows up twice.
                for (PatientContact d : (List<PatientContact>) args[0]) sent.add(d.mobileNumber);
            }
            return m.invoke(server, args);
        }));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        doctors.getView().findViewById(R.id.add_doc_btn).performClick();
        Intent pick = next(home, ContactPickerActivity.class);

        // the picker returns a group (Dr. Asha Rao) and a single contact (Dr. Ravi Iyer)
        Group group = new Group();
        // The group holds one contact whose phone is the same number DeviceProvider uses.
        group.getContacts().add(new Contact("Dr. Asha Rao"));
        group.getContacts().get(0).addPhone(DOCTOR_MOBILE);
        Contact single = new Contact("Dr. Ravi Iyer");
        single.addPhone("9000000502");
        // The picker result is built by hand, with one group and one single contact under the
        // picker's result keys.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_GROUP_DATA", new ArrayList<>(Arrays.asList(group)))
                .putExtra("RESULT_CONTACT_DATA", new ArrayList<>(Arrays.asList(single))));
        // Each number must appear once, group first and single contact second; a repeated number
        // would make the list longer.
        assertEquals(Arrays.asList(DOCTOR_MOBILE, "9000000502"), sent);
        ListView doctorList = (ListView) doctors.getView().findViewById(R.id.doctorListView);
        TestEnv.waitFor(() -> doctorList.getAdapter().getCount() == 2);
    }

    @Test
    public void myDoctorsTurnedWhileThePatientLoadsLeavesNoOldScreenBehind() throws Exception {
        TestEnv.signIn(c, "9111600006");
        // The patient request is held on a TestScheduler and does not run until triggerActions.
        TestScheduler io = new TestScheduler(); // the patient request waits until the device has turned
        // Every IO scheduler is replaced with the test one; the reset below limits this to the
        // first screen's request.
        RxJavaHooks.setOnIOScheduler(s -> io);
        ActivityController<BookAppointmentFragment> home = Robolectric.buildActivity(BookAppointmentFragment.class).setup();
        // The latest dialog after setup is the loading dialog of the first instance.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Recreating with the request still held is what happens when the device turns while
        // loading.
        home.recreate();
        RxJavaHooks.reset();
        // The old instance's loading dialog must not stay on screen.
        assertFalse(loading.isShowing());
        // Runs the held request only now, after the recreate; the new instance must then load its
        // list.
        io.triggerActions();
        TestEnv.waitFor(() -> appointmentList(home.get()).getAdapter().getCount() > 0);

        // a later save on the medical details screen reloads only the live doctor list
        List<Throwable> crashes = new ArrayList<>();
        // An exception on the main thread is collected here rather than ending the test run.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e)); // on a device, the end of the app
        // This event asks the doctor list to reload; only the live screen may react to it.
        EventBus.send("refresh_user_medical_details");
        shadowOf(Looper.getMainLooper()).idle();
        // The handler is removed again, so the test's own assertion failures are reported as
        // usual.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void aPullBeforeAnyPatientHasLoadedStopsTheSpinner() throws Exception {
        TestEnv.signIn(c, "9111600007");
        // With no active network, a refresh can do nothing but stop its spinner.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BookAppointmentFragment home = Robolectric.buildActivity(BookAppointmentFragment.class).setup().get();
        for (Class<? extends Fragment> type : Arrays.asList(DoctorListFragment.class, AppointmentListFragment.class)) {
            Fragment page = page(home, type);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipe_refresh_layout);
            // Each page in turn is set refreshing and then refreshed; the spinner must be off when
            // onRefresh returns.
            swipe.setRefreshing(true); // as the pull gesture does before it calls onRefresh
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            assertFalse(type.getSimpleName(), swipe.isRefreshing());
        }
    }

    @Test
    public void upcomingAppointmentIsModifiedThenCancelled() throws Exception {
        // Tomorrow at 18:20, a time that falls inside the branch's hours.
        DateTime tomorrow = DateTime.now().plusDays(1).withTime(18, 20, 0, 0);
        bookOnServer("9111600002", 102, tomorrow);
        BookAppointmentFragment home = myDoctors("9111600002");
        ListView list = appointmentList(home);
        // Row 1 comes right after the "Upcoming" header, so it is the booked appointment.
        assertEquals("Dr. Asha Rao | " + tomorrow.toString("dd MMM yyyy, hh:mm a"), rows(list).get(1));

        // modify: another day, same time, after the confirmation; the list reloads on return
        click(list, 1);
        Intent edit = next(home, BookAppointmentActivity.class);
        // The edit screen gets a parcelled copy of the intent, as a device would deliver it.
        BookAppointmentActivity book = Robolectric.buildActivity(BookAppointmentActivity.class, parceled(edit)).setup().get();
        book.findViewById(R.id.date_panel).performClick();
        DateTime later = tomorrow.plusDays(1);
        pickDate(later);
        // Updating asks for confirmation first; confirm() accepts it.
        book.findViewById(R.id.update_appointement_btn).performClick();
        confirm();
        TestEnv.waitFor(book::isFinishing);
        // The edit screen's result code is passed back with no data, and the home list reloads
        // from that.
        shadowOf(home).receiveResult(edit, shadowOf(book).getResultCode(), null);
        // The same row now shows the later day at the same time.
        TestEnv.waitFor(() -> rows(list).get(1).equals("Dr. Asha Rao | " + later.toString("dd MMM yyyy, hh:mm a")));

        // cancel, after the confirmation
        click(list, 1);
        edit = next(home, BookAppointmentActivity.class);
        book = Robolectric.buildActivity(BookAppointmentActivity.class, parceled(edit)).setup().get();
        // Cancelling also asks for confirmation before the request is sent.
        book.findViewById(R.id.cancel_appointement_btn).performClick();
        confirm();
        TestEnv.waitFor(book::isFinishing);
        shadowOf(home).receiveResult(edit, shadowOf(book).getResultCode(), null);
        // After the cancel, the only upcoming row is the empty-state text.
        TestEnv.waitFor(() -> rows(list).get(1).equals("You don’t have any upcoming appointments"));
    }

    @Test
    public void recordsOfACompletedAppointmentAreUploadedWithTheirPhotosAndListed() throws Exception {
        // Yesterday at 10:00 at branch 101, so the appointment is listed as completed.
        Appointment past = bookOnServer("9111600003", 101, DateTime.now().minusDays(1).withTime(10, 0, 0, 0));
        BookAppointmentFragment home = myDoctors("9111600003");
        ListView list = appointmentList(home);
        // The rows are "Upcoming", the empty-state row, "Completed", then this appointment at
        // position 3.
        assertEquals("Completed", rows(list).get(2));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        // Tapping the completed appointment opens its records.
        click(list, 3);
        Intent recordsIntent = next(home, ViewPatientRecordsActivity.class);
        ViewPatientRecordsActivity records = Robolectric.buildActivity(ViewPatientRecordsActivity.class, recordsIntent).setup().get();
        // No records exist yet, so the no-records view is shown.
        TestEnv.waitFor(() -> records.findViewById(R.id.noRecordsTv).getVisibility() == View.VISIBLE);
        records.findViewById(R.id.upload_record).performClick();
        UploadMultiplePatientsRecordActivity upload = Robolectric.buildActivity(UploadMultiplePatientsRecordActivity.class,
                next(records, UploadMultiplePatientsRecordActivity.class)).setup().get();

        // a photo from the camera
        File photo = new File(c.getCacheDir(), "record1.jpg");
        byte[] bytes = "photo of a lab report".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        // The media query is answered with this file's path.
        DeviceProvider.photoPath = photo.getAbsolutePath();
        // Grid position 0 starts the camera capture.
        click((AdapterView<?>) upload.findViewById(R.id.gridview), 0);
        Intent capture = shadowOf(upload).getNextStartedActivity();
        // The capture result is RESULT_OK with no data.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        ((CheckBox) upload.findViewById(R.id.reportsCB)).setChecked(true);
        upload.findViewById(R.id.uploadBtn).performClick();
        // The screen closes as soon as the upload is handed on to the service.
        assertTrue(upload.isFinishing());

        Intent service = shadowOf(upload.getApplication()).getNextStartedService();
        assertEquals(MultipleImageUploadService.class.getName(), service.getComponent().getClassName());
        // The service that the upload screen started is run here by hand.
        Robolectric.buildService(MultipleImageUploadService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Success shows up as a notification whose text is "Upload Complete".
        TestEnv.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("Upload Complete".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
            }
            return false;
        });
        // After a successful upload, the local photo file is deleted.
        assertFalse(photo.exists());

        // the server holds the photo, tagged as chosen
        List<MedicalFileRecord> stored = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(c))
                .getPatientDocuments(past.patientId, past.id).toBlocking().first().data;
        assertEquals(1, stored.size());
        // The document's URL must return the same bytes that were written to the photo.
        try (InputStream in = new URL(stored.get(0).fileUrl).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }

        // listed on the records screen; a tap shows its tag and date
        ViewPatientRecordsActivity again = Robolectric.buildActivity(ViewPatientRecordsActivity.class, recordsIntent).setup().get();
        RecyclerView grid = (RecyclerView) again.findViewById(R.id.recycler_view);
        // Waits for one item in the adapter and one child laid out, so the tap has a view to hit.
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        // A real touch down and up in the middle of the cell, because the grid reacts to touches.
        tap(grid, grid.getChildAt(0));
        android.support.v4.app.Fragment slider = again.getSupportFragmentManager().findFragmentByTag("slideshow");
        // The slider title shows the tag in brackets, and the date shows as today in yyyy-MM-dd.
        assertEquals("[Reports]", ((TextView) slider.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(DateTime.now().toString("yyyy-MM-dd"), ((TextView) slider.getView().findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void uploadsThatFailKeepTheirPhotosAndSayUploadFailed() throws Exception {
        // a records server: /error answers 500; /ok answers 200 and /drop hangs up, each once let go
        CountDownLatch letOk = new CountDownLatch(1), dropSent = new CountDownLatch(1), letDrop = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer records = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a handler blocked on a latch does
        // not hold up the others.
        records.setExecutor(Executors.newCachedThreadPool());
        records.createContext("/", ex -> {
            // The whole request body is read before the server answers.
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            try {
                if (path.equals("/ok")) letOk.await();
                if (path.equals("/drop")) { dropSent.countDown(); letDrop.await(); }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // -1 sends headers with no body. /drop gets no status at all, so closing the exchange
            // ends the connection with no answer.
            if (!path.equals("/drop")) ex.sendResponseHeaders(path.equals("/ok") ? 200 : 500, -1);
            ex.close();
        });
        records.start();
        String url = "http://127.0.0.1:" + records.getAddress().getPort();
        MultipleImageUploadService service = Robolectric.buildService(MultipleImageUploadService.class).create().get();
        try {
            // /error answers 500, which must count as a failed upload.
            File refused = upload(service, url + "/error", "refused.jpg");
            TestEnv.waitFor(() -> uploads("Upload Failed") == 1);
            // A failed upload keeps its photo file.
            assertTrue(refused.exists());

            // a second upload starts while the first is still waiting for its answer
            File sent = upload(service, url + "/ok", "sent.jpg");
            // The /drop upload starts while the /ok one is still waiting for its answer.
            File dropped = upload(service, url + "/drop", "dropped.jpg");
            // Waits until the /drop request has reached the server, so both uploads are in flight
            // before /ok is let go.
            TestEnv.waitFor(() -> dropSent.getCount() == 0);
            // Lets /ok answer 200 while /drop is still held.
            letOk.countDown();
            TestEnv.waitFor(() -> uploads("Upload Complete") == 1);
            assertFalse(sent.exists());
            // The dropped upload has not finished yet, so its file is still there.
            assertTrue(dropped.exists());
            // Lets /drop close with no answer.
            letDrop.countDown();
            // Waits until all three uploads have posted a notification, then expects two failures
            // and one success.
            TestEnv.waitFor(() -> uploads("Upload Failed") + uploads("Upload Complete") == 3);
            assertEquals(2, uploads("Upload Failed"));
        } finally {
            // The server is stopped even if an assertion fails.
            records.stop(0);
        }
    }

    /** Starts the upload of one new photo to that address, with the extras the record upload screen sends. */
    private File upload(MultipleImageUploadService service, String url, String name) throws Exception {
        File photo = new File(c.getCacheDir(), name);
        // The file holds its own name as bytes, so each upload has some content to send.
        Files.write(photo.toPath(), name.getBytes("UTF-8"));
        ImageUpload dto = new ImageUpload();
        dto.uploadURL = url;
        // The path list has the form the upload screen sends: an "AddItem" entry first, then the
        // photo.
        dto.imagePathList = new ArrayList<>(Arrays.asList("AddItem", photo.getAbsolutePath()));
        // onStartCommand is called directly, so several uploads can be started on the same service
        // instance.
        service.onStartCommand(new Intent(c, MultipleImageUploadService.class).putExtra("multipleUploadServiceDataDTO", dto), 0, 1);
        return photo;
    }

    /** How many upload notifications show that text. */
    private int uploads(String text) {
        int n = 0;
        // Counts every posted notification whose text is exactly the given string.
        for (Notification x : shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))) n++;
        }
        return n;
    }

    @Test
    public void photosTakenSurviveTheUploadScreenBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        // The upload screen is built with no intent, on its own, outside the records flow.
        ActivityController<UploadMultiplePatientsRecordActivity> screen = Robolectric.buildActivity(UploadMultiplePatientsRecordActivity.class).setup();
        shadowOf(screen.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only the path is set; the file is never created for this test.
        DeviceProvider.photoPath = new File(c.getCacheDir(), "record1.jpg").getAbsolutePath();
        click((AdapterView<?>) screen.get().findViewById(R.id.gridview), 0);
        // The first capture is accepted while the first instance is still alive.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK, null);
        // the camera again; meanwhile the process is killed and the screen made anew
        click((AdapterView<?>) screen.get().findViewById(R.id.gridview), 0);
        // The second capture is started, and then the screen is recreated before its result comes
        // back.
        Intent capture = shadowOf(screen.get()).getNextStartedActivity();
        screen.recreate();
        // The result goes to the new instance, which must still know both the earlier photo and
        // the pending capture.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        // Three entries: the two photos plus the entry at position 0 that was tapped to open the
        // camera.
        assertEquals(3, ((AdapterView<?>) screen.get().findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void recordSliderPagedToARecordWithoutADateShowsNone() {
        MedicalFileRecord dated = new MedicalFileRecord(), undated = new MedicalFileRecord();
        // Only the first record gets a date; the second one's recordDate is left unset.
        dated.recordDate = "2026-03-01T10:00:00.000+05:30";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageSliderFragment slider = ImageSliderFragment.newInstance(new ArrayList<>(Arrays.asList(dated, undated)), 0);
        slider.show(host.getSupportFragmentManager(), "slideshow");
        // Runs the pending transaction now, so the slider's view exists for the lookups below.
        host.getSupportFragmentManager().executePendingTransactions();
        TextView date = (TextView) slider.getView().findViewById(R.id.date);
        // The dated record's date is shown in yyyy-MM-dd.
        assertEquals("2026-03-01", date.getText().toString());
        ((ViewPager) slider.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // Paging to the undated record must clear the field and not keep the previous record's
        // date.
        assertEquals("", date.getText().toString());
    }

    /** The intent as a device delivers it: a copy, so the edit screen cannot change the list's own row objects. */
    private static Intent parceled(Intent i) {
        Parcel p = Parcel.obtain();
        // Writes the intent to a parcel and rewinds it, so createFromParcel reads it back from the
        // start.
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The parcel is given back to the pool once the copy has been read.
        p.recycle();
        return copy;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void tap(View parent, View child) throws Exception {
        // The centre of the child, in the parent's coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down event and then an up event 50 ms later at the same point make a tap; the looper
        // is idled so the click handlers run.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null if there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static boolean clickButton(View v, String label) {
        if (v instanceof android.widget.Button && label.contentEquals(((android.widget.Button) v).getText())) {
            // Returns whether the click was handled; if it was not, the search goes on with the
            // following children.
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickButton(g.getChildAt(i), label)) return true;
            }
        }
        // False when no button with that label took the click.
        return false;
    }
}
