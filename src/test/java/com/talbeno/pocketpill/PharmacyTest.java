/*
 * Robolectric tests that walk the prescription-ordering flow through the real screens and then
 * check what the stub server stored. The flow runs from picking a city, to getting images from the
 * camera or gallery, to the upload grid, the address form, optional phone verification, and on to
 * the acknowledgment, order list, cancellation and brand price estimator. PickedImages stands in
 * for the device media store, so picked and captured image URIs resolve to files written into the
 * app's files dir. The private helpers build each screen in the state a previous screen would
 * leave it in. nextStarted then follows the explicit intent that screen launches.
 */
package com.talbeno.pocketpill;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbeno.pocketpill.drugdictionary.activities.BrandPriceEstimatorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.services.PharmacyService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.NodeJsRegistration;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.epharmacy.activities.CityListActivity;
import com.talbeno.pocketpill.epharmacy.activities.EpharmacyAcknowledgmentActivity;
import com.talbeno.pocketpill.epharmacy.activities.OrderDetailsActivity;
import com.talbeno.pocketpill.epharmacy.activities.PrescriptionUpload;
import com.talbeno.pocketpill.epharmacy.activities.UserAddressActivity;
import com.talbeno.pocketpill.epharmacy.activities.ViewPriscriptionsActivity;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E-pharmacy (issue 14): city, prescription images, address and order, my orders, cancel, price estimator. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyTest {
    /**
     * Base64 text that imageFile decodes with java.util.Base64 and writes to disk, so every path
     * registered for a picked URI names a file that exists.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The device's media store as the gallery result is read: a picked content URI's DATA column. */
    public static class PickedImages extends ContentProvider {
        /**
         * Maps a content URI string to the absolute file path that pickedImage wrote. It is static
         * and only ever added to, so entries from earlier tests stay. Each test uses its own image
         * names, so no two tests share a key.
         */
        static final Map<String, String> PATHS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection, selection and sort order are ignored. The cursor's single column
            // depends only on whether pickedImage registered this exact URI.
            String path = PATHS.get(uri.toString());
            // an image not on the device (a cloud gallery's) has a name but no file path column
            MatrixCursor cursor = new MatrixCursor(new String[]{path != null ? MediaStore.Images.Media.DATA : OpenableColumns.DISPLAY_NAME});
            // Exactly one row is returned, so a caller that moves to the first row always finds a
            // value.
            cursor.addRow(new Object[]{path != null ? path : uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same MIME type, whether or not it was registered.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "camera"); // the entry the camera writes its photo to
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed, so both delete and update report zero rows
            // affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fresh for each test from TestEnv.setUp. All file, preference and server lookups go through
     * it.
     */
    private Context c;

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
        // Registered after TestEnv.setUp, so each test starts with the media provider in place
        // before any screen is built.
        Robolectric.setupContentProvider(PickedImages.class, "media");
    }

    /** A small image file in the app's files dir. */
    private String imageFile(String name) throws Exception {
        // Writing under a name that already exists overwrites it, so repeated calls with the same
        // name still leave one valid file.
        File f = new File(c.getFilesDir(), name);
        Files.write(f.toPath(), Base64.getDecoder().decode(PNG));
        return f.getAbsolutePath();
    }

    /** The gallery's result for that image: its content URI. */
    private Intent pickedImage(String name) throws Exception {
        // The last path segment is the file name. That lets a test later recover the path via
        // PATHS.get with the same URI string.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The path is stored before the intent is returned, so by the time the app queries the URI
        // the provider already knows it.
        PickedImages.PATHS.put(uri.toString(), imageFile(name));
        // The result intent carries only the data URI and no extras, which is the shape a gallery
        // pick delivers.
        return new Intent().setData(uri);
    }

    private void signInWithNodeUser(String mobile) throws Exception {
        TestEnv.signIn(c, mobile);
        // The registration check runs after signing in. The wait that follows makes the helper
        // return only once a node user DTO is stored, so later steps do not race it.
        new NodeJsRegistration(c).isUserAlreadyRegistered();
        TestEnv.waitFor(() -> AppPreferences.getNodeUserDTO(c) != null);
    }

    private Intent nextStarted(Activity a, Class<?> expected) throws Exception {
        // Started activities are queued on the shadow in launch order. The helper consumes them
        // from the front.
        ShadowActivity s = shadowOf(a);
        // the gallery pick intents (checked where they are answered) are on the same list: skip them
        TestEnv.waitFor(() -> {
            Intent i = s.peekNextStartedActivity();
            if (i != null && i.getComponent() == null) s.getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        // peek only looked, so this call is what removes the explicit intent from the queue. A
        // later nextStarted therefore sees the next launch.
        Intent next = s.getNextStartedActivity();
        // Fails the test with the actual class name when the screen launched something other than
        // expected.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The city screen's first city tapped: the camera / gallery sheet. */
    private Dialog openCitySheet(CityListActivity city) throws Exception {
        ListView cities = city.findViewById(R.id.cityListLV);
        // The city list fills asynchronously, so the click waits until at least one row exists.
        TestEnv.waitFor(() -> cities.getAdapter().getCount() > 0);
        // performItemClick needs a view for the row. Building one from the adapter works without
        // the list having been laid out.
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        // Whatever dialog the click opened is returned. The caller reads the camera and gallery
        // entries from it.
        return ShadowDialog.getLatestDialog();
    }

    /** The main screen, its home tab on, with Pune chosen before. */
    private BottomBarActivity homeWithCity() {
        // A db_status of "completed" is the marker PillReminderTest.mainScreen waits for after a
        // first start. Here it is set directly, together with a remembered city.
        AppUtils.setString(c, "db_status", "completed");
        AppUtils.setString(c, "cityName", "Pune");
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class).setup().get();
        // Commits the home fragment right away so its views, including buy_medicine_linear, can be
        // found straight after setup.
        home.getFragmentManager().executePendingTransactions();
        return home;
    }

    /** The home tab's "Buy medicines" tapped: the camera / gallery sheet. */
    private Dialog openHomeSheet(BottomBarActivity home) {
        home.findViewById(R.id.buy_medicine_linear).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The address screen as the upload screen opens it with one image for Pune. */
    private Intent addressFor(String image) throws Exception {
        ArrayList<String> images = new ArrayList<>();
        // The first entry is the "AddItem" marker the upload screen keeps at the head of its list.
        // Only the entries after it are real image paths.
        images.add("AddItem");
        images.add(imageFile(image));
        Bundle args = new Bundle();
        args.putStringArrayList("imagePathList", images);
        args.putString("cityName", "Pune");
        // The list and city are nested in a Bundle under "args", the layout the address screen
        // reads. The upload screen, by contrast, gets them as direct extras (see
        // addedImageWithoutFilePathIsNotListed).
        return new Intent(c, UserAddressActivity.class).putExtra("args", args);
    }

    private int serverOrderCount() {
        // Reads the signed-in user's orders straight from the server, blocking for the first
        // emission, and counts its data list.
        return ServiceFactory.createService(PharmacyService.class, AppPreferences.getPocketPillToken(c))
                .getOrderDetails().toBlocking().first().data.size();
    }

    private void fillAddressAndSubmit(UserAddressActivity address, String name) {
        ((EditText) address.findViewById(R.id.deliveryNameEt)).setText(name);
        ((EditText) address.findViewById(R.id.line1Et)).setText("12 Lake Road");
        // Submitting either uploads at once (signed in) or opens the verification sheet (guest).
        // Callers pick which by signing in first or not.
        address.findViewById(R.id.SubmitOrderButton).performClick();
    }

    private PrescriptionOrder serverOrder(String orderId) {
        ApiResponse<List<PrescriptionOrder>> r = ServiceFactory.createService(PharmacyService.class,
                AppPreferences.getPocketPillToken(c)).getOrderDetails().toBlocking().first();
        // A linear search over every order the server returns for the current token. The first
        // matching orderId wins.
        for (PrescriptionOrder o : r.data) {
            if (o.orderId.equals(orderId)) return o;
        }
        // Raised as an AssertionError so a missing order fails the test with its id, rather than
        // with a null dereference later.
        throw new AssertionError("order " + orderId + " not on the server");
    }

    /** City pick (stored), gallery pick, one more image, address as a guest, phone verification, then the order goes up. */
    @Test
    public void guestOrderWithTwoImagesReachesServerAfterVerification() throws Exception {
        // Both permissions are granted up front so the gallery entry opens the picker directly,
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        CityListActivity city = Robolectric.buildActivity(CityListActivity.class).setup().get();
        ListView cities = city.findViewById(R.id.cityListLV);
        TestEnv.waitFor(() -> cities.getAdapter().getCount() > 0);
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        // The city name is read from the same first row that was clicked, so the assertions below
        // do not depend on which cities the server lists.
        String cityName = ((TextView) cities.getAdapter().getView(0, null, cities).findViewById(R.id.cityNameTv)).getText().toString();
        assertFalse(cityName.isEmpty());
        // The chosen city is already stored in preferences before any image is picked.
        assertEquals(cityName, AppUtils.getString(c, "cityName"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(cityName, ((TextView) sheet.findViewById(R.id.currentCityTV)).getText().toString());
        // Running the main looper lays out the sheet. Only then is the city label's width known to
        // be non-zero, meaning it is actually drawn and not just set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.findViewById(R.id.currentCityTV).getWidth() > 0);
        sheet.findViewById(R.id.gallery_linear).performClick();
        // The gallery launch is queued as a for-result intent. The same intent must go back
        // through receiveResult so the request code matches.
        ShadowActivity.IntentForResult pick = shadowOf(city).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(city).receiveResult(pick.intent, Activity.RESULT_OK, pickedImage("rx1.png"));

        // nextStarted skips the pick intent that is still on the plain started-activities list and
        // hands the upload intent to the new screen.
        PrescriptionUpload upload = Robolectric.buildActivity(PrescriptionUpload.class, nextStarted(city, PrescriptionUpload.class)).setup().get();
        GridView grid = upload.findViewById(R.id.prescriptionGrid);
        // Two tiles: the add tile plus the one picked image.
        assertEquals(2, grid.getAdapter().getCount());
        // A null view is enough here, since only the position (0, the add tile) matters to the
        // click.
        grid.performItemClick(null, 0, 0); // the add tile
        ShadowActivity.IntentForResult more = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).receiveResult(more.intent, Activity.RESULT_OK, pickedImage("rx2.png"));
        // The second picked image adds a tile, giving three: the add tile and two images.
        assertEquals(3, grid.getAdapter().getCount());
        upload.findViewById(R.id.continueBtn).performClick();

        Intent toAddress = nextStarted(upload, UserAddressActivity.class);
        Bundle args = toAddress.getBundleExtra("args");
        // The city travels in the "args" bundle from upload to address screen unchanged.
        assertEquals(cityName, args.getString("cityName"));
        UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class, toAddress).setup().get();
        assertEquals(cityName, ((EditText) address.findViewById(R.id.cityEt)).getText().toString());
        // The test never signed in, so submitting opens the verification sheet instead of
        // uploading.
        fillAddressAndSubmit(address, "Guest Buyer");

        // not signed in: the verification sheet leads to sign-in in seller mode
        ShadowDialog.getLatestDialog().findViewById(R.id.verif_button).performClick();
        Intent verify = nextStarted(address, UserTypeSelectionActivity.class);
        // The extra is read with a false default, so the assertion fails if the flag is missing,
        // not just if it is false.
        assertTrue(verify.getBooleanExtra("sellerList", false));
        // what the sign-in screen does in seller mode once the phone is verified
        signInWithNodeUser("9000014001");
        // The broadcast the sign-in screen would send. The address screen answers it by placing
        // the pending order.
        EventBus.send("SucessNplaceOrder");

        Intent ack = nextStarted(address, EpharmacyAcknowledgmentActivity.class);
        // The acknowledgment intent carries the server's order id. The next lines check it on
        // screen and on the server.
        String orderId = ack.getStringExtra("orderId");
        EpharmacyAcknowledgmentActivity shown = Robolectric.buildActivity(EpharmacyAcknowledgmentActivity.class, ack).setup().get();
        assertEquals(orderId, ((TextView) shown.findViewById(R.id.tracking_id_tv)).getText().toString());
        PrescriptionOrder order = serverOrder(orderId);
        // Two prescriptions, matching the two picked images. The "AddItem" marker is not uploaded.
        assertEquals(2, order.prescriptionsList.size());
        assertEquals("Guest Buyer", order.deliveryDetails.name);
        assertEquals(cityName, order.deliveryDetails.addressDTO.city);
    }

    /** Both permissions refused once, then storage granted and the camera refused: the next try asks for the camera. */
    @Test
    public void cameraPermissionAskedAgainOnceStorageGranted() throws Exception {
        CityListActivity city = Robolectric.buildActivity(CityListActivity.class).setup().get();
        View camera = openCitySheet(city).findViewById(R.id.camera_linear);
        ShadowPackageManager pm = shadowOf(c.getPackageManager());
        // With the rationale flag on and neither permission granted, the camera entry must ask for
        // both.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        camera.performClick();
        // The first request lists two permissions, the camera and storage.
        assertEquals(2, shadowOf(city).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is now granted and its rationale cleared. Only the camera is still missing.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        camera.performClick();
        // The second request holds just the camera, showing the screen re-checks each permission
        // on every tap rather than reusing the first request's list.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(city).getLastRequestedPermission().requestedPermissions);
    }

    /** The same on the home tab's sheet. */
    @Test
    public void homeCameraPermissionAskedAgainOnceStorageGranted() throws Exception {
        BottomBarActivity home = homeWithCity();
        View camera = openHomeSheet(home).findViewById(R.id.camera_linear);
        ShadowPackageManager pm = shadowOf(c.getPackageManager());
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        camera.performClick();
        // On the home tab the permission request is recorded as a started-for-result intent. This
        // first one, asking for both, is consumed so the next call sees the second request.
        shadowOf(home).getNextStartedActivityForResult(); // the prompt for both
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        camera.performClick();
        ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
        // The permission names travel in the standard PackageManager extra, which here must hold
        // only the camera.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
    }

    /** The city screen recreated while the camera is open (its process killed) still hands the photo and the city on. */
    @Test
    public void cameraPhotoReachesUploadAfterCityScreenRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class).setup();
        // Permissions are already granted, so the camera entry launches the capture intent
        // directly.
        openCitySheet(controller.get()).findViewById(R.id.camera_linear).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo's path is registered before the recreation, under the URI the camera would
        // write to, so the new instance can resolve it.
        Uri photo = pickedImage("camera").getData();
        // Recreation replaces the activity. Whatever the first instance needs to hand on has to
        // survive through saved state.
        CityListActivity city = controller.recreate().get();
        // The result intent is null, as a camera returns when it wrote to the URI it was given.
        // The photo path therefore has to come from that saved URI.
        shadowOf(city).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent upload = nextStarted(city, PrescriptionUpload.class);
        // The city handed on is the stored one, not something only the destroyed instance held.
        assertEquals(AppUtils.getString(c, "cityName"), upload.getStringExtra("cityName"));
        // Index 1 holds the photo's file path, after the list's leading entry.
        assertEquals(PickedImages.PATHS.get(photo.toString()), ((List<?>) upload.getSerializableExtra("imagePathList")).get(1));
    }

    /** The city screen rotated while the permission prompt is open: allowing it opens the camera. */
    @Test
    public void cameraOpensWhenPermissionAllowedAfterRotation() throws Exception {
        ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class).setup();
        openCitySheet(controller.get()).findViewById(R.id.camera_linear).performClick();
        // Whatever the camera tap asked for is reused as-is, so the test does not assume how many
        // permissions were requested.
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        CityListActivity city = controller.recreate().get();
        // The result is delivered to the recreated instance, as happens after a rotation. The
        // request code and the two granted results are passed in directly.
        city.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The new instance, not only the one that asked, must go on to launch the capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(city).getNextStartedActivityForResult().intent.getAction());
    }

    /** A gallery image without a file path on the device leaves the city screen open to pick another. */
    @Test
    public void galleryImageWithoutFilePathKeepsCityScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        CityListActivity city = Robolectric.buildActivity(CityListActivity.class).setup().get();
        openCitySheet(city).findViewById(R.id.gallery_linear).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(city).getNextStartedActivityForResult();
        // "cloud1" was never registered, so the provider answers with only a display name and no
        // file path.
        shadowOf(city).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/cloud1")));
        // The screen is still open, so the user can pick another image.
        assertFalse(city.isFinishing());
    }

    /** So does the home tab's "Buy medicines" sheet: it stays open to pick another. */
    @Test
    public void homeGalleryImageWithoutFilePathKeepsSheet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        BottomBarActivity home = homeWithCity();
        Dialog sheet = openHomeSheet(home);
        sheet.findViewById(R.id.gallery_linear).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An unregistered URI again, so no file path can be read from the result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/cloud3")));
        // The sheet is still showing after the result instead of being dismissed.
        assertTrue(sheet.isShowing());
    }

    /** The upload screen's add tile given a gallery image without a file path on the device adds nothing. */
    @Test
    public void addedImageWithoutFilePathIsNotListed() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add("AddItem");
        images.add(imageFile("rx8.png"));
        PrescriptionUpload upload = Robolectric.buildActivity(PrescriptionUpload.class,
                new Intent(c, PrescriptionUpload.class).putExtra("imagePathList", images).putExtra("cityName", "Pune")).setup().get();
        GridView grid = upload.findViewById(R.id.prescriptionGrid);
        grid.performItemClick(null, 0, 0); // the add tile
        ShadowActivity.IntentForResult more = shadowOf(upload).getNextStartedActivityForResult();
        // An unregistered URI, so the added image has no file path.
        shadowOf(upload).receiveResult(more.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/cloud2")));
        // Still two tiles, the add tile and the original image, so nothing was appended for the
        // path-less pick.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A guest's address screen recreated (rotated) during the sign-in places one order, not one per screen. */
    @Test
    public void guestOrderAfterRotationIsPlacedOnce() throws Exception {
        ActivityController<UserAddressActivity> controller = Robolectric.buildActivity(UserAddressActivity.class, addressFor("rx6.png")).setup();
        // Submitting as a guest leaves an order pending on this instance before the recreation.
        fillAddressAndSubmit(controller.get(), "Rotating Buyer");
        // After recreation both the old and new instances exist during the sign-in. Only one of
        // them may place the order.
        UserAddressActivity address = controller.recreate().get();
        signInWithNodeUser("9000014005");
        // A single event is sent. The count below shows whether it produced one order or one per
        // screen.
        EventBus.send("SucessNplaceOrder");
        nextStarted(address, EpharmacyAcknowledgmentActivity.class);
        // The user is new, so the server starts with no orders for it and exactly one is expected.
        assertEquals(1, serverOrderCount());
    }

    /** Signed in: order, then "My orders" from the acknowledgment lists it, shows its images and cancels it. */
    @Test
    public void myOrdersListsPlacedOrderAndCancelsIt() throws Exception {
        // Signing in first means submitting skips the verification sheet and goes straight to the
        // acknowledgment.
        signInWithNodeUser("9000014002");
        ArrayList<String> images = new ArrayList<>();
        images.add("AddItem");
        images.add(imageFile("rx3.png"));
        // Two images after the "AddItem" marker; the prescriptions screen later expects two items.
        images.add(imageFile("rx4.png"));
        Bundle args = new Bundle();
        args.putStringArrayList("imagePathList", images);
        args.putString("cityName", "Pune");
        UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class,
                new Intent(c, UserAddressActivity.class).putExtra("args", args)).setup().get();
        fillAddressAndSubmit(address, "Signed Buyer");
        Intent ack = nextStarted(address, EpharmacyAcknowledgmentActivity.class);
        String orderId = ack.getStringExtra("orderId");

        EpharmacyAcknowledgmentActivity shown = Robolectric.buildActivity(EpharmacyAcknowledgmentActivity.class, ack).setup().get();
        shown.findViewById(R.id.my_order_button).performClick();
        Intent toOrders = nextStarted(shown, OrderDetailsActivity.class);
        OrderDetailsActivity orders = Robolectric.buildActivity(OrderDetailsActivity.class, toOrders).setup().get();
        ListView list = orders.findViewById(R.id.order_details_list);
        // The order list is loaded from the server, so the test waits for the single new order to
        // appear.
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the id with an "Order Id: " prefix. A fresh order's status reads "Placed".
        assertEquals("Order Id: " + orderId, ((TextView) row.findViewById(R.id.orderIdTv)).getText().toString());
        assertEquals("Placed", ((TextView) row.findViewById(R.id.orderStatusTv)).getText().toString());

        row.findViewById(R.id.viewPrescriptionBtn).performClick();
        Intent gallery = nextStarted(orders, ViewPriscriptionsActivity.class);
        ViewPriscriptionsActivity prescriptions = Robolectric.buildActivity(ViewPriscriptionsActivity.class, gallery).setup().get();
        // Two prescription images, one per uploaded file.
        assertEquals(2, ((RecyclerView) prescriptions.findViewById(R.id.prescriprtionRV)).getAdapter().getItemCount());

        assertEquals(View.VISIBLE, row.findViewById(R.id.cancelOrderBtn).getVisibility());
        row.findViewById(R.id.cancelOrderBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is rebuilt from the adapter on each poll, so the wait sees the refreshed status
        // rather than the old row view.
        TestEnv.waitFor(() -> "Cancelled".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.orderStatusTv)).getText().toString()));
        // A cancelled order no longer offers cancel.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.cancelOrderBtn).getVisibility());
        // The server agrees: the order is no longer active.
        assertFalse(serverOrder(orderId).isActive);
    }

    /** "My orders" left by a rotation no longer refreshes on "RefreshList"; the screen shown does. */
    @Test
    public void rotatedOrdersScreenNoLongerRefreshes() throws Exception {
        // Only a plain sign-in is needed to list orders.
        TestEnv.signIn(c, "9000014004");
        ActivityController<OrderDetailsActivity> orders = Robolectric.buildActivity(OrderDetailsActivity.class).setup();
        ListView left = orders.get().findViewById(R.id.order_details_list);
        // left belongs to the instance the rotation replaced; shown belongs to the one now on
        // screen.
        ListView shown = orders.recreate().get().findViewById(R.id.order_details_list);
        UserAddressActivity address = Robolectric.buildActivity(UserAddressActivity.class, addressFor("rx7.png")).setup().get();
        fillAddressAndSubmit(address, "Rotating Viewer");
        nextStarted(address, EpharmacyAcknowledgmentActivity.class);
        // Sent after the order exists on the server, so a screen that refreshes on this event
        // finds one order.
        EventBus.send("RefreshList");
        TestEnv.waitFor(() -> shown.getAdapter().getCount() == 1);
        // A short pause and a looper idle give any late refresh on the old list time to land
        // before the check that it stayed empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, left.getAdapter().getCount());
    }

    /** The images went up but the order failed; a retry whose upload can't reach the server leaves the form open. */
    @Test
    public void retryWhoseUploadFailsKeepsAddressForm() throws Exception {
        TestEnv.signIn(c, "9000014003");
        ActivityController<UserAddressActivity> controller = Robolectric.buildActivity(UserAddressActivity.class, addressFor("rx5.png")).setup();
        UserAddressActivity address = controller.get();
        fillAddressAndSubmit(address, "Retry Buyer");
        // The dialog shown while the images upload is kept, to tell it apart from any later
        // dialog.
        Dialog uploading = ShadowDialog.getLatestDialog();
        AppPreferences.setBaseUrl(c, "http://127.0.0.1:1/"); // the server is out of reach once the images are on their way
        // The test goes on once a different dialog has appeared and already closed, meaning the
        // order step failed after the images were sent.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != uploading && !ShadowDialog.getLatestDialog().isShowing());
        // The retry submits again, now with the server out of reach for the upload.
        address.findViewById(R.id.SubmitOrderButton).performClick();
        TestEnv.waitFor(() -> !uploading.isShowing());
        // The failed retry leaves the address form open so the user can try again.
        assertFalse(address.isFinishing());
        controller.destroy(); // so that no later sign-in event reaches it
    }

    @Test
    public void estimatorShowsSavingsForTwoBrands() throws Exception {
        // Loads the drug dictionary so the brand search below finds both brands.
        DrugInfoTest.loadDrugDb(c, false);
        BrandPriceEstimatorActivity estimator = Robolectric.buildActivity(BrandPriceEstimatorActivity.class).setup().get();
        addBrand(estimator, "Pyrexol");   // MRP 18.00, paracetamol
        addBrand(estimator, "Alertab");   // MRP 15.00, caffeine
        ListView rows = estimator.findViewById(R.id.brandListView);
        // One row per added brand, in the order they were added. The first shows its generic name.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Paracetamol", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.brandGenericTv)).getText().toString());
        estimator.findViewById(R.id.calculateBtn).performClick();
        TextView savings = estimator.findViewById(R.id.savingsTv);
        // The savings are computed asynchronously, so the test waits for the "You save" text
        // before reading it.
        TestEnv.waitFor(() -> savings.getText().toString().startsWith("You save"));
        // cheapest of each generic on the server: Calpara 500 at 13.75 (content update 2), Alertab 50 at 15.00
        assertEquals("You save Rs.4.25", savings.getText().toString());
        // One savings row per added brand.
        assertEquals(2, ((ListView) estimator.findViewById(R.id.savingsListView)).getAdapter().getCount());
    }

    private void addBrand(BrandPriceEstimatorActivity estimator, String name) {
        ((EditText) estimator.findViewById(R.id.brandSearchEt)).setText(name);
        // Adding opens a chooser of matching brands. The first item is taken, so each name must
        // match its intended brand first.
        estimator.findViewById(R.id.addBrandBtn).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
    }
}
