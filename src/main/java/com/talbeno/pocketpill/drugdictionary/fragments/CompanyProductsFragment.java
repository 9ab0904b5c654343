/*
 * Lists the brands of one company, 50 at a time, with a chosen brand pinned to the top.
 * onCreateView reads the company name and brand id, opens Brands and GenericDrug repositories
 * through a new OrmliteHelper, and starts ProductsLoadTask for page 0. The scroll listener
 * requests the next page whenever the list comes to rest on its last row. ProductsLoadTask queries
 * by Company, ordered by Priority then Name, in the background and appends results to listOfBrands
 * in onPostExecute, which feeds the adapter. Tapping a row looks up the brand by name and then its
 * generic, records the brand as a search result, and opens the combination or single-drug screen
 * at tab 1.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.CombinationsDrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.activities.DrugInfoActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.CompanyProductsAdapter;
import com.talbeno.pocketpill.drugdictionary.adapters.Page;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CompanyProductsFragment extends Fragment {


    private List<Brands> brandsList = new ArrayList<Brands>();
    private CompanyProductsAdapter companyCollectionAdapter;
    private ListView listView;
    private LinearLayout adViewLAyout;
    private long brandId;
    private String companyName;
    private EntityRepository<Brands> mBrandsRepository;
    private OrmliteHelper ormliteHelper;
    Brands selectedBrand;
    EntityRepository<GenericDrug> genericDrugRepositoryService;
    private Context context = getActivity();
    /**
     * Page size, passed to each ProductsLoadTask as its second parameter.
     */
    protected final int NO_OF_RECORDS = 50;
    /**
     * Page counter passed as the first task parameter; 0 marks the first page, which is the only
     * page that gets the pinned brand.
     */
    private int pageNum = 0;
    private Page<Brands> result;
    /**
     * The company's row count is taken once, on the first load, and reused for every Page built
     * afterwards.
     */
    protected Boolean mRowsCounted = false;
    protected long mRowCount = 0;
    /**
     * Set when a page after the first comes back empty.
     */
    boolean endofthequery = false;
    /**
     * Accumulates loaded brands across pages; onPostExecute hands it to the adapter.
     */
    private List<Brands> listOfBrands = new ArrayList<Brands>();

    public static CompanyProductsFragment newInstance(long brandId, String companyName) {
        CompanyProductsFragment fragment = new CompanyProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("companyName", companyName);
        bundle.putLong("brandId", brandId);

        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_company_products, container, false);
        setHasOptionsMenu(false);
        context = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            companyName = args.getString("companyName");
            brandId = args.getLong("brandId");
            // A new helper is created on every onCreateView, and both repositories are built from
            // it.
            ormliteHelper= new OrmliteHelper(context);
            try {

                mBrandsRepository = new OrmLiteRepository<Brands>(context, ormliteHelper.getHelper(context),Brands.class);
                genericDrugRepositoryService = new OrmLiteRepository<GenericDrug>(getActivity(), ormliteHelper.getHelper(context), GenericDrug.class);

            } catch (SQLException e) {
                e.printStackTrace();
            }

            listView = (ListView) rootView.findViewById(R.id.lv_brands_detail);
            adViewLAyout = (LinearLayout) rootView.findViewById(R.id.adView_layout);
            companyCollectionAdapter = new CompanyProductsAdapter(context);
            ProductsLoadTask productsLoadTask = new ProductsLoadTask();
            // The task starts before setAdapter, but onPostExecute runs on the UI thread after
            // this method returns, so the adapter is attached by the time results arrive.
            productsLoadTask.execute(pageNum, NO_OF_RECORDS);


            listView.setAdapter(companyCollectionAdapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Example: first visible 40, 10 visible, 50 in total gives 50 == 50, so once
                    // the list is idle the next page is loaded. Each time the list stops at the
                    // bottom it triggers another load.
                    if (firstVisibleItem + visibleItemCount == totalItemCount
                            && scrollState == SCROLL_STATE_IDLE) {

                        pageNum++;
                        ProductsLoadTask productsLoadTask = new ProductsLoadTask();
                        productsLoadTask.execute(pageNum, NO_OF_RECORDS);

                    }
                }

                // Last values reported by onScroll, kept so onScrollStateChanged can test whether
                // the bottom row is visible.
                private int firstVisibleItem, visibleItemCount, totalItemCount;

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    this.firstVisibleItem = firstVisibleItem;
                    this.visibleItemCount = visibleItemCount;
                    this.totalItemCount = totalItemCount;

                }
            });


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    companyCollectionAdapter.getItem(position);
                    EntityRepository<Brands> brandRepository = null;
                    EntityRepository<GenericDrug> genericRepository = null;
                    try {
                        brandRepository = new OrmLiteRepository<Brands>(context, ormliteHelper.getHelper(context), Brands.class);
                        genericRepository = new OrmLiteRepository<GenericDrug>(context, ormliteHelper.getHelper(context), GenericDrug.class);
                        // The brand is looked up again by its name, so when two brands share a
                        // name the first stored row wins.
                        Where where=brandRepository.getWhere();
                        where.eq("Name",((Brands) parent.getAdapter().getItem(position)).getName());
                        where.toString();

                        Brands brandDrugSearch = brandRepository.getFirst(where);

                        // A brand whose generic is not in the database opens nothing.
                        GenericDrug genericDrugSearch = genericRepository.getById("_id", brandDrugSearch.getGeneric_id());
                        if (genericDrugSearch == null) return;
                        Intent intent=null;
                        brandDrugSearch.setType("brands");
                        AppUtils.persistSearchResult(brandDrugSearch,getActivity());
                        // The generic's combination flag chooses the activity; both receive the
                        // same extras.
                        if(genericDrugSearch.isCombination()){
                            intent = new Intent(getActivity(), CombinationsDrugInfoActivity.class);

                        }else{
                            intent = new Intent(getActivity(), DrugInfoActivity.class);
                        }
                        intent.putExtra("_id", genericDrugSearch.get_id());
                        intent.putExtra(CombinationDetailFragment.BRAND_ID, brandDrugSearch.get_id());
                        // Tab 1 together with SwitchTab true asks the target activity to open on
                        // its second tab.
                        intent.putExtra(CombinationDetailFragment.TAB_INDEX,1);
                        intent.putExtra("SwitchTab",true);
                        intent.putExtra("SalientFeatures", genericDrugSearch.getSailentFeatures());
                        if (genericDrugSearch != null) {
                            intent.putExtra("toolbarName", brandDrugSearch.getName());
                            intent.putExtra("Name", genericDrugSearch.getName());
                        }

                        brandDrugSearch.setType("brands");
                        AppUtils.persistSearchResult(brandDrugSearch, getActivity());
                        startActivity(intent);

                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }


                }

            });

        }
        return rootView;
    }

    private class ProductsLoadTask extends AsyncTask<Integer, Integer, List<Brands>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<Brands> doInBackground(Integer... params) {

            List<Brands> data = new ArrayList<Brands>();
            try {


                // A fresh Where on Company is built for each page so that conditions from earlier
                // loads do not carry over.
                Where brandsQb = mBrandsRepository.getWhere();
                brandsQb.eq("Company", companyName);
                String[] columnOrderByArray = new String[] { "Priority", "Name"};

                // mRowsCounted is a field, so the count query runs only on the first load of this
                // fragment.
                if (!mRowsCounted) {
                    mRowCount = mBrandsRepository.count(brandsQb);
                    // Update the mRowsCounted variable
                    // to record that we have the actual row count saved.
                    mRowsCounted = true;
                }

                brandsList=null;
                // The page number and page size from execute go straight into the repository
                // query, ordered by Priority then Name.
                brandsList = mBrandsRepository
                        .get(brandsQb, params[0], params[1],
                                true, columnOrderByArray);

                // Create result
                // Organize and address information into a more structured
                // way.
                result = new Page<>(params[0],  params[1],
                        mRowCount, brandsList);

                // The selected brand is fetched again by id for every non-empty page.
                if (result.getElements().size() != 0) {
                    selectedBrand = mBrandsRepository.getById( "_id",
                            brandId);

                    // Relies on Brands equality for remove; when it does not match, the selected
                    // brand appears twice. Only the first page starts with it; later pages drop it.
                    if (selectedBrand != null) {
                        result.getElements().remove(selectedBrand);
                        if (params[0] == 0)
                            result.getElements().add(0, selectedBrand);
                    }
                }

            } catch (SQLException e1) {
                e1.printStackTrace();

            }

            // Example: page 3 returning no rows sets endofthequery, while an empty page 0 does
            // not.
            if (result.getElements().size() == 0 && params[0] > 0)
                endofthequery = true;

            // Only non-empty pages add anything to the list returned to onPostExecute.
            if (result != null && result.getElements().size() > 0) {
                data.addAll(result.getElements());
            }


            return data;

        }

        @Override
        protected void onPostExecute(List<Brands> list) {
            // On the first result the returned list becomes listOfBrands itself; later results are
            // appended to it.
            if (listOfBrands.isEmpty()) {
                listOfBrands = list;
            } else {
                listOfBrands.addAll(list);
            }

            // The adapter is not touched until at least one brand has loaded.
            if (listOfBrands.size() != 0) {
                companyCollectionAdapter.addData(listOfBrands);
                companyCollectionAdapter.notifyDataSetChanged();
            }
                   }
           }


    }
