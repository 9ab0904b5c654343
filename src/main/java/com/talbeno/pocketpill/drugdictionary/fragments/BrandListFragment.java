/*
 * Shows the brands of one generic drug from the local ORMLite database, with one spinner for
 * sorting and another for filtering by strength. onCreateView reads the arguments that newInstance
 * packed, builds the views and starts BrandPageLoader for the first 500 rows. The loader queries
 * on a background thread; its onPostExecute puts the brand passed in first, inserts a placeholder
 * at index 1, fills the adapter and builds the strength spinner's entries. listOfBrands,
 * defaultBrandList and selectionList are shared by the loader and both spinner listeners, and are
 * often assigned to the same list object. getBrandCompanyResponse asks a remote service about a
 * brand's company and then opens the company details screen.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CompanyBrandDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.activities.RateDrugActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.BrandCollectionAdapter;
import com.talbeno.pocketpill.drugdictionary.adapters.Page;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BrandListFragment extends OrmliteBaseFragment<OrmliteHelper> {

    /**
     * The loader excludes the row whose _id equals this value, so at its default of 0 it excludes
     * only a row with _id 0.
     */
    public long mBrandId=0;

    /**
     * Filled from the selected brand's server key when the loader finds that brand.
     */
    String brandServerKey;

    private BrandCollectionAdapter brandCollectionAdapter;

    /**
     * Bundle key for the mode; the loader restricts rows to one generic only when the mode is
     * "details".
     */
    public static String MODE = "mode";
    private String mode;
    private DrugApi drugRatingService;
    private ListView listView;
    private long genericId;
    private long brandId;
    private String genericName;
    private Boolean isCombination;

    /**
     * Set when a page after the first comes back empty.
     */
    boolean endofthequery = false;
    private RelativeLayout rateBrandlayout;
    private Spinner spinner1;
    private Spinner spinner2;
    private ArrayAdapter<String> arrayAdapter;
    private TextView nodataTv;
    private String filterSring;
    private boolean switchTab;
    private Brands dummyBrand;
    private SharedPreferences mSharedPrefs;
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to the loader as its second paging value; onCreateView requests only page 0 with it.
     */
    protected final int NO_OF_RECORDS =500;
    /**
     * mRowCount is computed by the first load only, and this flag stops later loads from counting
     * again.
     */
    protected Boolean mRowsCounted = false;
    protected long   mRowCount = 0;
    /**
     * listOfBrands holds the last loaded page. defaultBrandList is what the sort spinner reorders,
     * and it can be the same object as listOfBrands, so sorting one reorders the other.
     */
    private List<Brands> listOfBrands=new ArrayList<Brands>();
    private List<Brands> defaultBrandList=new ArrayList<>();
    private int pageNum=0;
    private Page<Brands> result;
    private Boolean noBrands=false;
    private Boolean isFirstQuery=false;
    /**
     * Backs the strength spinner: the distinct strengths in order of first appearance, plus a
     * header or the selected strength at index 0 and "Clear Filters" last.
     */
    private ArrayList<String> nonDupList = new ArrayList<String>();
    /**
     * Strength of the brand passed in as "brandid"; while it is null, the loader shows the full
     * list instead of a strength-filtered one.
     */
    private String selectedStrength=null;
    private List<Brands> selectionList = new ArrayList<Brands>();
    private Brands selectedBrand;
    private LinearLayout linearLayoutSort;
    private ProgressDialog progressDialog;
    private Context mContext;
    private ArrayList<String> strengths;
    private OrmLiteRepository<Brands> mBrandsRepository;

    private List<Brands> brands;

    /**
     * getActivity() returns null before the fragment is attached, which is why onCreateView
     * assigns mContext again.
     */
    public BrandListFragment() {
        mContext = getActivity();
        brands = new ArrayList<>();
    }

    /**
     * Keeps exactly one placeholder at index 1 of any list with two or more entries. Example: [A,
     * B, C] becomes [A, dummy, B, C], and [A, B, dummy] becomes [A, dummy, B]. Lists of size 0 or
     * 1 are left as they are. Matching relies on contains/remove, so on Brands equality.
     */
    private void addDummyBrand(List<Brands> listOfBrands){
        if(listOfBrands.size()>1){
            if(listOfBrands.contains(dummyBrand)){
                listOfBrands.remove(dummyBrand);
                listOfBrands.add(1, dummyBrand);
            }else{
                listOfBrands.add(1, dummyBrand);
            }
        }
    }

   /**
    * Reloads the brand by its _id to get its server key, then calls getCompanyStatus on the IO
    * scheduler and handles the result on the main thread. The progress dialog stays up until
    * either the error handler or the subscriber dismisses it.
    */
   private void getBrandCompanyResponse(final Brands b) {
       progressDialog.show();
       Brands brand = null;
       try {
           brand = mBrandsRepository.getById("_id",b.get_id());
       } catch (SQLException e) {
       }
       drugRatingService.getCompanyStatus(brand.getServerKey())
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .onErrorReturn(new Func1<Throwable, ApiResponse<String>>() {
                   @Override
                   public ApiResponse<String> call(Throwable throwable) {
                       ApiResponse<String> apiResponse;
                       progressDialog.dismiss();
                       if(throwable!=null && throwable.getMessage()!=null) {
                           Log.d("getOrgAppointments", throwable.getMessage());
                           apiResponse = new ApiResponse<>(throwable.getMessage());
                       }
                       else
                           apiResponse = new ApiResponse<>("Unknown error");
                       return apiResponse;
                   }
               })
               .subscribe(new Action1<ApiResponse<String>>() {
                   @Override
                   public void call(ApiResponse<String> response) {
                       progressDialog.dismiss();
                       // Both branches open CompanyBrandDetailsActivity with the same extras. Only
                       // success adds the url from response.data and sets showInfo to true.
                       if (response.success) {
                           Brands brand = b;
                           Intent intent = new Intent(mContext, CompanyBrandDetailsActivity.class);
                           intent.putExtra("click_count", 1);
                           intent.putExtra("company",brand.getCompany());
                           intent.putExtra("serverKey",brand.getServerKey());
                           intent.putExtra("brandId", brand.get_id());
                           intent.putExtra("showInfo", true);
                           intent.putExtra("url",response.data);
                           startActivity(intent);
                       } else {
                           Brands brand = b;
                           Intent intent = new Intent(mContext, CompanyBrandDetailsActivity.class);
                           intent.putExtra("click_count", 1);
                           intent.putExtra("company",brand.getCompany());
                           intent.putExtra("serverKey",brand.getServerKey());
                           intent.putExtra("brandId", brand.get_id());
                           intent.putExtra("showInfo", false);
                           startActivity(intent);
                       }
                   }
               });
    }

    /**
     * Each key put here is read back under the same name in onCreateView; "_id" carries the
     * generic id, not a brand id.
     */
    public static BrandListFragment newInstance(String mode, long genericId, long brandid,
                                                String name,boolean isCombination,boolean switchTab) {
        BrandListFragment fragment = new BrandListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MODE,mode);
        bundle.putLong("_id",genericId);
        bundle.putLong("brandid",brandid);
        bundle.putString("Name", name);
        bundle.putBoolean("IsCombination", isCombination);
        bundle.putBoolean("switchTab", switchTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Drops the strength filter. The sort spinner goes back to position 0, and both working lists
     * point at the full loaded list again before the placeholder is restored and the adapter
     * refilled.
     */
    public void clearFilters()
    {
        spinner1.setSelection(0);
        selectionList=listOfBrands;
        defaultBrandList = listOfBrands;
        addDummyBrand(listOfBrands);
        brandCollectionAdapter.addData(listOfBrands);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment is attached by now, so this gives the ArrayAdapters and Intents a real
        // context.
        mContext = getActivity();
        final View view = inflater.inflate(R.layout.fragment_brands_detail, container, false);

        setHasOptionsMenu(false);

        // If creating the repository fails, it stays null and the loader's queries cannot run.
        try {
            mBrandsRepository = new OrmLiteRepository<Brands>(getActivity(),
                      getHelper(), Brands.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        // All views and listeners are set up only when arguments exist; without arguments the
        // inflated layout is returned bare.
        if (bundle != null) {
            mode = bundle.getString(MODE);

            drugRatingService = ServiceFactory.createService(DrugApi.class, AppPreferences.getPocketPillToken(getActivity()));

            listView = (ListView) view.findViewById(R.id.lv_brands_detail);
            nodataTv  = (TextView) view.findViewById(R.id.noDataTv);
            rateBrandlayout = (RelativeLayout) view.findViewById(R.id.rateBrandlayout);
            linearLayoutSort = (LinearLayout) view.findViewById(R.id.linear_brand);
            strengths = new ArrayList<String>();

            brandCollectionAdapter = new BrandCollectionAdapter(getActivity());

            mSharedPrefs =  getActivity().getSharedPreferences("medstac", Context.MODE_PRIVATE);
            mEditor = mSharedPrefs.edit();
            // A placeholder row named "dummyBrand" that addDummyBrand keeps at index 1 of every
            // list given to the adapter.
            dummyBrand = new Brands();
            dummyBrand.setName("dummyBrand");
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("loading...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);

            genericId = bundle.getLong("_id");
            brandId = bundle.getLong("brandid");
            genericName = bundle.getString("Name");
            isCombination = bundle.getBoolean("IsCombination",false);
            switchTab = bundle.getBoolean("switchTab", false);
            // As the rate icon of CombinationsDrugInfoActivity: rating only when opened from a brand.
            rateBrandlayout.setVisibility(switchTab ? View.VISIBLE : View.GONE);

            Map<String, String> mapFirebase = new HashMap<String, String>();
            mapFirebase.put("Generic_ID", String.valueOf(genericId));
            mapFirebase.put("Brand_ID", String.valueOf(brandId));
            mapFirebase.put("Generic_Name",genericName);

            rateBrandlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),RateDrugActivity.class);
                    intent.putExtra("brandid",brandId);
                    startActivity(intent);
                }
            });
            // Starting the loader before spinner2 is looked up is fine here. onPostExecute runs on
            // the main thread only after this method has returned, so spinner2 is assigned by
            // then.
            new BrandPageLoader().execute(pageNum, NO_OF_RECORDS);

            listView.setAdapter(brandCollectionAdapter);

            spinner1 =(Spinner)view.findViewById(R.id.spinner1);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    mContext,
                    android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.spinner1)
            );

            spinner1.setAdapter(adapter);
            // Position 1 sorts by MRP, 2 by form and 3 by name, and position 0 keeps the current
            // order. The placeholder is removed first so it is not sorted with real rows, then put
            // back at index 1.
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, View view, int position, long id) {
                    if(defaultBrandList.contains(dummyBrand)){
                        defaultBrandList.remove(dummyBrand);
                    }
                    if(position==1){
                        Collections.sort(defaultBrandList,new Brands.MrpComparator());
                    }else if(position==2){
                        Collections.sort(defaultBrandList,new Brands.FormComparator());
                    }else if(position==3){
                        Collections.sort(defaultBrandList,new Brands.NameComparator());
                    }
                    addDummyBrand(defaultBrandList);
                    brandCollectionAdapter.addData(defaultBrandList);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {


                }
            });

            spinner2 =(Spinner)view.findViewById(R.id.spinner2);
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> arg0, View view, int position, long id) {
                    // The text of the chosen entry decides the action: "Strength" does nothing,
                    // "Clear Filters" (any case) resets, and anything else is treated as a
                    // strength value.
                    filterSring = String.valueOf(spinner2.getItemAtPosition(position));
                    if(filterSring.equals("Strength")){

                    }else if(filterSring.equalsIgnoreCase("Clear Filters")){

                        clearFilters();

                    }else {
                        if(listOfBrands.contains(dummyBrand)){
                            listOfBrands.remove(dummyBrand);
                        }
                        // Keeps the brands whose strength equals the entry exactly and sorts them
                        // by priority. If this is the selected brand's strength, that brand is
                        // moved to the front.
                        List<Brands> strengthList=new ArrayList<Brands>();
                        for (Brands b : listOfBrands) {
                            if (filterSring.equals(b.strength)) {
                                strengthList.add(b);
                            }
                        }
                        selectionList = strengthList;
                        Collections.sort(selectionList, new Brands.PriorityComparator());
                        if(filterSring.equals(selectedStrength)){
                            selectionList.remove(selectedBrand);
                            selectionList.add(0, selectedBrand);
                        }
                        addDummyBrand(selectionList);
                        brandCollectionAdapter.addData(selectionList);
                        // The sort spinner now works on the filtered list and is reset to position
                        // 0. selectionList then points back at the full list.
                        defaultBrandList=selectionList;
                        spinner1.setSelection(0);
                        selectionList = listOfBrands;
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // Any change in scroll state posts "hideSnackBar" on the EventBus.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    EventBus.send("hideSnackBar");
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // setNestedScrollingEnabled exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setNestedScrollingEnabled(true);
            }
        }
        return view;
    }

    /**
     * Loads one page of brands. The first parameter is the page value and the second is the record
     * count; both go to the repository query and to the Page built from its result.
     */
    private class BrandPageLoader extends AsyncTask<Integer, Integer, List<Brands>>
    {
        @Override
        protected List<Brands> doInBackground(Integer... params) {

            List<Brands> elements= new ArrayList<>();
            try {
                Where <Brands, Integer> where = mBrandsRepository.getWhere();
                String columnFileld[]={"Priority","Name"};
                // In "details" mode only brands with this generic id and the same combination flag
                // are selected. In both modes the rows are ordered by Priority, then Name.
                if (mode.equals("details")) {
                    where.eq("Generic_id", genericId)
                            .and()
                            .eq("IsCombination", isCombination);
                    columnFileld=new String[]{"Priority","Name"};
                }


                // The count is taken before the _id exclusion is added, so mRowCount includes the
                // excluded row.
                if(!mRowsCounted) {
                    mRowCount = mBrandsRepository.count(where);
                    mRowsCounted = true;
                }

                //To make sure that original brand is never added to the list
                brands = null;
                where.and().not().eq("_id", mBrandId);
                brands = mBrandsRepository.get(where, params[0], params[1], true, columnFileld);
                result = new Page<>(params[0], params[1], mRowCount, brands);
                // The selected brand is looked up only when the page has rows and a brand id was
                // passed. Its strength then drives the filtered first view in onPostExecute.
                if(result.getElements().size() != 0 && brandId!=0l) {
                    selectedBrand = mBrandsRepository.getById("_id", brandId);
                    brandServerKey = selectedBrand.serverKey;
                    selectedStrength = selectedBrand.getStrength();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
            // An empty page at a later offset marks the end of the data, while an empty first page
            // means the generic has no brands at all.
            if(result.getElements().size()==0 && params[0]>0){
                endofthequery=true;
            }
            if(result.getElements().size()==0 && params[0]==0) {
                noBrands = true;
            }
            if(result!=null && result.getElements().size()>0)
                elements.addAll(result.getElements());
            if(params[0]==0){
                isFirstQuery=true;
            }
            return elements;
        }

        @Override
        protected void onPostExecute(List<Brands> searchBrands) {
            // With a known strength, only brands of that strength are shown, sorted by priority
            // with the selected brand first. Example: strength "500mg" and loaded rows [A 250mg, B
            // 500mg, C 500mg] ordered by priority as [C, B], with B selected, become [B, dummy,
            // C]. Otherwise the whole list is sorted by priority with the selected brand first.
            listOfBrands = searchBrands;
            if (listOfBrands.size() != 0) {
                if(selectedStrength!=null) {
                    for (Brands b : listOfBrands) {
                        if (selectedStrength.equals(b.strength)) {
                            selectionList.add(b);
                        }
                    }
                    Collections.sort(selectionList, new Brands.PriorityComparator());
                    selectionList.remove(selectedBrand);
                    selectionList.add(0, selectedBrand);
                    addDummyBrand(selectionList);
                    brandCollectionAdapter.addData(selectionList);
                    selectionList=listOfBrands;
                }else {
                    Collections.sort(listOfBrands, new Brands.PriorityComparator());
                    if(selectedBrand!=null){
                        selectedStrength = selectedBrand.getStrength();
                        listOfBrands.remove(selectedBrand);
                        listOfBrands.add(0, selectedBrand);
                    }
                    addDummyBrand(listOfBrands);
                    brandCollectionAdapter.addData(listOfBrands);
                    selectionList=listOfBrands;
                    defaultBrandList=listOfBrands;
                }
                // strengths is a field and is never cleared, so it collects the non-null strengths
                // of every load, duplicates included.
                for (int i=0; i < listOfBrands.size(); i++) {
                    if(listOfBrands.get(i).strength!=null) {
                        strengths.add(listOfBrands.get(i).getStrength());
                    }
                }
                // Removes duplicates in order of first appearance; both branches append at the
                // end.
                for (String s : strengths) {
                    if (!nonDupList.contains(s))
                    {
                        if(isFirstQuery) {
                            nonDupList.add(s);
                        }
                        else {
                            nonDupList.add(nonDupList.size(), s);
                        }
                    }
                }



            }

            // The header and "Clear Filters" are added once, detected by whether "Clear Filters"
            // is already present. A known selected strength is moved to index 0 in place of the
            // "Strength" header. Example: ["250mg", "500mg"] with "500mg" selected becomes
            // ["500mg", "250mg", "Clear Filters"].
            if(!nonDupList.contains("Clear Filters"))
            {
                if(selectedStrength!=null) {
                    nonDupList.remove(selectedStrength);
                    nonDupList.add(0, selectedStrength);
                }else {
                    nonDupList.add(0, "Strength");
                }
                nonDupList.add(nonDupList.size(), "Clear Filters");
            }
            arrayAdapter = new ArrayAdapter<String>(
                    mContext,android.R.layout.simple_spinner_dropdown_item, nonDupList
            );
            spinner2.setAdapter(arrayAdapter);


            // Select the last entry unless opened through a tab switch
            if(!switchTab) {
                if (nonDupList != null && nonDupList.size() > 0) {
                    spinner2.setSelection(nonDupList.size()-1);
                }
            }

            // The empty-state text replaces the list and the sort bar only when the first page had
            // no brands.
            if (listOfBrands.size() == 0 && noBrands) {
                nodataTv.setVisibility(View.VISIBLE);
                linearLayoutSort.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Nothing is shown while the load runs; only the base behaviour executes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

     }
