/*
 * Drives the home screen, which has a search bar, a voice-search icon, header shortcuts above a
 * news-feed list and a prescription-upload sheet. The prescription path runs from
 * buyMedicineOnclickFunction to createBottomSheet, then getImage checks permissions,
 * openCameraOrGallery picks launch or galleryIntent, and onActivityResult turns the picked image
 * into a file path for PrescriptionUpload. The bookmark path runs from
 * bookmarkLinearOnclickfunction to getBookmarks, which copies server bookmarks found in the local
 * ORM tables into AppPreferences and then opens BookmarkActivity. onCreateView opens an EventBus
 * subscription and onDestroyView closes it. cityName and mCapturedImageURI survive recreation
 * through the saved-state bundle, and uploadOption carries the user's choice from getImage to the
 * permission callback.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.BookmarkActivity;
import com.talbeno.pocketpill.drugdictionary.activities.BrandPriceEstimatorActivity;
import com.talbeno.pocketpill.drugdictionary.activities.CompleteSearchResultActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugDictionaryActivity;
import com.talbeno.pocketpill.drugdictionary.activities.NewsFeedActivity;
import com.talbeno.pocketpill.drugdictionary.activities.UserTypeSelectionActivity;
import com.talbeno.pocketpill.drugdictionary.activities.WebViewActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.model.AddReminderResponse;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.DrugInfo;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;
import com.talbeno.pocketpill.drugdictionary.adapters.NewsFeedAdapter;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.epharmacy.activities.CityListActivity;
import com.talbeno.pocketpill.epharmacy.activities.OrderDetailsActivity;
import com.talbeno.pocketpill.epharmacy.activities.PrescriptionUpload;
import com.talbeno.pocketpill.pillreminder.activities.DrugAddEditActivity;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Home screen with shortcuts, news feed and prescription upload.
 */
public class HomeFragment extends OrmliteBaseFragment<OrmliteHelper> {

    public static final String CURRENT_TAB = "current_tab";
    private static String TAG = "Home";

    Toolbar toolbar;
    private ImageView navIcon, mikeIv;
    private EditText toolbarTv;
    private List<NewsItem> newsFeedDTOList = new ArrayList<>();
    RelativeLayout knowMoreRelative;
    private TextView messageTv, welcomeTv;
    private LinearLayout myMedicineLinear, favouriteLinear, drugListLnear, navigationLinear, newsFeedLinearHeader;
    private CardView feedbackCard;
    private Context mContext;
    private NewsFeedAdapter newsFeedAdapter;
    private ListView listview;
    private LinearLayout buyMedicineLinear;
    RelativeLayout homefragmentRelative;
    private EntityRepository<GenericDrug> mGenericRepository;
    private EntityRepository<Brands> mBrandsRepository;
    private ProgressDialog progressDialog;
    private String newUserType;
    private PocketPillApi analyticsService;
    private CleverTapAPI cleverTap;


    private PocketPillApi analyticServiceNodeJs;
    private ImageView bookmarkImageView;
    private TextView boomarkTextview;
    /**
     * Request code for the gallery picker, read back in onActivityResult.
     */
    private static final int SELECT_FILE = 102;
    /**
     * Used both as the permission request code and as the camera capture request code. The two
     * never collide because permission results arrive in onRequestPermissionsResult and capture
     * results arrive in onActivityResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    /**
     * Holds "camera" or "Gallery". getImage sets it so that onRequestPermissionsResult can resume
     * the same choice after the system dialog.
     */
    private String uploadOption;
    /**
     * Filled as the "AddItem" marker followed by one image path, sent to PrescriptionUpload, then
     * cleared so the next pick starts from an empty list.
     */
    private List<String> imagePathList = new ArrayList<>();
    /**
     * Content URI of the MediaStore row created by launch. The camera writes into this row, and
     * onActivityResult queries it for the file path.
     */
    private Uri mCapturedImageURI;
    BottomSheetDialog bottomDialog;
    View footerLayout;
    /**
     * Filled from preferences in buyMedicineOnclickFunction, shown in the bottom sheet and
     * forwarded with every upload intent.
     */
    String cityName;
    private Subscription eventBusSubscription, bookmarksSubscription;


    public HomeFragment() {
    }

    /**
     * Returns a fragment whose argument bundle holds no entries.
     */
    public static HomeFragment newInstance(int index) {
        HomeFragment fragment = new HomeFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera can outlive this process, so its target URI and the city come back here.
        if (savedInstanceState != null) {
            mCapturedImageURI = savedInstanceState.getParcelable("capturedImageUri");
            cityName = savedInstanceState.getString("cityName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("capturedImageUri", mCapturedImageURI);
        outState.putString("cityName", cityName);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The recognizer returns its candidates in a list, and only the first one is
                    // handed to the search screen as "voice_value".
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Intent i = new Intent(getActivity(), CompleteSearchResultActivity.class);
                    i.putExtra("voice_value", result.get(0));
                    startActivity(i);
                }
                break;
            }
            case REQUEST_CAMERA_PERMISSION:
                // The returned Intent is not read because the camera wrote to mCapturedImageURI.
                // The DATA column of that row gives the file path on disk.
                if (resultCode == Activity.RESULT_OK) {

                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().managedQuery(mCapturedImageURI, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String capturedImageFilePath = cursor.getString(column_index_data);
                    // The upload screen receives the "AddItem" marker first and the real path
                    // second, so a single pick sends a two-element list.
                    imagePathList.add("AddItem");
                    imagePathList.add(capturedImageFilePath);
                    Intent uploadIntent = new Intent(getActivity(), PrescriptionUpload.class);
                    uploadIntent.putExtra("imagePathList", (Serializable) imagePathList);
                    uploadIntent.putExtra("cityName", cityName);
                    startActivity(uploadIntent);
                    imagePathList.clear();
                    // The sheet is held in a field so it can be closed here once the upload screen
                    // has started.
                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                }
                break;
            case SELECT_FILE:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Uri selectedImage = data.getData();
                    String selectedImagePath = getPath(getActivity(), selectedImage);
                    // getPath gives null when the provider has no DATA column. Nothing is then
                    // sent and the bottom sheet stays open.
                    if (selectedImagePath == null)
                        break;
                    imagePathList.add("AddItem");
                    imagePathList.add(selectedImagePath);

                    Intent uploadIntent = new Intent(getActivity(), PrescriptionUpload.class);
                    uploadIntent.putExtra("imagePathList", (Serializable) imagePathList);
                    uploadIntent.putExtra("cityName", cityName);
                    startActivity(uploadIntent);
                    imagePathList.clear();
                    if (bottomDialog != null)
                        bottomDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        String newUserTypeForMenu = AppUtils.getString(getActivity(), "newUserType");

        if (newUserTypeForMenu.equalsIgnoreCase("Others")) {
            inflater.inflate(R.menu.search_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.bookmark:
                bookmarkLinearOnclickfunction();
                return false;
            default:
                return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Options menu participation must be set up before onCreateOptionsMenu can be called for
        // this fragment.
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        mContext = getActivity();

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        if (getActivity() != null) {
            // Builds the client with the stored token only while attached. getBookmarks rebuilds
            // it anyway before each fetch.
            analyticsService = ServiceFactory.createService(PocketPillApi.class,
                    AppPreferences.getPocketPillToken(getActivity()));
        }
        // The bus subscription is made on each onCreateView and ended in onDestroyView.
        initializeEventBus();
        // Reset on each view creation. getBookmarks later replaces it with the server list.
        bookmarkDtoList = new ArrayList<DrugInfo>();

        // Kept in a field so getBookmarks can open the Brands and GenericDrug repositories from
        // its network callback.
        ormHelper = new OrmliteHelper(getActivity());

        try {
            // When CleverTap cannot start, cleverTap stays null, and each click checks for that.
            cleverTap = CleverTapAPI.getInstance(getActivity());
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
        }

        newUserType = AppUtils.getString(mContext, "newUserType");

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        navIcon = (ImageView) root.findViewById(R.id.nav_icon);
        mikeIv = (ImageView) root.findViewById(R.id.ic_mike_iv);
        toolbarTv = (EditText) root.findViewById(R.id.ed_home_searchbar);
        navigationLinear = (LinearLayout) root.findViewById(R.id.navigationLinear);
        feedbackCard = (CardView) root.findViewById(R.id.feedbackCard);
        knowMoreRelative = (RelativeLayout) root.findViewById(R.id.knowmore_relative);
        messageTv = (TextView) root.findViewById(R.id.messageTV);
        welcomeTv = (TextView) root.findViewById(R.id.welcomeTV);

        homefragmentRelative = (RelativeLayout) root.findViewById(R.id.home_fragment_relative);
        listview = (ListView) root.findViewById(R.id.news_feed_list);

        LayoutInflater inflaters = LayoutInflater.from(getActivity());
        View headerView = inflaters.inflate(R.layout.news_feed_header, null);
        // The shortcuts live in a header view of the news list, so they scroll together with the
        // feed and occupy list position 0.
        listview.addHeaderView(headerView);

        newsFeedLinearHeader = (LinearLayout) headerView.findViewById(R.id.news_feed_head_linear);
        myMedicineLinear = (LinearLayout) headerView.findViewById(R.id.medicine_saving_linear);
        favouriteLinear = (LinearLayout) headerView.findViewById(R.id.favourite_linear);
        drugListLnear = (LinearLayout) headerView.findViewById(R.id.drug_dictionary_linear);
        buyMedicineLinear = (LinearLayout) headerView.findViewById(R.id.buy_medicine_linear);
        bookmarkImageView = (ImageView) headerView.findViewById(R.id.imageViewBookmark);
        boomarkTextview = (TextView) headerView.findViewById(R.id.bookmarkTextview);

        String newUserTypeForMenu = AppUtils.getString(getActivity(), "newUserType");

        // For the "Others" user type the bookmark shortcut is relabelled as My Orders. Its click
        // handler below re-reads the user type at click time to choose the matching screen.
        if (newUserTypeForMenu.equalsIgnoreCase("Others")) {
            boomarkTextview.setText("My Orders");
            bookmarkImageView.setImageResource(R.drawable.order_image);

        }
        buyMedicineLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyMedicineOnclickFunction();
            }
        });

        newsFeedLinearHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        drugListLnear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(mContext, DrugDictionaryActivity.class);
                mContext.startActivity(mainIntent);
            }
        });
        myMedicineLinear.setOnClickListener(new View.OnClickListener() {
            // The analytics event is sent only when CleverTap started. Navigation to the price
            // estimator happens either way.
            @Override
            public void onClick(View view) {

                if (cleverTap != null) {
                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                    profileUpdate.put("Price Calculator", "homefragment");
                    cleverTap.event.push("Price Calculator", profileUpdate);
                }

                Intent mainIntent = new Intent(mContext, BrandPriceEstimatorActivity.class);
                mContext.startActivity(mainIntent);
            }
        });
        favouriteLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newUserTypeForMenu = AppUtils.getString(getActivity(), "newUserType");
                if (newUserTypeForMenu.equalsIgnoreCase("Others")) {
                    // A logged-out "Others" user is sent to user-type selection with
                    // splash_redirection set. A logged-in one goes straight to order details.
                    if (!SharedPrefs.getBoolean(getActivity(), "user_login_status")) {
                        Intent mainIntent = new Intent(getActivity(), UserTypeSelectionActivity.class);
                        mainIntent.putExtra("splash_redirection", true);
                        startActivity(mainIntent);
                    } else {
                        Intent myOrdeersIntent = new Intent(getActivity(), OrderDetailsActivity.class);
                        startActivity(myOrdeersIntent);
                    }
                } else {
                    bookmarkLinearOnclickfunction();
                }
            }
        });
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        newsFeedAdapter = new NewsFeedAdapter(getActivity());

        // The adapter, the footer and the fetch are set up only when online, so footerLayout stays
        // null offline. getNewsFeed is called only from this branch, which its handler relies on
        // when it hides the footer.
        if (AppUtils.hasConnection(getActivity())) {
            listview.setAdapter(newsFeedAdapter);
            newsFeedLinearHeader.setVisibility(View.VISIBLE);
            footerLayout = inflaters.inflate(R.layout.news_feed_footer, null);
            listview.addFooterView(footerLayout);
            footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NewsFeedActivity.class);
                    startActivity(intent);
                }
            });
            getNewsFeed();
        } else {
            newsFeedLinearHeader.setVisibility(View.GONE);
            listview.setAdapter(null);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Closes any keyboard that was left open, so the search EditText does not pop one up on
        // arrival.
        inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a plain string on the shared bus. This fragment's own subscriber acts only
                // on AddReminderResponse objects, so it ignores this string.
                EventBus.send("NavAction");
            }
        });
        toolbarTv.setOnClickListener(new View.OnClickListener() {
            // The search bar only opens the full search screen. No text is typed into it here.
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), CompleteSearchResultActivity.class);
                startActivity(i);
            }
        });
        mikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        getString(R.string.speech_prompt));
                try {
                    // The result comes back to onActivityResult under REQ_CODE_SPEECH_INPUT.
                    // Devices with no recognizer raise ActivityNotFoundException, which shows a
                    // toast instead.
                    startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getActivity(),
                            getString(R.string.speech_not_supported),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The header and the footer also hold list positions; their item is null, so only
                // a NewsItem passes the check on the next line.
                NewsItem newsFeedDTO = (NewsItem) adapterView.getAdapter().getItem(position);
                // Even a real news item is opened only when a connection exists, since
                // WebViewActivity loads it from the network.
                if (adapterView.getAdapter().getItem(position) instanceof NewsItem) {
                    if (AppUtils.hasConnection(getActivity())) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("newsFeedDTO", newsFeedDTO);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // eventBusSubscription is assigned on every onCreateView, so it is ended without a null
        // check. bookmarksSubscription exists only after a bookmark fetch.
        eventBusSubscription.unsubscribe();
        if (bookmarksSubscription != null)
            bookmarksSubscription.unsubscribe();
    }

    private void buyMedicineOnclickFunction() {

        HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("oBuyMedicine", "buy medicine button clicked");
        if (cleverTap != null)
            cleverTap.event.push("oBuyMedicine", profileUpdate);
        cityName = AppUtils.getString(getActivity(), "cityName");
        if (cityName.equalsIgnoreCase(""))
            startActivity(new Intent(getActivity(), CityListActivity.class));
        else
            createBottomSheet();
    }

    /**
     * Builds and shows the upload sheet. Its camera and gallery rows both go through getImage, so
     * the permission checks apply to either choice.
     */
    private void createBottomSheet() {
        LayoutInflater infalte = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dailogLayout = infalte.inflate(R.layout.e_pharmacy_dialogue_layout, null);
         bottomDialog = new BottomSheetDialog(getActivity());
        bottomDialog.setContentView(dailogLayout);
        bottomDialog.show();

        LinearLayout cameraLinear = (LinearLayout) dailogLayout.findViewById(R.id.camera_linear);
        LinearLayout galleryLinear = (LinearLayout) dailogLayout.findViewById(R.id.gallery_linear);
        LinearLayout changeCityLinear = (LinearLayout) dailogLayout.findViewById(R.id.change_city_linear);
        TextView currentCityTV = (TextView) dailogLayout.findViewById(R.id.currentCityTV);
        currentCityTV.setText(cityName);
        changeCityLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CityListActivity.class);
                startActivity(intent);
                // The sheet is closed so the user returns to the home screen after choosing a
                // city, not to the stale sheet.
                bottomDialog.dismiss();
            }
        });
        cameraLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                profileUpdate.put("RxUpload", "camera upload button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("RxUpload", profileUpdate);
                getImage("camera");
            }
        });
        galleryLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                profileUpdate.put("RxUpload", "Photos upload button clicked");
                if (cleverTap != null)
                    cleverTap.event.push("RxUpload", profileUpdate);
                getImage("Gallery");
            }
        });

    }

    /**
     * Resolves a picked content URI to a file path through the DATA column. getColumnIndex returns
     * -1 when the provider lacks that column, and the method then returns null instead of reading
     * the cursor.
     */
    private String getPath(Context context, Uri path) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(path, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        Log.i("columnIndex", "columnIndex: " + columnIndex);
        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        Log.i("picturePath", "picturePath: " + picturePath);
        cursor.close();
        return picturePath;
    }

    private void galleryIntent() {
        // Opens the system image picker on external images. The result returns under SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_FILE);
    }


    private void launch() {
        // Inserts an empty image row titled temp.jpg to get a writable content URI before the
        // camera starts. The URI is stored in the field because the camera result carries no path
        // of its own.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
        mCapturedImageURI = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        // The capture result is delivered under code 101, the same value used for the permission
        // request.
        startActivityForResult(i, REQUEST_CAMERA_PERMISSION);
    }


    private void getNewsFeed() {
        // Skipped when detached, because SharedPrefs and the service factory need the activity.
        if (getActivity() != null) {
            String userType = SharedPrefs.getString(getActivity(), "newUserType").toLowerCase();
            analyticServiceNodeJs = ServiceFactory.createService(PocketPillApi.class);
            // onErrorReturn turns any failure into an ApiResponse holding the message, so the
            // subscriber below always receives an object and acts only when success is true.
            if (analyticServiceNodeJs != null)
                analyticServiceNodeJs.getNewsFeed(userType, 0, 5)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(new Func1<Throwable, ApiResponse<List<NewsItem>>>() {
                            @Override
                            public ApiResponse<List<NewsItem>> call(Throwable throwable) {
                                if (throwable != null && throwable.getMessage() != null) {
                                    return new ApiResponse<>(throwable.getMessage());
                                } else {
                                    return new ApiResponse<>("Unknown error");
                                }
                            }
                        })
                        .subscribe(new Action1<ApiResponse<List<NewsItem>>>() {
                            @Override
                            public void call(ApiResponse<List<NewsItem>> response) {

                                if (response.success) {

                                    // An empty page hides both the feed header and the footer
                                    // link. A non-empty page is appended to the adapter, and
                                    // newsFeedDTOList keeps that page.
                                    if (response.data.size() == 0) {
                                        newsFeedLinearHeader.setVisibility(View.GONE);
                                        footerLayout.setVisibility(View.GONE);
                                    } else if (response.data.size() > 0) {
                                        newsFeedDTOList = response.data;
                                        newsFeedAdapter.addData(newsFeedDTOList);
                                    }
                                }
                            }
                        });
        }
    }

    private void initializeEventBus() {
        // Bus events are delivered on the main thread, so the handler can start activities
        // directly. getActivity is checked because events can arrive while the fragment is
        // detached.
        eventBusSubscription = EventBus.toObserverable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                if (obj != null) {
                    if (obj instanceof AddReminderResponse) {
                        if (getActivity() != null) {
                            // A logged-out user is sent to user-type selection with the same
                            // extras the bookmark path uses, and the reminder is not added.
                            if (!SharedPrefs.getBoolean(getActivity(), "user_login_status")) {
                                Intent mainIntent = new Intent(getActivity(), UserTypeSelectionActivity.class);
                                mainIntent.putExtra("splash_redirection", true);
                                mainIntent.putExtra("bookmark_redirct", true);
                                startActivity(mainIntent);
                            } else {
                                NamedEntity namedEntity = ((AddReminderResponse) obj).entity;
                                try {
                                    EntityRepository<Brands> brandsEntityRepository = new OrmLiteRepository<Brands>(getActivity(), getHelper(), Brands.class);

                                    // Only brand entities open the add-reminder screen. The brand
                                    // is looked up by its _id, and its name, id and server key are
                                    // passed as extras.
                                    if (namedEntity.getType().equals("brands")) {
                                        Brands brand = brandsEntityRepository.getById("_id", namedEntity.get_id());
                                        Intent editIntent = new Intent(getActivity(), DrugAddEditActivity.class);
                                        editIntent.setAction(Intent.ACTION_INSERT);
                                        editIntent.putExtra("brand_name", brand.getName());
                                        editIntent.putExtra("brand_id", brand.get_id());
                                        editIntent.putExtra("server_key", brand.getServerKey());
                                        startActivity(editIntent);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (obj.toString().equalsIgnoreCase("loadHistoryHomeScreen")) {
                    }
                }
            }
        });
    }

    public void bookmarkLinearOnclickfunction() {

        if (!SharedPrefs.getBoolean(getActivity(), "user_login_status")) {
            Intent mainIntent = new Intent(getActivity(), UserTypeSelectionActivity.class);
            mainIntent.putExtra("splash_redirection", true);
            mainIntent.putExtra("bookmark_redirct", true);
            startActivity(mainIntent);
        } else if (AppUtils.isDeviceOnline(getActivity())) {
            // After the first successful fetch sets bookmarks_loaded, later taps skip the network
            // and open BookmarkActivity directly.
            if (!SharedPrefs.getBoolean(getActivity(), "bookmarks_loaded"))
                getBookmarks();
            else {
                startActivity(new Intent(getActivity(), BookmarkActivity.class));
            }
        } else {
            Intent intent = new Intent(getActivity(), BookmarkActivity.class);
            startActivity(intent);
        }
    }

    private void getBookmarks() {

        analyticsService = ServiceFactory.createService(PocketPillApi.class,
                AppPreferences.getPocketPillToken(getActivity()));

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // On error the dialog is closed and an empty ApiResponse is passed on. The subscriber then
        // closes the dialog a second time and acts only if that response reports success.
        if (analyticsService != null)
            bookmarksSubscription = analyticsService.getBookmarks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, ApiResponse<List<DrugInfo>>>() {

                        @Override
                        public ApiResponse<List<DrugInfo>> call(Throwable throwable) {

                            progressDialog.dismiss();
                            return new ApiResponse<>();
                        }
                    })
                    .subscribe(new Action1<ApiResponse<List<DrugInfo>>>() {
                        @Override
                        public void call(ApiResponse<List<DrugInfo>> response) {

                            progressDialog.dismiss();
                            if (response.success) {
                                // The flag is set as soon as the server answers with success,
                                // before the entries are stored, so later taps skip the fetch.
                                SharedPrefs.setBoolean(getActivity(), "bookmarks_loaded", true);                                // bookmarks loaded from server
                                bookmarkDtoList = response.data;
                                if (bookmarkDtoList != null && (bookmarkDtoList.size() != 0)) {
                                    entitiesList = getEntities(bookmarkDtoList);
                                    if ((entitiesList.size() != 0) && entitiesList != null) {
                                        try {
                                            mBrandsRepository = new OrmLiteRepository<>(getActivity(), ormHelper.getHelper(getActivity()), Brands.class);
                                            mGenericRepository = new OrmLiteRepository<>(getActivity(), ormHelper.getHelper(getActivity()), GenericDrug.class);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }

                                        // Entries of type "brands" are looked up in the Brands
                                        // table by Name, and every other type is looked up in
                                        // GenericDrug. Names with no local row are skipped. For
                                        // example, three bookmarks with one unknown brand add two
                                        // entries to preferences.
                                        for (int index = 0; index < entitiesList.size(); index++) {
                                            if (entitiesList.get(index).getType().equals("brands")) {
                                                Brands brand = null;
                                                try {
                                                    brand = mBrandsRepository.getById("Name", entitiesList.get(index).getName());
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                if (brand != null)
                                                    AppPreferences.addByBrand(getActivity(), brand); // add to sharedprefs
                                            } else {
                                                GenericDrug genericDrug = null;
                                                try {
                                                    genericDrug = mGenericRepository.getById("Name", entitiesList.get(index).getName());
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                                if (genericDrug != null)
                                                    AppPreferences.addByGeneric(getActivity(), genericDrug);
                                            }
                                        }
                                    }
                                }
                                // BookmarkActivity opens after any successful response, including
                                // one with an empty list.
                                Intent intent = new Intent(getActivity(), BookmarkActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
    }

    /**
     * entitiesList receives the converted server bookmarks in getBookmarks.
     */
    List<NamedEntity> entities = new ArrayList<>();
    List<NamedEntity> entitiesList = new ArrayList<>();
    OrmliteHelper ormHelper;
    /**
     * Replaced with a fresh list in onCreateView and with the server data in getBookmarks.
     */
    List<DrugInfo> bookmarkDtoList = null;

    private List<NamedEntity> getEntities(List<DrugInfo> bookmarkDTOs) {

        List<NamedEntity> namedEntities = new ArrayList<>();
        if ((bookmarkDTOs.size() != 0) && bookmarkDTOs != null) {
            for (int index = 0; index < bookmarkDTOs.size(); index++) {
                NamedEntity namedEntity = new NamedEntity();
                namedEntity.setName(bookmarkDTOs.get(index).drugName);
                namedEntity.setType(bookmarkDTOs.get(index).mType);
                namedEntities.add(namedEntity);
            }
        }
        return namedEntities;
    }


    private boolean addPermission(List<String> permissionsList, String permission) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                return false;
            }
        }
        return true;
    }

    private void getImage(final String uploadOption) {

        final List<String> permissionsNeeded = new ArrayList<>();

        final List<String> permissionsList = new ArrayList<>();
        // Saved before any dialog so onRequestPermissionsResult knows which source to open.
        this.uploadOption = uploadOption;

        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("camera");
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("readStorage");


        if (permissionsNeeded.size() > 0) {

            String message = "You need to grant access to " + permissionsNeeded.get(0);
            for (int i = 1; i < permissionsNeeded.size(); i++)
                message = message + ", " + permissionsNeeded.get(i);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The rationale flag is true only after an earlier denial without "don't ask
                // again" (and never for a granted permission). Either being true means the system
                // dialog can still be shown.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // When firstTimePermission is false and the rationale is shown for neither,
                    // the user is assumed to have blocked the dialog, so they are pointed to the
                    // app settings page.
                    firstTimePermission = false;
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CAMERA_PERMISSION);
                } else if (!firstTimePermission) {
                    // navigate to settings
                    Snackbar.make(homefragmentRelative, "Please enable permission from settings", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens this app's system details page, where blocked permissions can
                            // be switched on by hand.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    }).show();
                }
                // On a first attempt neither branch above runs, so this line makes the request.
                // Once the rationale branch sets the flag to false this line is skipped, so each
                // call requests at most once.
                if (firstTimePermission)
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CAMERA_PERMISSION);
            }
        } else {
            openCameraOrGallery(uploadOption);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {

                Map<String, Integer> PermissionResults = new HashMap<>();

                PermissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                PermissionResults.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    PermissionResults.put(permissions[i], grantResults[i]);

                if (PermissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && PermissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) {
                    openCameraOrGallery(uploadOption);
                } else {
                    Toast.makeText(getActivity(), "Allow required  Permisions ", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openCameraOrGallery(String uploadOption) {
        // The comparison ignores case. A value other than camera or gallery opens nothing.
        if (uploadOption.equalsIgnoreCase("camera"))
            launch();
        else if (uploadOption.equalsIgnoreCase("Gallery"))
            galleryIntent();
    }


    /**
     * Request code for voice search, distinct from 101 and 102 so onActivityResult can tell the
     * three results apart.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * A plain field, so it starts as true again in every new fragment instance. getImage clears it
     * once the rationale has been available.
     */
    boolean firstTimePermission = true;

}
