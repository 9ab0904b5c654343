/*
 * Feeds a paginated list of active brands: either every active brand by name, or, in "details"
 * mode, the brands of one generic drug that match a combination flag, with one selected brand
 * pinned first. getData runs the query on a background AsyncTask and counts matching rows once
 * into the base adapter's mRowCount. On the UI thread it appends each fetched page to the wrapped
 * ArrayAdapter, then signals found or not found. getCustomView and getPendingView build rows from
 * that data: a not-found row when the count is zero, a full detail row with bookmark and share
 * actions in details mode, or a name-only row otherwise. All the view helpers reuse the shared
 * mPendingView field, which startProgressAnimation animates, so the view looked up last is the one
 * that spins.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter class to show all the brands against a particular genericDrug
 */
public class BrandListAdapter extends PaginatedArrayAdapter {

    /**
     * Page size for every query; getData divides the running record count by it to get the page
     * number.
     */
    protected final int NO_OF_RECORDS = 100;
    private final EntityRepository<Brands> mBrandsRepository;
    private Context mContext;
    private long mBrandId;
    private int mGenericId;
    private String mMode;
    /**
     * Scratch reference reassigned at each findViewById in this class; startProgressAnimation
     * animates whatever it holds at that moment.
     */
    private View mPendingView = null;
    private int mPendingResource;
    private boolean mIsCombination = false;
    private List<Brands> mList;

    /**
     * Sets up only the base adapter and the repository, leaving mMode and mContext null.
     * getCustomView, getData, getPendingView and isEnabled all call mMode.equals, so the mode must
     * come from one of the longer constructors before the list renders.
     */
    public BrandListAdapter(Context context, ListAdapter list, int resource,
                            OrmliteHelper dbHelper) throws SQLException {
        super(context, list, resource, dbHelper, R.string.brands_not_found);
        mList = new ArrayList<Brands>();
        mBrandsRepository = new OrmLiteRepository<Brands>(context, dbHelper, Brands.class);
        mPendingResource = resource;
    }

    /**
     * genericId filters brands by Generic_id, and the brand with id brandId is left out of the
     * query and then put back at the top of each page. notFoundMessageId is not read.
     */
    public BrandListAdapter(Context context, ListAdapter list, int resource,
                            OrmliteHelper dbHelper, String mode, int genericId, final long brandId,
                            boolean isCombination, int notFoundMessageId) throws SQLException {
        this(context, list, resource, dbHelper);
        mMode = mode;
        mGenericId = genericId;
        mContext = context;
        mBrandId = brandId;
        mIsCombination = isCombination;
    }

    /**
     * Same as the constructor above, then overrides the base adapter's mIsPaginated flag with
     * isPaginated.
     */
    public BrandListAdapter(Context context, ListAdapter list, int resource,
                            OrmliteHelper dbHelper, String mode, int genericId, final long brandId,
                            boolean isCombination, Boolean isPaginated, int notFoundMessageId) throws SQLException {
        this(context, list, resource, dbHelper, mode, genericId, brandId, isCombination, notFoundMessageId);
        mIsPaginated = isPaginated;
    }

    /**
     * Runs only in details mode. It inflates a fresh detail row and sets visibility on that row's
     * children, keeping the container and name layout shown and hiding the name, bookmark, detail
     * texts and throbber. The row is not returned, and mPendingView is left pointing at its text4
     * view, so callers that go on to use mPendingView look it up again.
     */
    private void hideView() {
        if (mMode.equals("details")) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View convertView = inflater.inflate(R.layout.brands_detail_list_item, null);
            convertView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.lyt_container);
            mPendingView.setVisibility(View.VISIBLE);
            mPendingView = convertView.findViewById(R.id.txt_name_layout);
            mPendingView.setVisibility(View.VISIBLE);
            mPendingView = convertView.findViewById(R.id.txt_name);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.bookmark_brand);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.txt_company);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.txt_form);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.txt_strength);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.txt_packing);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.throbber);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.text1);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.text2);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.text3);
            mPendingView.setVisibility(View.GONE);
            mPendingView = convertView.findViewById(R.id.text4);
            mPendingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new row on every call and does not reuse the convertView passed in. When the base
     * adapter's row count is zero, the row is the not-found layout; otherwise it shows the brand
     * at position, with every detail field in details mode and only the name elsewhere.
     */
    @Override
    protected View getCustomView(final ListAdapter adapter, final int position, View convertView,
                                 final ViewGroup parent) {
        LayoutInflater inflater;

        // Set the view according to the row count
        if (mRowCount == 0) {
            hideView();
            inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.data_not_found, null);
        } else {
            // Details rows show every field and carry bookmark and share actions, and each row is
            // disabled so it cannot be clicked, in line with isEnabled.
            if (mMode.equals("details")) {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.brands_detail_list_item, null);
                final ImageView brandBookmarkImage = (ImageView) convertView.findViewById(R.id.bookmark_brand);
                mPendingView = convertView.findViewById(R.id.lyt_container);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.txt_name_layout);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.txt_name);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.bookmark_brand);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.txt_company);
                mPendingView.setVisibility(View.VISIBLE);
                final ImageView shareImage = (ImageView) convertView.findViewById(R.id.shareItem);
                // Fetches the brand again at click time through the captured adapter and position,
                // then toggles its bookmark in AppPreferences; adding also records the brand
                // through addByBrandDataAnalysis. The star is filled after adding and outlined
                // after removing.
                brandBookmarkImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Brands brand = (Brands) adapter.getItem(position);
                        if (AppPreferences.checkByBrand((Brands) adapter.getItem(position))) {
                            AppPreferences.deleteByBrand(mContext, brand);
                            brandBookmarkImage.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_white_18dp));
                        } else {
                            AppPreferences.addByBrand(mContext, brand);
                            AppPreferences.addByBrandDataAnalysis(mContext, brand);
                            brandBookmarkImage.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_white_18dp));
                        }
                    }
                });

                // Opens the share menu. Its only handled item builds a plain-text message from the
                // brand's name, form, strength, price and company and hands it to the system
                // chooser, titled with the brand name. Every item click returns true, so the menu
                // treats any item as consumed.
                shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), view);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_share:
                                        String downloadApp = "Download Pocket Pill App https://download.example/app";
                                        String brandName = ((Brands) adapter.getItem(position)).name + " " + ((Brands) adapter.getItem(position)).getForm() + " " + ((Brands) adapter.getItem(position)).getStrength() + " Rs." + ((Brands) adapter.getItem(position)).getMrp() + " " + ((Brands) adapter.getItem(position)).getCompany();
                                        String brandInfo = brandName + ".\nTo know about medicine and find other brands, " + downloadApp + " ";
                                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                        sharingIntent.setType("text/plain");
                                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Pocket Pill");
                                        sharingIntent.putExtra(Intent.EXTRA_TEXT, brandInfo);
                                        getContext().startActivity(Intent.createChooser(sharingIntent, "Share - " + ((Brands) adapter.getItem(position)).name));
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });

                        popupMenu.inflate(R.menu.share_menu);
                        popupMenu.show();
                    }
                });

                // Sets the initial star from the stored bookmark state. mPendingView still holds
                // txt_company here, because the bookmark and share lookups use their own locals,
                // so the setText right after this fills in the company.
                if (AppPreferences.checkByBrand((Brands) adapter.getItem(position))) {
                    brandBookmarkImage.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_white_18dp));
                } else {
                    brandBookmarkImage.setBackground(mContext.getResources().getDrawable(R.drawable.ic_star_border_white_18dp));
                }
                ((TextView) mPendingView).setText(((Brands) adapter.getItem(position)).getCompany());
                mPendingView = convertView.findViewById(R.id.txt_form);
                mPendingView.setVisibility(View.VISIBLE);
                ((TextView) mPendingView).setText(((Brands) adapter.getItem(position)).getForm());
                mPendingView = convertView.findViewById(R.id.txt_strength);
                mPendingView.setVisibility(View.VISIBLE);
                ((TextView) mPendingView).setText(((Brands) adapter.getItem(position)).getStrength());
                mPendingView = convertView.findViewById(R.id.txt_packing);
                mPendingView.setVisibility(View.VISIBLE);
                ((TextView) mPendingView).setText(((Brands) adapter.getItem(position)).getPacking());
                // Price text is the MRP string with "Rs. " in front, so an MRP of 45.50 shows as
                // Rs. 45.50.
                mPendingView = convertView.findViewById(R.id.txt_mrp);
                String mrp = "Rs. " + ((Brands) adapter.getItem(position)).getMrp();
                ((TextView) mPendingView).setText(mrp);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.text1);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.text2);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.text3);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.text4);
                mPendingView.setVisibility(View.VISIBLE);
                mPendingView = convertView.findViewById(R.id.text5);
                mPendingView.setVisibility(View.VISIBLE);
                convertView.setEnabled(false);
            } else {
                inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.brand_list_item, null);
            }

            // Both row layouts have a txt_name view, so the brand name is set here for details and
            // plain rows alike.
            mPendingView = convertView.findViewById(R.id.txt_name);
            ((TextView) mPendingView).setText(((Brands) adapter.getItem(position))
                    .getName());
        }
        return convertView;
    }

    /**
     * Starts the page load and returns null at once; the rows arrive later through onPostExecute.
     * An exception thrown while creating or starting the task is caught and dropped, so a failed
     * start shows neither data nor the not-found state.
     */
    @SuppressLint("NewApi")
    @Override
    protected Exception getData(final long noOfRecordsFetched) {
        try {
            AsyncTask<String, ListView, Page<Brands>> task = new AsyncTask<String, ListView, Page<Brands>>() {
                @Override
                protected Page<Brands> doInBackground(String... p_Params) {
                    Page<Brands> brandPage = null;
                    try {
                        long pageNo;
                        String[] sortByColumn = new String[]{"Name"};
                        // Integer division: 0 to 99 records already fetched load page 0, 100 to
                        // 199 load page 1, and so on.
                        pageNo = noOfRecordsFetched / NO_OF_RECORDS;

                        Where<Brands, Integer> where = mBrandsRepository.getWhere();
                        where.eq("IsActive", true);
                        where.toString();
                        // Details mode narrows the brands to one generic drug and combination flag
                        // and orders them by Priority, then Name; otherwise all active brands are
                        // ordered by Name.
                        if (mMode.equals("details")) {
                            where.and().eq("Generic_id", mGenericId)
                                    .and().eq("IsCombination", mIsCombination);
                            sortByColumn = new String[]{"Priority", "Name"};
                        }
                        // The total is counted once per adapter and before the selected brand is
                        // excluded, so it includes that brand, and later pages reuse it. Outside
                        // details mode "Name" is passed to count, the same column the distinct
                        // list query below groups on.
                        if (!mRowsCounted) {
                            mRowCount = mBrandsRepository.count(where, mMode.equals("details") ? "" : "Name");
                            mRowsCounted = true;
                        }
                        where.and().not().eq("_id", mBrandId);
                        where.prepare().toString().toString();
                        List<Brands> brandList;
                        if (mMode.equals("details")) {
                            // Within this page only, the database order by Priority and Name is
                            // replaced by a sort on price. Collections.sort is stable, so brands
                            // with the same price keep their Priority and Name order.
                            brandList = mBrandsRepository.get(where, pageNo, NO_OF_RECORDS, true, sortByColumn);
                            Collections.sort(brandList, new Comparator<Brands>() {
                                @Override
                                public int compare(Brands lhs, Brands rhs) {
                                    // Compares the whole-number parts of the MRP strings:
                                    // everything from the last dot onward is cut, a shorter string
                                    // sorts first, and strings of equal length compare as
                                    // case-insensitive text. For example "95.00" becomes "95" and
                                    // "120.50" becomes "120", so 95 sorts before 120 by length. A
                                    // null MRP throws from trim, and the outer catch turns that
                                    // into a null page.
                                    String mrpLhs = lhs.getMrp().trim();
                                    int i = mrpLhs.lastIndexOf(".");
                                    if (i != -1) {
                                        mrpLhs = mrpLhs.substring(0, i);
                                    }
                                    String mrpRhs = rhs.getMrp().trim();
                                    i = mrpRhs.lastIndexOf(".");
                                    if (i != -1) {
                                        mrpRhs = mrpRhs.substring(0, i);
                                    }
                                    if (mrpLhs.length() != mrpRhs.length()) {
                                        return mrpLhs.length() - mrpRhs.length();
                                    }

                                    return ("" + mrpLhs).compareToIgnoreCase("" + mrpRhs);
                                }
                            });
                        } else {
                            // Outside details mode the brands are fetched distinct on Name, so
                            // brands that share a name appear once.
                            brandList = mBrandsRepository.getBrDistinct("Name", where, pageNo, NO_OF_RECORDS, true, sortByColumn);
                        }
                        brandPage =
                                new Page<Brands>(pageNo, NO_OF_RECORDS, mRowCount, brandList);
                        if (brandPage != null) {
                            // If no brand has mBrandId, the page stays exactly as queried.
                            Brands selectedBrands = mBrandsRepository.getById("_id", mBrandId);
                            if (selectedBrands != null) {
                                brandPage.getElements().add(0, selectedBrands);
                            }
                        }

                    } catch (SQLException e) {
                        // Any failure in the count, query, sort or lookup leaves a null page,
                        // which onPostExecute reports as not found.
                        e.printStackTrace();
                        brandPage = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        brandPage = null;
                    }
                    return brandPage;
                }

                @Override
                protected void onPostExecute(Page<Brands> result) {
                    super.onPostExecute(result);
                    // Runs on the UI thread. A page with at least one brand, even one holding only
                    // the pinned brand, is appended to the wrapped ArrayAdapter and reported as
                    // found; a null or empty page is reported as not found.
                    ArrayAdapter<Brands> adapter = (ArrayAdapter<Brands>) getAdapter();
                    if (result != null && result.getElements().size() > 0) {
                        adapter.addAll(result.getElements());
                        onDataFound();
                    } else {
                        onDataNotFound();
                    }
                }
            };
            task.execute(null, null, null);

        } catch (Exception exception) {
            // errors while starting the task are ignored
        }
        return null;
    }

    /**
     * Builds the loading row: inflates the detail or plain brand layout, hides the name and shows
     * the throbber. The throbber lookup must come last because startProgressAnimation animates
     * whatever mPendingView holds; in details mode hideView moves mPendingView, and the two
     * lookups after it reset it.
     */
    @Override
    protected View getPendingView(ViewGroup parent) {
        // Inflate the layout of the pending view and return it
        LayoutInflater inflater;
        inflater = LayoutInflater.from(parent.getContext());
        View convertView;
        if (mMode.equals("details")) {
            convertView = inflater.inflate(R.layout.brands_detail_list_item, null);
            hideView();
        } else {
            convertView = inflater.inflate(R.layout.brands_list_item, null);
        }
        mPendingView = convertView.findViewById(R.id.txt_name);
        mPendingView.setVisibility(View.GONE);
        mPendingView = convertView.findViewById(R.id.throbber);
        mPendingView.setVisibility(View.VISIBLE);
        startProgressAnimation();
        return convertView;
    }

    /**
     * Details rows are display-only; only the plain list's rows can be selected.
     */
    @Override
    public boolean isEnabled(int position) {
        if (mMode.equals("details")) {
            return false;
        }
        return true;
    }

    /**
     * Starts the progress animation on the pending view
     */
    @Override
    protected void startProgressAnimation() {
        // Does nothing until some view has been looked up; mRotate comes from the base adapter.
        if (mPendingView != null) {
            mPendingView.startAnimation(mRotate);
        }
    }

}
