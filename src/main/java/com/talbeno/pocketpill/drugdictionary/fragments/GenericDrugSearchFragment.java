/*
 * Shows the generic-drug tab of a search screen: it runs a full-text prefix match against the
 * fts_generic_drugs table on a background AsyncTask and binds the rows to a ListView. The query
 * comes first from the "Search_String" argument in onCreateView and later through update(Object),
 * and each call starts a fresh search. When a non-blank query finds no rows and the device is
 * online, the add_brands link opens a dialog that collects up to two names and posts them through
 * DrugSuggestionService with RxJava, while the shared ProgressDialog is shown. Tapping a result
 * reloads the full GenericDrug by id, passes it to AppUtils.persistSearchResult, pushes a
 * CleverTap event and opens a drug info screen.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.j256.ormlite.dao.GenericRawResults;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchResultAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSuggestion;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.SearchResult;
import com.talbeno.pocketpill.drugdictionary.services.DrugSuggestionService;
import com.talbeno.pocketpill.drugdictionary.ui.TextView;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GenericDrugSearchFragment extends OrmliteBaseFragment<OrmliteHelper> implements DataObserver {
    private ListView mListView;
    /**
     * Current search text. It starts empty, so onCreateView searches "" when no argument is
     * present, and onPostExecute changes the suggestion link only while this text is non-blank
     * after trimming.
     */
    private String mQry = "";
    private ActionBar mActionBar;
    private SearchCompletedListener mSearchListener;
    private ViewPager mViewPager;
    private TextView mNoRecordsFound;
    private TextView add_brands;
    DrugSuggestionService suggestionService;
    /**
     * Created in onCreateView. UploadSuggestions shows it and both result paths hide it, so it
     * must exist before any upload starts.
     */
    ProgressDialog progress;
    CleverTapAPI cleverTap;

    /**
     * Sends the request on the io scheduler and handles the outcome on the main thread.
     * onErrorReturn turns any failure into an ApiResponse built from the error message, or from
     * "Unknown error" when there is none, so the subscriber always gets a response rather than an
     * error. The thank-you toast appears only when response.success is true.
     */
    private void UploadSuggestions(List<BrandSuggestion> suggestions) {
        progress.show();
        suggestionService.sendDrugSuggestion(suggestions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<List<BrandSuggestion>>>() {
                    @Override
                    public ApiResponse<List<BrandSuggestion>> call(Throwable throwable) {
                        progress.hide();
                        if (throwable != null && throwable.getMessage() != null) {
                            return new ApiResponse<>(throwable.getMessage());
                        }
                        return new ApiResponse<List<BrandSuggestion>>("Unknown error");

                    }
                })
                .subscribe(new Action1<ApiResponse<List<BrandSuggestion>>>() {
                    @Override
                    public void call(ApiResponse<List<BrandSuggestion>> response) {
                        progress.hide();
                        if (response.success) {
                            Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_SHORT).show();
                        }

                    }

                });
    }


    /**
     * Converts raw string rows into GenericDrug objects, reading column 0 as the integer _id and
     * column 1 as the name; the type column the query selects is not copied. A non-numeric _id
     * throws NumberFormatException, which the caller's catch turns into a null result.
     */
    private void addGenericDrugToList(List<String[]> result, List<GenericDrug> genericDrugs) {
        for (String[] resultColumns : result) {

            GenericDrug genericDrug = new GenericDrug();
            genericDrug.set_id(Integer.parseInt(resultColumns[0]));
            genericDrug.setName(resultColumns[1]);
            genericDrugs.add(genericDrug);
        }
    }

    /**
     * Each call starts its own AsyncTask, so searches from overlapping update() calls can finish
     * in any order, and whichever finishes last sets the adapter.
     */
    private void getSearchResult(final String query) {
        new AsyncTask<String, String, SearchResult>() {
            @Override
            protected SearchResult doInBackground(String... params) {
                SearchResult searchResult = null;
                try {
                    // Single quotes are doubled so the search text stays inside the SQL string literal
                    String rawQry = "select _id,name,type from fts_generic_drugs where name match ('^" + query.toLowerCase().replace("'", "''") + "*') order by name like '%+%'";
                    searchResult = new SearchResult();
                    EntityRepository<GenericDrug> entityRepository = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);

                    ArrayList<GenericDrug> genericDrugs = new ArrayList<>();

                    //----To execute a Select query----
                    GenericRawResults<String[]> rawResults = entityRepository.getRawResults(rawQry);

                    addGenericDrugToList(rawResults.getResults(), genericDrugs);
                    searchResult.setGenericDrugs(genericDrugs);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure, such as a database or parse error, yields null, and
                    // onPostExecute then leaves the list as it was.
                    searchResult = null;
                    return searchResult;
                }
                return searchResult;
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                super.onPostExecute(searchResult);


                // With a blank query the link's visibility is not touched. Otherwise the link is
                // shown only when the search succeeded with zero rows and the device is online;
                // every other case, including a failed search, hides it.
                if (mQry.trim().length() > 0) {
                    if (searchResult != null && searchResult.getGenericDrugs() != null && searchResult.getGenericDrugs().size() == 0) {
                        if (AppUtils.isDeviceOnline(getActivity())) {
                            if (add_brands != null)
                                add_brands.setVisibility(View.VISIBLE);
                        } else {
                            if (add_brands != null)

                                add_brands.setVisibility(View.GONE);
                        }
                    } else {
                        if (add_brands != null)
                            add_brands.setVisibility(View.GONE);
                    }
                }

                if (searchResult != null) {
                    // Replaces the adapter with the new rows and then reports the row count,
                    // together with the value 2, to the listener if one is set.
                    mListView.setAdapter(new SearchResultAdapter(getActivity(), android.R.id.text1, (List) searchResult.getGenericDrugs()));
                    if (mSearchListener != null) {
                        mSearchListener.onSearchCompleted(searchResult.getGenericDrugs().size(), 2);
                    }

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                EntityRepository<GenericDrug> drugEntityRepository = new OrmLiteRepository<GenericDrug>(getActivity(), getHelper(), GenericDrug.class);
                                // The list rows hold only _id and name, so the full record is read
                                // again by _id to get the combination flag and salient features
                                // used below.
                                GenericDrug genericDrug = drugEntityRepository.getById("_id", ((NamedEntity) parent.getAdapter().getItem(position)).get_id());
                                Map<String, Object> flurryParams = new HashMap<String, Object>();
                                Intent intent;
                                // Combination drugs open CombinationsDrugInfoActivity and all
                                // others open DrugInfoActivity; both get the same extras.
                                if (genericDrug.isCombination()) {
                                    intent = new Intent(getActivity(), CombinationsDrugInfoActivity.class);
                                } else {
                                    intent = new Intent(getActivity(), DrugInfoActivity.class);
                                }

                                intent.putExtra("_id", genericDrug.get_id());
                                intent.putExtra("brandid", 0);
                                intent.putExtra("TabIndex", 0);
                                intent.putExtra("SalientFeatures", genericDrug.getSailentFeatures());
                                if (genericDrug != null) {
                                    intent.putExtra("Name", genericDrug.getName());
                                    flurryParams.put("Generic_name", genericDrug.getName());
                                }
                                // The record is tagged "generic" before it is handed to
                                // AppUtils.persistSearchResult.
                                genericDrug.setType("generic");

                                AppUtils.persistSearchResult(genericDrug, getActivity());

                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Search Type", "Generic");
                                prop.put("Search Name", genericDrug.getName());
                                // cleverTap stays null when CleverTap setup failed in
                                // onCreateView, so the event is skipped instead of throwing.
                                if (cleverTap != null)
                                    cleverTap.event.push("Drug viewed", prop);

                                startActivity(intent);
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }


                        }
                    });
                }
            }
        }.execute(null, null, null);
    }

    public static SearchBrandsFragment newInstance(int pageNumber, String param) {
        SearchBrandsFragment fragment = new SearchBrandsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Search_String", param);
        fragment.setArguments(arguments);
        return fragment;

    }


    public SearchCompletedListener getSearchListener() {
        return mSearchListener;
    }

    /**
     * The cast requires ctx to be an Activity. With no focused view there is no window token to
     * pass, so the method returns without hiding anything.
     */
    public  void hideKeyboard(Context ctx) {
        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = ((Activity) ctx).getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The stored token is passed to ServiceFactory when the suggestion service is built, and
        // uploads go through that service.
        String token = AppPreferences.getPocketPillToken(getActivity());

        suggestionService = ServiceFactory.createService(DrugSuggestionService.class, token);

        if (getActivity() != null) {
            try {
                // If setup throws either exception, cleverTap stays null, and every push in this
                // class checks for null first.
                cleverTap = CleverTapAPI.getInstance(getActivity().getApplicationContext());
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
                // analytics stay unavailable
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                // analytics stay unavailable
            }
        }

        progress = new ProgressDialog(getActivity());
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        View fragmentView = inflater.inflate(R.layout.fragment_genericdrug, null);
        mListView = (ListView) fragmentView.findViewById(R.id.lv_genericdrugs);
        // Touching the list sets the window's soft input mode to always hidden. Returning false
        // leaves the touch unconsumed, so the ListView still scrolls and handles clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });
        add_brands = (TextView) fragmentView.findViewById(R.id.add_brands);

        add_brands.setText("Tap here to suggest a Generic");
        // Stays hidden until a finished search decides otherwise in onPostExecute.
        add_brands.setVisibility(View.GONE);
        add_brands.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new list is made each time the dialog opens, so Send uploads only the names
                // typed in this dialog.
                final List<BrandSuggestion> drugSuggestionDTOList = new ArrayList<>();
                // One timestamp, taken when the dialog opens, is shared by both suggestions, so
                // both carry the same suggestedOn even if Send is pressed much later.
                final long time = System.currentTimeMillis();


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.generic_suggesstion_dialog, null);

                builder.setView(dialogLayout);
                final EditText genericSuggest1 = (EditText) dialogLayout.findViewById(R.id.genericSuggest1);
                final EditText genericSuggest2 = (EditText) dialogLayout.findViewById(R.id.genericSuggest2);

                builder.setTitle("Suggest Drug");
                builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String suggestedName1 = genericSuggest1.getText().toString();
                        String suggestedName2 = genericSuggest2.getText().toString();

                        // Blank fields are dropped. If both are blank the list is empty, and it is
                        // still passed to UploadSuggestions when a connection exists.
                        if (suggestedName1.trim().length() > 0) {
                            BrandSuggestion suggestion1 = new BrandSuggestion();
                            suggestion1.brand_Edit = false;
                            suggestion1.suggestionTaken = false;
                            suggestion1.brandName = suggestedName1;
                            suggestion1.suggestedOn = time;
                            drugSuggestionDTOList.add(suggestion1);
                        }

                        if (suggestedName2.trim().length() > 0) {
                            BrandSuggestion suggestion2 = new BrandSuggestion();
                            suggestion2.brand_Edit = false;
                            suggestion2.suggestionTaken = false;
                            suggestion2.brandName = suggestedName2;
                            suggestion2.suggestedOn = time;
                            drugSuggestionDTOList.add(suggestion2);
                        }

                        // Without a connection nothing is sent and the typed names are not kept
                        // for a later retry.
                        if (AppUtils.hasConnection(getActivity())) {
                            UploadSuggestions(drugSuggestionDTOList);
                        } else {
                            Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


                builder.create().show();
            }
        });

        // setNestedScrollingEnabled exists only from API 21, so older devices skip it and keep the
        // list's default scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }
        mNoRecordsFound = (TextView) fragmentView.findViewById(R.id.txt_no_records);
        Bundle args = getArguments();


        if (args != null) {
            mQry = args.getString("Search_String");
        }
        // The first search runs as soon as the view is built, using the argument or the empty
        // default.
        getSearchResult(mQry);

        return fragmentView;
    }

    @Override
    public void updateDBObserver(boolean isProcessCompleted) {

    }

    @Override
    public void update(Object o) {
        // The observer payload must be a String, or the cast throws. It replaces the stored query,
        // which onPostExecute also reads to decide on the suggestion link.
        mQry = ((String) o);
        getSearchResult(mQry);
    }

    @Override
    public void updateObserverProgress(int progress) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name each time the fragment resumes, not only on first display.
        MedstacApplication.getInstance().trackScreenView("Search Screen Generic List");
    }


    /**
     * The listener can be set or replaced at any time, because each search reads the field only
     * when it finishes; null means no callback.
     */
    public void setSearchListener(SearchCompletedListener mSearchListener) {
        this.mSearchListener = mSearchListener;
    }

}
