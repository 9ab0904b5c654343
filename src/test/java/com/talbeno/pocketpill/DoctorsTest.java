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
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.onegravity.contactpicker.core.ContactPickerActivity;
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
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;
import com.talbeno.pocketpill.drugdictionary.services.ClinicApi;
import com.talbeno.pocketpill.drugdictionary.services.MultipleImageUploadService;
import com.talbeno.pocketpill.drugdictionary.services.UserApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: my doctors, appointments and patient records, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {
    private static final String DOCTOR_MOBILE = "9000000501";
    private Context c;

    /** The device's contacts and its media store, as the contact picker and the camera capture read them. */
    public static class DeviceProvider extends ContentProvider {
        static String photoPath;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("media".equals(uri.getAuthority())) {
                cursor.addRow(new Object[]{photoPath});
            } else {
                cursor.addRow(new Object[]{1L, "Dr. Asha Rao", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, DOCTOR_MOBILE});
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
    }

    private BookAppointmentFragment myDoctors(String mobile) throws Exception {
        TestEnv.signIn(c, mobile);
        final BookAppointmentFragment a = Robolectric.buildActivity(BookAppointmentFragment.class).setup().get();
        TestEnv.waitFor(() -> appointmentList(a).getAdapter().getCount() > 0);
        return a;
    }

    private static <T extends Fragment> T page(Activity a, Class<T> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView appointmentList(Activity a) {
        return (ListView) page(a, AppointmentListFragment.class).getView().findViewById(R.id.appointment_list);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView time = (TextView) row.findViewById(R.id.appointmentTimeTv);
            texts.add(((TextView) row.findViewById(R.id.appointmentTitleTv)).getText()
                    + (time.getVisibility() == View.VISIBLE ? " | " + time.getText() : ""));
        }
        return texts;
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent next(Activity a, Class<?> expected) throws Exception {
        TestEnv.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void pickDate(DateTime day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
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
        TestEnv.signIn(c, mobile);
        String token = AppPreferences.getPocketPillToken(c);
        Appointment a = new Appointment();
        a.patientId = ServiceFactory.createService(UserApi.class, token).getPatientsForMobileNumber(mobile)
                .toBlocking().first().data.get(0).id;
        a.branchLoginId = branchId;
        a.appointmentStatus = "Created";
        a.time = when.toString();
        return ServiceFactory.createService(ClinicApi.class, token).createAppointment(a).toBlocking().first().data;
    }

    @Test
    public void doctorInvitedFromContactsIsBookedAtTheChosenBranch() throws Exception {
        DateTime tomorrow = DateTime.now().plusDays(1);
        bookOnServer("9111600004", 102, tomorrow.withTime(17, 0, 0, 0)); // another patient takes the first slot
        BookAppointmentFragment home = myDoctors("9111600001");
        DoctorListFragment doctors = page(home, DoctorListFragment.class);
        ListView doctorList = (ListView) doctors.getView().findViewById(R.id.doctorListView);
        TestEnv.waitFor(() -> doctors.getView().findViewById(R.id.nodataTv).getVisibility() == View.VISIBLE);
        assertEquals(0, doctorList.getAdapter().getCount());
        assertEquals(Arrays.asList("Upcoming", "You don’t have any upcoming appointments",
                "Completed", "You don’t have any completed appointments"), rows(appointmentList(home)));

        // add doctor: the contacts permission is asked for; once granted, a second tap opens the picker
        doctors.getView().findViewById(R.id.add_doc_btn).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        doctors.getView().findViewById(R.id.add_doc_btn).performClick();
        Intent pick = next(home, ContactPickerActivity.class);
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        findList(picker.getWindow().getDecorView()).setItemChecked(0, true);
        clickButton(picker.getWindow().getDecorView(), "Done");
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestEnv.waitFor(() -> doctorList.getAdapter().getCount() == 1);
        View doctorRow = doctorList.getAdapter().getView(0, null, doctorList);
        assertEquals("Dr. Asha Rao", ((TextView) doctorRow.findViewById(R.id.doctorName)).getText().toString());
        assertEquals("General Physician", ((TextView) doctorRow.findViewById(R.id.doctorDepartment)).getText().toString());

        // two branches: choose the second (17:00-19:00, 20-minute slots; 17:00 tomorrow is taken)
        click(doctorList, 0);
        SelectBranchForDoctorActivity branches = Robolectric.buildActivity(SelectBranchForDoctorActivity.class,
                next(home, SelectBranchForDoctorActivity.class)).setup().get();
        ListView branchList = (ListView) branches.findViewById(R.id.branchListView);
        assertEquals(2, branchList.getAdapter().getCount());
        View second = branchList.getAdapter().getView(1, null, branchList);
        assertEquals("Lakeside Health Centre", ((TextView) second.findViewById(R.id.txtOrganizationBranchName)).getText().toString());
        second.performClick();

        BookAppointmentActivity book = Robolectric.buildActivity(BookAppointmentActivity.class,
                next(branches, BookAppointmentActivity.class)).setup().get();
        final Dialog todaysSlots = ShadowDialog.getLatestDialog();
        TestEnv.waitFor(() -> !todaysSlots.isShowing());
        book.findViewById(R.id.date_panel).performClick();
        pickDate(tomorrow);
        TestEnv.waitFor(() -> "05:20 PM".equals(text(book, R.id.txtTime).getText().toString()));
        assertTrue(text(book, R.id.txtDate).getWidth() > 0);

        // the time panel's slot grid: the third slot
        book.findViewById(R.id.time_panel).performClick();
        Intent slotsIntent = next(book, AppointmentTimeslotTimeSelectorActivity.class);
        AppointmentTimeslotTimeSelectorActivity slots = Robolectric.buildActivity(AppointmentTimeslotTimeSelectorActivity.class,
                slotsIntent).setup().get();
        click((AdapterView<?>) slots.findViewById(R.id.timeslot_grid), 2);
        shadowOf(book).receiveResult(slotsIntent, shadowOf(slots).getResultCode(), shadowOf(slots).getResultIntent());
        assertEquals("05:40 PM", text(book, R.id.txtTime).getText().toString());

        book.findViewById(R.id.btnBookAppointment).performClick();
        TestEnv.waitFor(book::isFinishing);
        assertEquals(BottomBarActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        page(home, AppointmentListFragment.class).onRefresh();
        String when = tomorrow.toString("dd MMM yyyy") + ", 05:40 PM";
        TestEnv.waitFor(() -> rows(appointmentList(home)).contains("Dr. Asha Rao | " + when));
    }

    @Test
    public void upcomingAppointmentIsModifiedThenCancelled() throws Exception {
        DateTime tomorrow = DateTime.now().plusDays(1).withTime(18, 20, 0, 0);
        bookOnServer("9111600002", 102, tomorrow);
        BookAppointmentFragment home = myDoctors("9111600002");
        ListView list = appointmentList(home);
        assertEquals("Dr. Asha Rao | " + tomorrow.toString("dd MMM yyyy, hh:mm a"), rows(list).get(1));

        // modify: another day, same time, after the confirmation; the list reloads on return
        click(list, 1);
        Intent edit = next(home, BookAppointmentActivity.class);
        BookAppointmentActivity book = Robolectric.buildActivity(BookAppointmentActivity.class, parceled(edit)).setup().get();
        book.findViewById(R.id.date_panel).performClick();
        DateTime later = tomorrow.plusDays(1);
        pickDate(later);
        book.findViewById(R.id.update_appointement_btn).performClick();
        confirm();
        TestEnv.waitFor(book::isFinishing);
        shadowOf(home).receiveResult(edit, shadowOf(book).getResultCode(), null);
        TestEnv.waitFor(() -> rows(list).get(1).equals("Dr. Asha Rao | " + later.toString("dd MMM yyyy, hh:mm a")));

        // cancel, after the confirmation
        click(list, 1);
        edit = next(home, BookAppointmentActivity.class);
        book = Robolectric.buildActivity(BookAppointmentActivity.class, parceled(edit)).setup().get();
        book.findViewById(R.id.cancel_appointement_btn).performClick();
        confirm();
        TestEnv.waitFor(book::isFinishing);
        shadowOf(home).receiveResult(edit, shadowOf(book).getResultCode(), null);
        TestEnv.waitFor(() -> rows(list).get(1).equals("You don’t have any upcoming appointments"));
    }

    @Test
    public void recordsOfACompletedAppointmentAreUploadedWithTheirPhotosAndListed() throws Exception {
        Appointment past = bookOnServer("9111600003", 101, DateTime.now().minusDays(1).withTime(10, 0, 0, 0));
        BookAppointmentFragment home = myDoctors("9111600003");
        ListView list = appointmentList(home);
        assertEquals("Completed", rows(list).get(2));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        click(list, 3);
        Intent recordsIntent = next(home, ViewPatientRecordsActivity.class);
        ViewPatientRecordsActivity records = Robolectric.buildActivity(ViewPatientRecordsActivity.class, recordsIntent).setup().get();
        TestEnv.waitFor(() -> records.findViewById(R.id.noRecordsTv).getVisibility() == View.VISIBLE);
        records.findViewById(R.id.upload_record).performClick();
        UploadMultiplePatientsRecordActivity upload = Robolectric.buildActivity(UploadMultiplePatientsRecordActivity.class,
                next(records, UploadMultiplePatientsRecordActivity.class)).setup().get();

        // a photo from the camera
        File photo = new File(c.getCacheDir(), "record1.jpg");
        byte[] bytes = "photo of a lab report".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        DeviceProvider.photoPath = photo.getAbsolutePath();
        click((AdapterView<?>) upload.findViewById(R.id.gridview), 0);
        Intent capture = shadowOf(upload).getNextStartedActivity();
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        ((CheckBox) upload.findViewById(R.id.reportsCB)).setChecked(true);
        upload.findViewById(R.id.uploadBtn).performClick();
        assertTrue(upload.isFinishing());

        Intent service = shadowOf(upload.getApplication()).getNextStartedService();
        assertEquals(MultipleImageUploadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MultipleImageUploadService.class, service).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if ("Upload Complete".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
            }
            return false;
        });
        assertFalse(photo.exists());

        // the server holds the photo, tagged as chosen
        List<MedicalFileRecord> stored = ServiceFactory.createService(ClinicApi.class, AppPreferences.getPocketPillToken(c))
                .getPatientDocuments(past.patientId, past.id).toBlocking().first().data;
        assertEquals(1, stored.size());
        try (InputStream in = new URL(stored.get(0).fileUrl).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }

        // listed on the records screen; a tap shows its tag and date
        ViewPatientRecordsActivity again = Robolectric.buildActivity(ViewPatientRecordsActivity.class, recordsIntent).setup().get();
        RecyclerView grid = (RecyclerView) again.findViewById(R.id.recycler_view);
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        tap(grid, grid.getChildAt(0));
        android.support.v4.app.Fragment slider = again.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertEquals("[Reports]", ((TextView) slider.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(DateTime.now().toString("yyyy-MM-dd"), ((TextView) slider.getView().findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void recordSliderPagedToARecordWithoutADateShowsNone() {
        MedicalFileRecord dated = new MedicalFileRecord(), undated = new MedicalFileRecord();
        dated.recordDate = "2026-03-01T10:00:00.000+05:30";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageSliderFragment slider = ImageSliderFragment.newInstance(new ArrayList<>(Arrays.asList(dated, undated)), 0);
        slider.show(host.getSupportFragmentManager(), "slideshow");
        host.getSupportFragmentManager().executePendingTransactions();
        TextView date = (TextView) slider.getView().findViewById(R.id.date);
        assertEquals("2026-03-01", date.getText().toString());
        ((ViewPager) slider.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("", date.getText().toString());
    }

    /** The intent as a device delivers it: a copy, so the edit screen cannot change the list's own row objects. */
    private static Intent parceled(Intent i) {
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void tap(View parent, View child) throws Exception {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ListView findList(View v) {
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
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickButton(g.getChildAt(i), label)) return true;
            }
        }
        return false;
    }
}
