/*
 * Shows a paginated list of brands from the local ORMLite database, where each row stands for a
 * company. Tapping a row looks up the first stored brand of that company. When the device is
 * online, it asks the drug API for that company's status and then opens
 * CompanyBrandDetailsActivity. When offline, it opens the same activity straight away. The
 * repository, API service and progress dialog are created in onCreateView, and the click path
 * through getBrandCompanyResponse uses all three, so the view must be created before any click is
 * handled.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.BrandPaginatedAdapter;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.activities.CompanyBrandDetailsActivity;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.services.DrugApi;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Extends a base fragment typed on OrmliteHelper. Its getHelper() supplies the database helper
 * that is passed to both repositories and to the paginated adapter.
 */
public class CompanyBrandsFragment extends OrmliteBaseFragment<OrmliteHelper> {
    /**
     * Built in onCreateView. getBrandCompanyResponse uses it to reload the tapped brand by its _id
     * column before reading the server key.
     */
    private com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository<Brands> mBrandsRepository;
    /**
     * Reassigned to the host activity in onCreateView. That value is the context used for the
     * adapters and for every details intent.
     */
    private Context mContext = getActivity();
    /**
     * Backing list for the ArrayAdapter that BrandPaginatedAdapter wraps. This fragment never adds
     * to it itself.
     */
    private List<Brands> mList = new ArrayList<>();
    private DrugApi drugRatingService;
    private ProgressDialog progressDialog;

    /**
     * Shows the blocking dialog, reloads the brand to get its server key and requests the company
     * status. Either outcome opens the details screen for itemAtPosition. A successful response
     * adds showInfo true plus the returned data as the url extra. Any other response sends
     * showInfo false and no url.
     */
    private void getBrandCompanyResponse(final Brands itemAtPosition) {
        progressDialog.show();
        Brands first = null;
        try {
            first = mBrandsRepository.getById("_id", itemAtPosition.get_id());
        } catch (SQLException e) {
        }

        // The call runs on the IO scheduler, and results come back on the main thread so the
        // dialog and startActivity touch the UI safely. onErrorReturn turns a failure into an
        // ApiResponse carrying the message, so the subscriber below runs for failures too.
        drugRatingService.getCompanyStatus(first.getServerKey()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse<String>>() {
                    @Override
                    public ApiResponse<String> call(Throwable throwable) {
                        // The dialog is not cancelable, so these dismiss calls here and in the
                        // subscriber are what close it.
                        progressDialog.dismiss();
                        if (throwable != null && throwable.getMessage() != null) {
                            Log.d("getOrgAppointments", throwable.getMessage());
                            return new ApiResponse<>(throwable.getMessage());
                        }
                        return new ApiResponse<>("Unknown error");
                    }
                }).subscribe(new Action1<ApiResponse<String>>() {
            @Override
            public void call(final ApiResponse<String> companyStatusResponse) {
                progressDialog.dismiss();
                // For example, a success response whose data is a page address opens details with
                // showInfo=true and url set. A failed or error-converted response opens details
                // with showInfo=false.
                if (companyStatusResponse.success) {
                    Brands brands = itemAtPosition;
                    Intent brandDetailsIntent = new Intent(mContext, CompanyBrandDetailsActivity.class);
                    // These extras match the offline branch in the click listener, so the details
                    // screen gets the same keys on every path.
                    brandDetailsIntent.putExtra("click_count", 1);
                    brandDetailsIntent.putExtra("company", brands.getCompany());
                    brandDetailsIntent.putExtra("serverKey", brands.getServerKey());
                    brandDetailsIntent.putExtra("brandId", brands.get_id());
                    brandDetailsIntent.putExtra("showInfo", true);
                    brandDetailsIntent.putExtra("url", companyStatusResponse.data);
                    startActivity(brandDetailsIntent);
                } else {
                    Brands brands = itemAtPosition;
                    Intent brandDetailsIntent = new Intent(mContext, CompanyBrandDetailsActivity.class);
                    brandDetailsIntent.putExtra("click_count", 1);
                    brandDetailsIntent.putExtra("company", brands.getCompany());
                    brandDetailsIntent.putExtra("serverKey", brands.getServerKey());
                    brandDetailsIntent.putExtra("brandId", brands.get_id());
                    brandDetailsIntent.putExtra("showInfo", false);
                    startActivity(brandDetailsIntent);

                }

            }
        });
    }

    /**
     * The argument bundle is empty. The fragment reads nothing from it.
     */
    public static CompanyBrandsFragment newInstance() {
        CompanyBrandsFragment fragment = new CompanyBrandsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Set before the adapters and intents below are built, because they take mContext.
        mContext = getActivity();

        View mView = inflater.inflate(R.layout.fragment_comapany, container, false);
        // Indeterminate and not cancelable, so the user waits until the status request finishes.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("loading...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // A new API service is built each time the view is created, using the stored PocketPill
        // token.
        drugRatingService = ServiceFactory.createService(DrugApi.class, AppPreferences.getPocketPillToken(getActivity()));
        ListView companyList = (ListView) mView.findViewById(R.id.companyList);
        // setNestedScrollingEnabled exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            companyList.setNestedScrollingEnabled(true);

        try {
            // If creating the repository throws SQLException, the adapter and click listener are
            // never attached. The list then stays empty and does not react to taps.
            mBrandsRepository = new com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository<Brands>(getActivity(), getHelper(), Brands.class);

            android.widget.ArrayAdapter<Brands> arrayAdapter = new android.widget.ArrayAdapter<Brands>(
                    mContext,
                    R.layout.brands_detail_list_item,
                    android.R.id.text1,
                    mList);

            // Wraps the plain ArrayAdapter and gets the database helper, plus a no-result drawable
            // and the brands_not_found string for the empty state.
            final BrandPaginatedAdapter myPaginationAdapter = new BrandPaginatedAdapter(mContext, arrayAdapter, R.drawable.brand_no_result, getHelper(), true, R.string.brands_not_found);
            companyList.setAdapter(myPaginationAdapter);

            companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The clicked row only carries the company; look up its first brand
                        com.talbeno.pocketpill.drugdictionary.db.EntityRepository<Brands> brandsEntityRepository = new com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository<>(mContext, getHelper(), Brands.class);
                        // Filters on the Company column equal to the tapped row's company.
                        // getFirst then returns the first matching brand.
                        Where where = brandsEntityRepository.getWhere();
                        where.eq("Company", ((Brands) parent.getAdapter().getItem(position)).getCompany());
                        where.toString();
                        final Brands brands = brandsEntityRepository.getFirst(where);

                        // Online: the server decides whether extra info is shown. Offline: the
                        // details screen opens with showInfo false and no url.
                        if (AppUtils.isDeviceOnline(getActivity())) {
                            getBrandCompanyResponse(brands);
                        } else {
                            Intent brandDetailsIntent = new Intent(mContext, CompanyBrandDetailsActivity.class);
                            brandDetailsIntent.putExtra("click_count", 1);
                            brandDetailsIntent.putExtra("company", brands.getCompany());
                            brandDetailsIntent.putExtra("serverKey", brands.getServerKey());
                            brandDetailsIntent.putExtra("brandId", brands.get_id());
                            brandDetailsIntent.putExtra("showInfo", false);
                            startActivity(brandDetailsIntent);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return mView;
    }
}
