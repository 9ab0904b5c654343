/*
 * Robolectric tests for the pill reminder, driven through its real screens against a local dose
 * database and a stub server. They add and edit medications (search, form checks, server post),
 * mark doses taken or untaken (supply going down and up), show schedules per dose period and per
 * day, switch reminders off, and fire the dose-time alarm and its notification. Medications are
 * either built directly with drug() and stored through DoseEventDao, or added through
 * DrugAddEditActivity, which also posts them to the stub server. mainScreen guarantees the drug
 * dictionary was fetched once before a screen that reads it is shown. serverMedication reads what
 * the stub server holds, for assertions.
 */
package com.talbeno.pocketpill;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbeno.pocketpill.drugdictionary.activities.BrandSearchResultActivity;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.DrugListActivity;
import com.talbeno.pocketpill.pillreminder.NotificationReceiver;
import com.talbeno.pocketpill.pillreminder.SettingsActivity;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;
import com.talbeno.pocketpill.pillreminder.db.DoseEvent;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;
import com.talbeno.pocketpill.pillreminder.db.DoseEventQueries;
import com.talbeno.pocketpill.pillreminder.db.Drug;
import com.talbeno.pocketpill.pillreminder.dose.DrugListFragment;
import com.talbeno.pocketpill.pillreminder.model.Dose;
import com.talbeno.pocketpill.pillreminder.util.AlarmScheduler;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the pill reminder (the day's doses, taken/untaken, add/edit, on/off, dose alarms, settings). */
@RunWith(RobolectricTestRunner.class)
public class PillReminderTest {
    /**
     * Fresh for each test from TestEnv.setUp and used to initialise the dose database below.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        // The dose database is initialised after the environment so it opens against this test's
        // context.
        DoseEventDao.init(c);
    }

    @Test
    public void addedMedicationShowsOnItsDayAndPeriods() throws Exception {
        // Saving a medication posts it to the server, so a user must be signed in.
        TestEnv.signIn(c, "9120000001");
        BottomBarActivity main = mainScreen(new Intent(c, BottomBarActivity.class));
        // The bottom bar's item is clicked first so the add-medication button is on screen.
        main.findViewById(R.id.recent_item).performClick();
        idle();
        main.findViewById(R.id.add_med_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DrugListActivity.class.getName(), next.getComponent().getClassName());

        DrugListActivity list = Robolectric.buildActivity(DrugListActivity.class, next).setup().get();
        list.findViewById(R.id.pill_add_medication).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(BrandSearchResultActivity.class.getName(), next.getComponent().getClassName());

        BrandSearchResultActivity search = Robolectric.buildActivity(BrandSearchResultActivity.class, next).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("calp");
        final ListView brands = (ListView) search.findViewById(R.id.lv_brands);
        TestEnv.waitFor(() -> brands.getAdapter() != null && brands.getAdapter().getCount() == 1);
        // Picking the brand opens the add form as an ACTION_INSERT.
        brands.performItemClick(null, 0, 0);
        next = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, next.getAction());

        DrugAddEditActivity add = Robolectric.buildActivity(DrugAddEditActivity.class, next).setup().get();
        assertEquals("Calpara 500", ((TextView) add.findViewById(R.id.tabletName)).getText().toString());
        // Morning 1 and night 2, with 20 tablets on hand. Noon and evening stay empty.
        type(add, R.id.morningDosageEditText, "1");
        type(add, R.id.nitDosageEditText, "2");
        type(add, R.id.quantityOfTabletsTv, "20");
        add.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(() -> DoseEventDao.getAll(Drug.class).size() == 1);

        Drug drug = DoseEventDao.getAll(Drug.class).get(0);
        assertEquals("Calpara 500", drug.getName());
        // The brand id and server key come from the picked dictionary entry, not from the form.
        assertEquals(1L, drug.getBrandId());
        assertEquals(20, drug.getCurrentSupply().numerator());
        JsonObject posted = serverMedication(drug.getserverResponseId());
        assertEquals("7001", posted.getAsJsonObject("serverDrugDetails").get("drugServerKey").getAsString());
        // The server copy holds the night dose as 2.
        assertEquals(2f, posted.getAsJsonObject("serverDrugSchedule").get("doseNight").getAsFloat(), 0f);
        assertTrue(posted.get("active").getAsBoolean());
        assertTrue(add.isFinishing());
        // the main screen opens again on the pill reminder, showing the new medication
        next = shadowOf(add).getNextStartedActivity();
        // "2" is the pill reminder tab, the same value pillTab() passes.
        assertEquals("2", next.getStringExtra("redirecttab"));

        BottomBarActivity again = Robolectric.buildActivity(BottomBarActivity.class, next).setup().get();
        idle();
        // The day's default page lists the one new medication.
        assertEquals(1, tiles(again));
        again.findViewById(R.id.pill_tab_afternoon).performClick();
        idle();
        // No afternoon dose was entered, so the afternoon page is empty.
        assertEquals(0, tiles(again));
        again.findViewById(R.id.pill_tab_night).performClick();
        idle();
        assertEquals(1, tiles(again));
        // The night tile shows the night dose, 2.
        assertEquals("2", ((TextView) grid(again).getAdapter().getView(0, null, grid(again)).findViewById(R.id.pill_dose_amount)).getText().toString());
    }

    @Test
    public void takenLowersTheSupplyAndUntakeGivesItBack() throws Exception {
        // Dose index 1 is the afternoon dose, 2 tablets, with 10 in supply.
        Drug drug = drug("Calpara 500", 0, 2, 0, 0);
        drug.setCurrentSupply(new Dose(10));
        drug.setRefillSize(10);
        DoseEventDao.create(drug, 0);
        Date today = AlarmScheduler.today();

        BottomBarActivity main = mainScreen(pillTab());
        main.findViewById(R.id.pill_tab_afternoon).performClick();
        idle();
        // The dialog of a dose not yet taken hides Untake (neutral) and offers Taken (positive).
        grid(main).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The event is looked up for today at dose time 1, the afternoon.
        List<DoseEvent> events = DoseEventQueries.findDoseEvents(drug, today, 1);
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getDose().numerator());
        // Taking 2 from a supply of 10 leaves 8.
        assertEquals(8, Drug.get(drug.getId()).getCurrentSupply().numerator());
        // the page is shown again with the dose marked taken
        TextView amount = (TextView) grid(main).getAdapter().getView(0, null, grid(main)).findViewById(R.id.pill_dose_amount);
        // The check mark after the amount marks the dose as taken on the redrawn page.
        assertEquals("2 \u2713", amount.getText().toString());

        grid(main).performItemClick(null, 0, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A taken dose's dialog hides Taken and offers Untake.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(DoseEventQueries.findDoseEvents(drug, today, 1).isEmpty());
        // Untaking deletes the event and restores the 2 tablets, back to 10.
        assertEquals(10, Drug.get(drug.getId()).getCurrentSupply().numerator());
    }

    /** After a taken dose's dialog (Untake only), an as-needed dose's dialog offers Taken again. */
    @Test
    public void theDoseDialogAfterATakenDoseOffersTakenAgain() throws Exception {
        Drug taken = drug("Calpara 500", 0, 1, 0, 0);
        DoseEventDao.create(taken, 0);
        // The first medication's afternoon dose is stored as already taken today.
        DoseEventDao.create(new DoseEvent(taken, AlarmScheduler.today(), 1, new Dose(1)));
        Drug asNeeded = drug("Pyrexol 650", 0, 1, 0, 0);
        asNeeded.setAsNeeded(true);
        DoseEventDao.create(asNeeded, 0);

        BottomBarActivity main = mainScreen(pillTab());
        main.findViewById(R.id.pill_tab_afternoon).performClick();
        idle();
        grid(main).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Negative closes the Untake-only dialog before the second tile is tapped.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        grid(main).performItemClick(null, 1, 1);
        // The second tile, the as-needed dose, again shows Taken, so the earlier dialog's hidden
        // button was not carried over.
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    /** A medication whose brand a dictionary update dropped still opens its dose dialog; the info icon then stays put. */
    @Test
    public void aDoseWhoseBrandLeftTheDictionaryStillOpensItsDialog() throws Exception {
        Drug drug = drug("Calpara 500", 1, 0, 0, 0);
        // A brand id the loaded dictionary does not contain.
        drug.setBrandId(999);
        DoseEventDao.create(drug, 0);
        BottomBarActivity main = mainScreen(pillTab());
        main.findViewById(R.id.pill_tab_morning).performClick();
        idle();
        grid(main).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.drugInfoBtn).performClick();
        // Tapping the info icon for a missing brand leaves the dose dialog open and on screen.
        assertTrue(dialog.isShowing());
    }

    /** The night page reads its day when the device language is not English. */
    @Test
    public void theNightPageWorksUnderAnotherLanguage() throws Exception {
        Drug drug = drug("Calpara 500", 0, 0, 0, 1);
        DoseEventDao.create(drug, 0);
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally for the tests that follow.
        Locale.setDefault(Locale.FRANCE);
        try {
            BottomBarActivity main = mainScreen(pillTab());
            main.findViewById(R.id.pill_tab_night).performClick();
            idle();
            grid(main).performItemClick(null, 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Dose time 3 is the night. One event means Taken worked under the French locale.
            assertEquals(1, DoseEventQueries.findDoseEvents(drug, AlarmScheduler.today(), 3).size());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void saveShowsEachCheckMessage() throws Exception {
        TestEnv.signIn(c, "9120000003");
        // An existing medication is stored under the name the duplicate check uses later.
        DoseEventDao.create(drug("Pyrexol 650", 1, 0, 0, 0), 0);
        DrugAddEditActivity add = Robolectric.buildActivity(DrugAddEditActivity.class, insert("Calpara 500", 1, "7001")).setup().get();

        // Each check is reached only once the one before it passes, so the form is fixed step by
        // step in this order.
        type(add, R.id.tabletName, "");
        add.findViewById(R.id.saveBtn).performClick();
        // An empty name is reported in a dialog rather than a toast.
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string._msg_err_empty_drug_name),
                ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        discard.dismiss();

        type(add, R.id.tabletName, "Calpara 500");
        assertEquals("Please enter atleast one dosage", saveToast(add));

        type(add, R.id.morningDosageEditText, "1");
        add.findViewById(R.id.interval_radio_tn).performClick();
        add.findViewById(R.id.every_ndays_radio_btn).performClick();
        // Choosing every-N-days without a value for N is rejected.
        assertEquals("Please enter the value for the n repeat", saveToast(add));

        type(add, R.id.every_ndays_edittext, "2");
        type(add, R.id.tabletName, "Pyrexol 650");
        // A name already stored on the device is rejected as a duplicate.
        assertEquals("You have already added this medication", saveToast(add));

        type(add, R.id.tabletName, "Calpara 500");
        // Clearing the active network makes the last check, needing internet, fail.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("You need internet connection to add your drug", saveToast(add));
        // None of the failed saves stored anything. Only the pre-created medication remains.
        assertEquals(1, DoseEventDao.getAll(Drug.class).size());
    }

    @Test
    public void everyNDaysAndWeekdaySchedulesShowOnTheirDays() throws Exception {
        TestEnv.signIn(c, "9120000004");
        LocalDate today = LocalDate.now();

        DrugAddEditActivity add = Robolectric.buildActivity(DrugAddEditActivity.class, insert("Cafinol 100", 3, "7003")).setup().get();
        type(add, R.id.morningDosageEditText, "1");
        add.findViewById(R.id.interval_radio_tn).performClick();
        add.findViewById(R.id.every_ndays_radio_btn).performClick();
        // Every third day starting today: due today and three days from now.
        type(add, R.id.every_ndays_edittext, "3");
        add.findViewById(R.id.saveBtn).performClick();
        TestEnv.waitFor(() -> DoseEventDao.getAll(Drug.class).size() == 1);

        // weekdays: only tomorrow's (Monday is the first item)
        LocalDate tomorrow = today.plusDays(1);
        add = Robolectric.buildActivity(DrugAddEditActivity.class, insert("Alertab 50", 4, "7004")).setup().get();
        type(add, R.id.morningDosageEditText, "1");
        add.findViewById(R.id.interval_radio_tn).performClick();
        add.findViewById(R.id.specific_days_of_week_radiobtn).performClick();
        android.support.v7.app.AlertDialog days = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = days.getListView();
        // Joda numbers Monday 1 to Sunday 7 and the list starts at Monday. For example, a
        // Wednesday (3) is item 2.
        items.performItemClick(null, tomorrow.getDayOfWeek() - 1, 0);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        add.findViewById(R.id.saveBtn).performClick();
        // Two medications stored means both schedules saved.
        TestEnv.waitFor(() -> DoseEventDao.getAll(Drug.class).size() == 2);

        BottomBarActivity main = mainScreen(pillTab());
        assertEquals("[Cafinol 100]", names(main, today));
        assertEquals("[Alertab 50]", names(main, tomorrow));
        // Two days ahead neither is due: it is not the weekday picked, and not a third day.
        assertEquals("[]", names(main, today.plusDays(2)));
        assertEquals("[Cafinol 100]", names(main, today.plusDays(3)));
    }

    @Test
    public void switchingAReminderOffReachesTheServerAndTheList() throws Exception {
        TestEnv.signIn(c, "9120000005");
        final String serverId = addThroughScreen("Parcaf", 5, "7005").getserverResponseId();

        DrugListActivity list = Robolectric.buildActivity(DrugListActivity.class).setup().get();
        idle();
        View onOff = list.findViewById(R.id.switch_is_active);
        assertNotNull(onOff);
        // Toggling the switch sends the change to the server, then to the local record. Both are
        // awaited.
        onOff.performClick();
        TestEnv.waitFor(() -> !serverMedication(serverId).get("active").getAsBoolean());
        TestEnv.waitFor(() -> !DoseEventDao.getAll(Drug.class).get(0).isActive());

        BottomBarActivity main = mainScreen(pillTab());
        // An inactive medication shows no tile on the day's page.
        assertEquals(0, tiles(main));

        // an edit from the list keeps the reminder off on the server
        list.findViewById(R.id.frame_mediaction).performClick();
        DrugAddEditActivity edit = Robolectric.buildActivity(DrugAddEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        type(edit, R.id.morningDosageEditText, "2");
        edit.findViewById(R.id.saveBtn).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> serverMedication(serverId).getAsJsonObject("serverDrugSchedule").get("doseMorning").getAsFloat() == 2f);
        // Once the edit reached the server, the reminder there is still off.
        assertFalse(serverMedication(serverId).get("active").getAsBoolean());
    }

    @Test
    public void editFromTheDoseDialogIsConfirmedThenSavedOnServerAndDevice() throws Exception {
        TestEnv.signIn(c, "9120000006");
        final Drug drug = addThroughScreen("Duocaf Plus", 6, "7006");
        BottomBarActivity main = mainScreen(pillTab());
        // Tile 0 on the default page is the medication's morning dose.
        grid(main).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_Iv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, next.getAction());

        DrugAddEditActivity edit = Robolectric.buildActivity(DrugAddEditActivity.class, next).setup().get();
        // The form opens with the morning dose of 1 entered by addThroughScreen.
        assertEquals("1", ((TextView) edit.findViewById(R.id.morningDosageEditText)).getText().toString());
        type(edit, R.id.morningDosageEditText, "3");
        edit.findViewById(R.id.saveBtn).performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(c.getString(R.string._msg_save_drug_changes),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local record is updated to 3 and the server copy matches.
        TestEnv.waitFor(() -> Drug.get(drug.getId()).getDose(0).numerator() == 3);
        assertEquals(3f, serverMedication(drug.getserverResponseId()).getAsJsonObject("serverDrugSchedule").get("doseMorning").getAsFloat(), 0f);
        // Editing updates the existing medication instead of adding a second one.
        assertEquals(1, DoseEventDao.getAll(Drug.class).size());
        assertTrue(edit.isFinishing());
    }

    /** A weekday medication opens for edit without the weekday dialog; an every-N-days one saved unchanged asks nothing. */
    @Test
    public void unchangedRepeatingMedicationsOpenAndSaveWithoutQuestions() throws Exception {
        Drug weekdays = drug("Alertab 50", 1, 0, 0, 0);
        // Per the test's description, mode 2 is the weekday schedule and mode 1 every N days.
        weekdays.setRepeatMode(2);
        weekdays.setRepeatArg(1);
        DoseEventDao.create(weekdays, 0);
        Drug everyThird = drug("Cafinol 100", 1, 0, 0, 0);
        everyThird.setRepeatMode(1);
        everyThird.setRepeatArg(3);
        // The every-third-day origin is yesterday, so the stored schedule already has a start
        // date.
        everyThird.setRepeatOrigin(AlarmScheduler.add(AlarmScheduler.today(), Calendar.DAY_OF_MONTH, -1));
        DoseEventDao.create(everyThird, 0);

        Robolectric.buildActivity(DrugAddEditActivity.class, edit(weekdays)).setup();
        // Robolectric resets ShadowDialog between tests, so null here means opening the edit form
        // showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        DrugAddEditActivity edit = Robolectric.buildActivity(DrugAddEditActivity.class, edit(everyThird)).setup().get();
        edit.findViewById(R.id.saveBtn).performClick();
        // Saving without changes shows no confirmation dialog either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doseTimeAlarmNotifiesTheDosesDueAndOpensThatDay() throws Exception {
        DoseEventDao.create(drug("Calpara 500", 1, 1, 1, 1), 0);
        // A medication with all doses zero is present to show it does not appear in the
        // notification.
        DoseEventDao.create(drug("Pyrexol 650", 0, 0, 0, 0), 0);
        BottomBarActivity main = mainScreen(new Intent(c, BottomBarActivity.class));

        // the main screen sets the alarm for the next dose time; it wakes NotificationReceiver
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), wake.getComponent().getClassName());
        // The receiver is called directly with the alarm's intent, as the alarm would deliver it.
        new NotificationReceiver().onReceive(c, wake);

        List<Notification> shown = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        String text = shadowOf(shown.get(0)).getContentText().toString();
        // One notification listing only the medication with a dose at that time, as "name:
        // amount".
        assertEquals("Calpara 500: 1", text);

        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(BottomBarActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the notification opens the main screen on today's date.
        assertEquals(AlarmScheduler.today(), open.getSerializableExtra(DrugListFragment.ARG_DATE));
        BottomBarActivity opened = Robolectric.buildActivity(BottomBarActivity.class, open).setup().get();
        idle();
        // The opened screen shows the one due medication.
        assertEquals(1, tiles(opened));
    }

    @Test
    public void settingsDoseTimesSetTheNextAlarm() throws Exception {
        String[] keys = {"time_morning", "time_noon", "time_evening", "time_night"};
        // The four dose times, in the order morning, noon, evening, night.
        String[] times = {"05:10", "11:20", "16:30", "22:40"};
        org.robolectric.android.controller.ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        for (int i = 0; i != keys.length; ++i) {
            ((EditTextPreference) settings.get().findPreference(keys[i])).setText(times[i]);
        }
        // Pausing and stopping the settings screen is what lets the new times reach the alarm.
        settings.pause().stop();

        Date now = new Date();
        long expected = Long.MAX_VALUE;
        int expectedTime = -1;
        // The expected alarm is the earliest of the four times still ahead. For example, at 12:00
        // the 05:10 and 11:20 times move to tomorrow, so 16:30 today (index 2) is next.
        for (int i = 0; i != times.length; ++i) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(AlarmScheduler.today());
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[i].substring(0, 2)));
            cal.set(Calendar.MINUTE, Integer.parseInt(times[i].substring(3)));
            // A time equal to now counts as past and moves to tomorrow.
            if (!cal.getTime().after(now)) cal.add(Calendar.DAY_OF_MONTH, 1);
            if (cal.getTimeInMillis() < expected) {
                expected = cal.getTimeInMillis();
                expectedTime = i;
            }
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(expected, alarm.triggerAtTime);
        // The alarm carries the index of its dose time, matching the chosen time's position.
        assertEquals(expectedTime, shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationReceiver.EXTRA_DOSE_TIME, -1));
    }

    // --- helpers ---

    private static void idle() {
        // Runs everything queued on the main looper, so clicks and redraws take effect before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, once the first start has fetched the drug dictionary (the dose dialog and the brand search read it). */
    private BottomBarActivity mainScreen(Intent intent) throws Exception {
        // The first start fetches the dictionary and sets db_status to "completed". It runs at
        // most once per test, since later calls see the stored status.
        if (!"completed".equalsIgnoreCase(AppUtils.getString(c, "db_status"))) {
            Robolectric.buildActivity(BottomBarActivity.class).setup();
            TestEnv.waitFor(() -> "completed".equalsIgnoreCase(AppUtils.getString(c, "db_status")));
            idle();
        }
        // The screen returned is a second instance built from the caller's intent, after the
        // dictionary is in place.
        BottomBarActivity a = Robolectric.buildActivity(BottomBarActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private Intent pillTab() {
        // "2" selects the pill reminder tab.
        return new Intent(c, BottomBarActivity.class).putExtra("redirecttab", "2");
    }

    private Intent edit(Drug drug) {
        // Opens the form on a stored medication by its local id.
        return new Intent(c, DrugAddEditActivity.class).setAction(Intent.ACTION_EDIT).putExtra(DrugAddEditActivity.EXTRA_DRUG_ID, drug.getId());
    }

    private Intent insert(String brand, long brandId, String serverKey) {
        // The brand name, id and server key the search screen would pass.
        return new Intent(c, DrugAddEditActivity.class).setAction(Intent.ACTION_INSERT)
                .putExtra("brand_name", brand).putExtra("brand_id", brandId).putExtra("server_key", serverKey);
    }

    /** Adds a medication with a morning dose through the add screen; the server accepts it. */
    private Drug addThroughScreen(String brand, long brandId, String serverKey) throws Exception {
        final int before = DoseEventDao.getAll(Drug.class).size();
        DrugAddEditActivity add = Robolectric.buildActivity(DrugAddEditActivity.class, insert(brand, brandId, serverKey)).setup().get();
        type(add, R.id.morningDosageEditText, "1");
        add.findViewById(R.id.saveBtn).performClick();
        // The save is asynchronous, so the helper waits for the medication count to go up by one.
        TestEnv.waitFor(() -> DoseEventDao.getAll(Drug.class).size() == before + 1);
        // The entry at index before is taken as the one just added.
        return DoseEventDao.getAll(Drug.class).get(before);
    }

    private static Drug drug(String name, int... doses) {
        Drug d = new Drug();
        d.setName(name);
        // Brand id 1 is always set, so the dose dialog finds the brand unless a test overrides it.
        d.setBrandId(1);
        // Dose positions are indexed 0 to 3 (morning, noon/afternoon, evening, night), matching
        // the tabs and dose-time indices in the tests.
        for (int i = 0; i != doses.length; ++i) d.setDose(i, new Dose(doses[i]));
        return d;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String saveToast(android.app.Activity a) {
        // The toast record is cleared first, so a toast left from an earlier save is never
        // returned.
        ShadowToast.reset();
        a.findViewById(R.id.saveBtn).performClick();
        idle();
        // Returns null if this save showed no toast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static GridView grid(android.app.Activity a) {
        return (GridView) a.findViewById(R.id.grid);
    }

    /**
     * Needs the grid's adapter to be set, so callers idle after showing a page.
     */
    private static int tiles(android.app.Activity a) {
        return grid(a).getAdapter().getCount();
    }

    /** Picks the day in the week calendar (paging weeks as needed) and lists the morning tiles. */
    private static String names(android.app.Activity a, LocalDate day) {
        // Weeks start on Sunday (dayOfWeek 7 % 7 = 0). For example, on a Saturday (6) the current
        // week began six days ago.
        LocalDate weekStart = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek() % 7);
        // Whole weeks from this week to the target's week. For example, from a Saturday, three
        // days ahead is the following Tuesday, whose week starts tomorrow: 7 days, 1 week.
        int weeks = Days.daysBetween(weekStart, day.minusDays(day.getDayOfWeek() % 7)).getDays() / 7;
        for (int i = 0; i < weeks; ++i) a.findViewById(R.id.pill_week_next).performClick();
        LinearLayout days = (LinearLayout) a.findViewById(R.id.pill_week_days);
        // The child index is the day's position within its Sunday-start week, so Tuesday is child
        // 2.
        days.getChildAt(day.getDayOfWeek() % 7).performClick();
        idle();
        // The calendar is paged back afterwards, so the next call starts again from the current
        // week.
        for (int i = 0; i < weeks; ++i) a.findViewById(R.id.pill_week_prev).performClick();
        StringBuilder s = new StringBuilder("[");
        GridView g = grid(a);
        for (int i = 0; i != g.getAdapter().getCount(); ++i) {
            if (i != 0) s.append(", ");
            // Names are joined as "[a, b]", so an empty page reads "[]".
            s.append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.pill_dose_name)).getText());
        }
        return s.append(']').toString();
    }

    @SuppressWarnings("unchecked")
    private static JsonObject serverMedication(String id) throws Exception {
        // The stub server's private "medications" field is read by reflection, since the test
        // needs its raw contents.
        Field f = StubServer.class.getDeclaredField("medications");
        f.setAccessible(true);
        // The map is keyed by owner, then by medication id. Every owner is searched, and the first
        // match wins.
        for (Map<String, JsonObject> mine : ((Map<String, Map<String, JsonObject>>) f.get(TestEnv.server())).values()) {
            if (mine.containsKey(id)) return mine.get(id);
        }
        throw new AssertionError("no medication " + id + " on the server");
    }
}
