/*
 * Runs a prefix search over brand names in a local full-text table and lists the distinct matches;
 * tapping one opens the generic drug behind that brand. onCreateView creates the suggestion
 * service, the progress dialog and the "suggest a Brand" link, then starts the first search from
 * the "Search_String" argument. update lets an observer rerun the search with a new term. Each
 * search runs in an AsyncTask: the background step queries the database, then onPostExecute sets a
 * new adapter, reports the count to the SearchCompletedListener and decides whether the suggest
 * link shows. The link opens a dialog whose two entries are sent to the suggestion service through
 * RxJava.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchResultAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.entities.SearchResult;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSuggestion;
import com.talbeno.pocketpill.drugdictionary.services.DrugSuggestionService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

public class SearchBrandsFragment<H extends OrmliteHelper> extends
        OrmliteBaseFragment implements DataObserver {

    private TextView add_brands;
    com.clevertap.android.sdk.CleverTapAPI cleverTap;
    /**
     * Current search term; starts empty and is replaced by the argument in onCreateView or by
     * update.
     */
    private String mQry;
    private ListView mListView;
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    /**
     * Optional; while it is null, search completion is not reported to anyone.
     */
    private SearchCompletedListener mSearchListener;
    DrugSuggestionService suggestionService;
    ProgressDialog progress;

    public SearchBrandsFragment() {
        mQry = "";
    }

    /**
     * Builds a GenericDrugSearchFragment rather than this class and stores key under
     * "Search_String"; sectionNumber goes nowhere.
     */
    public static GenericDrugSearchFragment newInstance(int sectionNumber, String key) {
        GenericDrugSearchFragment fragment = new GenericDrugSearchFragment();
        Bundle args = new Bundle();
        args.putString("Search_String", key);
        fragment.setArguments(args);
        return fragment;
    }
    
    public SearchCompletedListener getSearchListener() {
		return mSearchListener;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragmentView = inflater.inflate(R.layout.fragment_genericdrug,
                null);
        // Created on each onCreateView with the stored token; UploadSuggestions sends through this
        // instance.
        suggestionService = ServiceFactory.createService(DrugSuggestionService.class, AppPreferences.getPocketPillToken(getActivity()));
        // Indeterminate spinner shown for an upload and dismissed by both the success and the
        // error path in UploadSuggestions.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        if (getActivity() != null) {
            try {
                cleverTap = com.clevertap.android.sdk.CleverTapAPI.getInstance(getActivity().getApplicationContext());
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
                // CleverTap stays unavailable
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                // CleverTap stays unavailable
            }
        }
        mListView = (ListView) fragmentView.findViewById(R.id.lv_genericdrugs);
        add_brands = (TextView) fragmentView.findViewById(R.id.add_brands);
        add_brands.setText("Tap here to suggest a Brand");
        // Hidden at first; onPostExecute shows it only after a search that meets its conditions.
        add_brands.setVisibility(View.GONE);
        add_brands.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list and timestamp are created on each tap of the link, so both suggestions
                // from one dialog share one suggestedOn value taken when the dialog opened, not
                // when Send is pressed.
                final List<BrandSuggestion> drugSuggestionDTOList = new ArrayList<>();
                final long time = System.currentTimeMillis();
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        getActivity());
                View layout = getActivity().getLayoutInflater().inflate(
                        R.layout.brand_suggesstion_dialog, null);
                builder.setView(layout);
                final EditText brandSuggestEt1 = (EditText) layout.findViewById(R.id.brandSuggest1);
                final EditText brandSuggestEt2 = (EditText) layout.findViewById(R.id.brandSuggest2);

                builder.setTitle("Suggest Drug");

                builder.setPositiveButton("Send",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                final String brand1 = brandSuggestEt1.getText().toString();
                                final String brand2 = brandSuggestEt2.getText().toString();
                                // A field that is blank after trimming is skipped, while a
                                // non-blank name is stored untrimmed; for example "  Cro " is sent
                                // with its spaces.
                                if (brand1.trim().length() > 0) {
                                    BrandSuggestion brandSuggestion1 = new BrandSuggestion();
                                    brandSuggestion1.brand_Edit = false;
                                    brandSuggestion1.suggestionTaken = false;
                                    brandSuggestion1.brandName = brand1;
                                    brandSuggestion1.suggestedOn = time;
                                    drugSuggestionDTOList.add(brandSuggestion1);
                                }
                                if (brand2.trim().length() > 0) {

                                    BrandSuggestion brandSuggestion2 = new BrandSuggestion();
                                    brandSuggestion2.brand_Edit = false;
                                    brandSuggestion2.suggestionTaken = false;
                                    brandSuggestion2.brandName = brand2;
                                    brandSuggestion2.suggestedOn = time;
                                    drugSuggestionDTOList.add(brandSuggestion2);
                                }
                                // When offline only the Toast appears and the typed names are
                                // dropped with the dialog.
                                if (AppUtils.hasConnection(getActivity())) {
                                    UploadSuggestions(drugSuggestionDTOList);
                                }else{
                                    Toast.makeText(getActivity(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }
        Bundle args = getArguments();

        if (args != null) {
            mQry = args.getString("Search_String");
        }
        // Runs even when no argument was given, in which case it searches with the empty default
        // term.
        getSearchResult(mQry);


        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MedstacApplication.getInstance().trackScreenView("Search Screen Brand List");
    }

    /**
     * The parameter hides the field of the same name: the query uses the value passed in, while
     * onPostExecute reads the field.
     */
    private void getSearchResult(final String mQry) {
        new AsyncTask<String, String, SearchResult>() {

            @Override
            protected SearchResult doInBackground(String... params) {
                SearchResult searchResult = null;
                // The term is lowercased, its single quotes are doubled and it is wrapped as
                // '^term*', an FTS match for names whose first token starts with the term; for
                // example "Cro" becomes match ('^cro*'), and distinct(name) folds brands that
                // share a name into one row.
                try {

                    // quotes are doubled so the term stays inside the SQL string literal
                    String brandsRawQuery = "select distinct(name) from fts_brands where name match ('^"
                            + mQry.toLowerCase().replace("'", "''") + "*')";
                    searchResult = new SearchResult();
                    EntityRepository<Brands> brandDao = new OrmLiteRepository<Brands>(
                            getActivity(), getHelper(), Brands.class);
                    ArrayList<Brands> brandList = new ArrayList<>();
                    // Each raw row is a String array holding only the selected name column.
                    List<String[]> brands = brandDao.getRawResults(brandsRawQuery).getResults();
                    addBrandsToList(brands, brandList);
                    searchResult.setBrands(brandList);
                } catch (Exception e) {
                    e.printStackTrace();
                    searchResult = null;
                }

                return searchResult;
            }

            @Override
            protected void onPostExecute(SearchResult result) {
                super.onPostExecute(result);
                
                // The suggest link shows only when the term is non-blank, the result exists with
                // zero brands and the device is online; a non-blank term with a null result, any
                // hits or no network hides it, and so does a blank term.
                if(SearchBrandsFragment.this.mQry.trim().length() > 0){

	                if (result != null && result.getBrands() != null && result.getBrands().size() == 0) {
	                    if (AppUtils.isDeviceOnline(getActivity())) {
	                        if (add_brands != null) {
	                            add_brands.setVisibility(View.VISIBLE);
	                        }
	                    } else {
	                        if (add_brands != null) {
	                            add_brands.setVisibility(View.GONE);
	                        }
	                    }
	                } else {
	                    if (add_brands != null) {
	                        add_brands.setVisibility(View.GONE);
	                    }
	                }
                }else{
                	if (add_brands != null) {
                        add_brands.setVisibility(View.GONE);
                    }
                }
                
                // With a null result the previous adapter and click listener stay in place and the
                // listener is not told the search finished.
                if (mListView != null && result != null) {
                    mListView.setAdapter(new SearchResultAdapter(
                            getActivity(), android.R.id.text1, result
                            .getBrands()));
                    
                    if(mSearchListener != null){
                    	// Passes the number of brands found; the second count is always 0 from
                    	// this fragment.
                    	mSearchListener.onSearchCompleted(result.getBrands().size(), 0);
                    }
                    
                    // The click listener is replaced after every completed search, and each tap
                    // queries the database again instead of relying on the list item.
                    mListView
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent,
                                        View view, int position, long id) {
                                    try {
                                        EntityRepository<Brands> brandDao = new OrmLiteRepository<Brands>(
                                                getActivity(),
                                                getHelper(),
                                                Brands.class);
                                        EntityRepository<GenericDrug> genericDrugDao = new OrmLiteRepository<GenericDrug>(
                                                getActivity(),
                                                getHelper(),
                                                GenericDrug.class);
                                        NamedEntity item = (NamedEntity) parent
                                                .getAdapter().getItem(
                                                        position);
                                        Map<String, Object> properties = new HashMap<>();
                                        String searchName = item
                                                .getName();
                                        Intent intent = null;
                                        // Resolves the tapped name back to a stored brand; with
                                        // duplicate names the first row found supplies the brand
                                        // and generic ids.
                                        Where where = brandDao
                                                .getWhere()
                                                .eq("Name", searchName);
                                        Brands brand = brandDao
                                                .getFirst(where);
                                        GenericDrug drug = genericDrugDao
                                                .getById("_id",
                                                        brand.getGeneric_id());
                                        // Combination generics open CombinationsDrugInfoActivity
                                        // and others open DrugInfoActivity, and both get the same
                                        // extras below.
                                        if (drug.isCombination()) {
                                            intent = new Intent(
                                                    getActivity(),
                                                    CombinationsDrugInfoActivity.class);
                                        } else {
                                            intent = new Intent(
                                                    getActivity(),
                                                    DrugInfoActivity.class);
                                        }
                                        intent.putExtra(
                                                "_id",
                                                drug.get_id());
                                        intent.putExtra("brandid",
                                                brand.get_id());
                                        intent.putExtra("TabIndex", 1);
                                        intent.putExtra("SwitchTab", true);
                                        intent.putExtra("SalientFeatures",
                                                drug.getSailentFeatures());

                                        if (drug != null) {
                                            intent.putExtra("toolbarName", brand.getName());
                                            intent.putExtra("Name", drug.getName());
                                            properties.put("Brand_id",
                                                    String.valueOf(brand.get_id()));
                                            properties.put("Generic_name", drug.getName());
                                        }
                                        // The type is set before persisting so the saved entry is
                                        // recorded as a brand.
                                        brand.setType("brands");
                                        AppUtils.persistSearchResult(
                                                brand,
                                                getActivity());
                                        // Properties for the "Drug viewed" event: the search kind
                                        // is fixed to "Brand" and the name is taken from the
                                        // stored brand.
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("Search Type", "Brand");
                                        map.put("Search Name", brand.getName());
                                        // cleverTap is null when it could not be obtained.
                                        if (cleverTap != null)
                                            cleverTap.event.push(
                                                    "Drug viewed", map);

                                        startActivity(intent);
                                    } catch (Exception e) {
                                        // the click is ignored when the lookup fails
                                    }

                                }

                            });
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Any earlier listener is replaced; passing null stops completion reports.
     */
    public void setSearchListener(SearchCompletedListener listener){
    	mSearchListener = listener;
    }

    @Override
    public void update(Object object) {
        // The object must be a String or the cast throws ClassCastException; each call starts a
        // new background search and leaves any earlier one running.
        mQry = (String) object;
        getSearchResult(mQry);

    }

    /**
     * Changes in database status do not affect this fragment.
     */
    @Override
    public void updateDBObserver(boolean status) {
    }

    /**
     * Each row becomes a Brands with only its name set from row[0], in the order the query
     * returned them; other fields stay at their defaults.
     */
    private void addBrandsToList(List<String[]> list, List<Brands> resultList) {
        for (String[] row : list) {
            Brands brands = new Brands();
            brands.setName(row[0]);
            resultList.add(brands);
        }
    }

    @Override
    public void updateObserverProgress(int totalProgress) {
    }

    /**
     * The network call runs on the io scheduler, and observeOn comes before onErrorReturn and
     * subscribe, so both the error mapping and the result handler run on the main thread, where
     * the dialog and Toast may be touched.
     */
    private void UploadSuggestions(List<BrandSuggestion> suggestions) {
        progress.show();
        suggestionService.sendDrugSuggestion(suggestions)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(new rx.functions.Func1<Throwable, ApiResponse<List<BrandSuggestion>>>() {
                    @Override
                    public ApiResponse<List<BrandSuggestion>> call(Throwable throwable) {
                        progress.dismiss();
                        // Turning the error into an ApiResponse means subscribe always receives a
                        // value and no error reaches it; a throwable without a message becomes
                        // "Unknown error".
                        if (throwable != null && throwable.getMessage() != null) {
                            return new ApiResponse<List<BrandSuggestion>>(throwable.getMessage());
                        } else {
                            return new ApiResponse<List<BrandSuggestion>>(
                                    "Unknown error");
                        }
                    }
                })
                .subscribe(new rx.functions.Action1<ApiResponse<List<BrandSuggestion>>>() {

                    @Override
                    public void call(ApiResponse<List<BrandSuggestion>> drugSuggestionApiResponse) {
                        progress.dismiss();
                        // A response that is not successful, including one built from an error
                        // above, only closes the progress dialog and shows no message.
                        if (drugSuggestionApiResponse.success) {
                            Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
}
