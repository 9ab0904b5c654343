/*
 * Shows the groups tab of a search screen: it finds distinct mainGroup and subGroup names in the
 * groups table that start with the query and lists them together, main groups first. Searches run
 * on an AsyncTask, first with the "Search_String" argument in onCreateView and again on each
 * update(Object) call. Each row is tagged "maingroup" or "subgroup", so a tap opens
 * MainGroupActivity or SubGroupActivity with the chosen name and, when CleverTap is available,
 * records the view as an event.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.j256.ormlite.dao.GenericRawResults;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.MainGroupActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SubGroupActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.SearchResultAdapter;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.entities.SearchResult;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchFragment extends OrmliteBaseFragment<OrmliteHelper> implements DataObserver {
    /**
     * Type tags stored on each Groups row. This class assigns only MAINGROUP and SUBGROUP, and
     * click handling compares against MAINGROUP alone.
     */
    public static final String MAINGROUP ="maingroup";
    public static final String BRANDS ="brands";
    public static final String SUBGROUP ="subgroup";
    public static final String GENERIC ="generic";
    /**
     * Values for the "Group" extra of the opened activity: SUB_GROUP is sent with a main-group
     * name and GENERIC_NAME with a sub-group name.
     */
    public static final String SUB_GROUP="SubGroup";
    public static final String GENERIC_NAME="GenericName";
    private ListView mListView;
    private String mQry = "";
    private ActionBar mActionBar;
    private SearchCompletedListener mSearchListener;
    private ViewPager mViewPager;
    CleverTapAPI cleverTap;
    /**
     * Each query returns a single column, so that one value fills name, mainGroup and subGroup
     * alike. The click handler then reads whichever field matches the row's type tag.
     */
    private void addGroupsToList(List<String[]> result, List<Groups> groups, String drugType) {
        for (String[] resultColumns : result) {
            Groups group = new Groups();
            group.setName(resultColumns[0]);
            group.setMainGroup(resultColumns[0]);
            group.setSubGroup(resultColumns[0]);
            group.setType(drugType);
            groups.add(group);
        }
    }


    /**
     * Runs both LIKE queries through one repository in the background. Main-group rows are
     * appended before sub-group rows, so main groups list first, and a name that is both a main
     * and a sub group appears twice, once per tag.
     */
    private void getSearchResult(final String query) {
        new AsyncTask<String, String, SearchResult>() {
            @Override
            protected SearchResult doInBackground(String... params) {
                SearchResult searchResult = null;
                try {
                    // Single quotes are doubled so the search text stays inside the SQL string literal
                    String safeQuery = query.replace("'", "''");
                    String rawQry;
                    // An empty query uses like ('') with no wildcard, which matches only an empty
                    // group name, so the tab does not list every group. For "anti" the pattern is
                    // 'anti%', a prefix match, and SQLite's LIKE ignores ASCII case by default, so
                    // "Antibiotics" matches too.
                    if (query.equals("")) {
                        rawQry = "select distinct mainGroup from groups where mainGroup like ('" + safeQuery + "')";
                    } else {
                        rawQry = "select distinct mainGroup from groups where mainGroup like ('" + safeQuery + "%')";
                    }

                    searchResult = new SearchResult();
                    EntityRepository<Groups> entityRepository = new OrmLiteRepository<Groups>(getActivity(), getHelper(), Groups.class);

                    ArrayList<Groups> groups = new ArrayList<>();

                    //----To execute a Select query----
                    GenericRawResults<String[]> rawResults = entityRepository.getRawResults(rawQry);

                    addGroupsToList(rawResults.getResults(), groups, MAINGROUP);

                    String subGroupQry;
                    if (query.equals("")) {
                        subGroupQry = "select distinct subGroup from groups where subGroup like ('" + safeQuery + "')";
                    } else {
                        subGroupQry = "select distinct subGroup from groups where subGroup like('" + safeQuery + "%')";
                    }

                    GenericRawResults<String[]> subGroupResults = entityRepository.getRawResults(subGroupQry);
                    addGroupsToList(subGroupResults.getResults(), groups, SUBGROUP);
                    searchResult.setGroups(groups);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any database failure yields null, and onPostExecute then leaves the list
                    // untouched.
                    searchResult = null;
                    return searchResult;
                }
                return searchResult;
            }

            @Override
            protected void onPostExecute(SearchResult searchResult) {
                super.onPostExecute(searchResult);
                // Skips the update when the fragment has lost its activity before the task
                // finished, because the adapter needs a Context.
                if (searchResult != null && getActivity() != null) {
                    // The row count is reported along with the value 3 once the adapter is set.
                    mListView.setAdapter(new SearchResultAdapter(getActivity(), android.R.id.text1, (List) searchResult.getGroups()));
                    if (mSearchListener != null) {
                        mSearchListener.onSearchCompleted(searchResult.getGroups().size(), 3);
                    }

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SearchResultAdapter searchResultAdapter = (SearchResultAdapter) parent.getAdapter();
                            Intent intent;
                            Map<String, Object> flurryParams = new HashMap<String, Object>();
                            NamedEntity selectedEntrity = (NamedEntity) searchResultAdapter.getItem(position);
                            // The row's type picks the screen. For a main group "Antibiotics" the
                            // extras are Group=SubGroup and val=Antibiotics for MainGroupActivity;
                            // any other row is treated as a sub group and opens SubGroupActivity
                            // with Group=GenericName and the sub-group name.
                            if (selectedEntrity.getType().equals(MAINGROUP)) {
                                intent = new Intent(parent.getContext(), MainGroupActivity.class);
                                intent.putExtra("Group", SUB_GROUP);
                                intent.putExtra("val", ((Groups) selectedEntrity).getMainGroup());
                                flurryParams.put("Group_name", ((Groups) selectedEntrity).getMainGroup());

                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Search Type", "Groups");
                                prop.put("Search Name", ((Groups) selectedEntrity).getMainGroup());
                                if (cleverTap != null)
                                    cleverTap.event.push("Drug viewed", prop);

                            } else {
                                intent = new Intent(parent.getContext(), SubGroupActivity.class);
                                intent.putExtra("Group", GENERIC_NAME);
                                intent.putExtra("val", ((Groups) selectedEntrity).getSubGroup());
                                flurryParams.put("Group_name", ((Groups) selectedEntrity).getSubGroup());
                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Search Type", "Groups");
                                prop.put("Search Name", ((Groups) selectedEntrity).getSubGroup());
                                if (cleverTap != null)
                                    cleverTap.event.push("Drug viewed", prop);
                            }
                            startActivity(intent);

                        }
                    });
                    mListView.setAdapter(new SearchResultAdapter(getActivity(), android.R.id.text1, (List) searchResult.getGroups()));
                    if (mSearchListener != null) {
                        mSearchListener.onSearchCompleted(searchResult.getGroups().size(), 3);
                    }

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SearchResultAdapter searchResultAdapter = (SearchResultAdapter) parent.getAdapter();
                            Intent intent;
                            Map<String, Object> flurryParams = new HashMap<String, Object>();
                            NamedEntity selectedEntrity = (NamedEntity) searchResultAdapter.getItem(position);
                            if (selectedEntrity.getType().equals(MAINGROUP)) {
                                intent = new Intent(parent.getContext(), MainGroupActivity.class);
                                intent.putExtra("Group", SUB_GROUP);
                                intent.putExtra("val", ((Groups) selectedEntrity).getMainGroup());
                                flurryParams.put("Group_name", ((Groups) selectedEntrity).getMainGroup());

                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Search Type", "Groups");
                                prop.put("Search Name", ((Groups) selectedEntrity).getMainGroup());
                                if (cleverTap != null)
                                    cleverTap.event.push("Drug viewed", prop);

                            } else {
                                intent = new Intent(parent.getContext(), SubGroupActivity.class);
                                intent.putExtra("Group", GENERIC_NAME);
                                intent.putExtra("val", ((Groups) selectedEntrity).getSubGroup());
                                flurryParams.put("Group_name", ((Groups) selectedEntrity).getSubGroup());
                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                // Sub-group taps report Search Type "subgroup" here, while
                                // main-group taps report "Groups".
                                prop.put("Search Type", "subgroup");
                                prop.put("Search Name", ((Groups) selectedEntrity).getSubGroup());
                                if (cleverTap != null)
                                    cleverTap.event.push("Drug viewed", prop);
                            }

                            startActivity(intent);

                        }
                    });
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Stores param under "Search_String", which onCreateView reads as the first query; pageNumber
     * is not stored.
     */
    public static GroupSearchFragment newInstance(int pageNumber, String param) {
        GroupSearchFragment groupSearchFragment = new GroupSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Search_String", param);
        groupSearchFragment.setArguments(arguments);
        return groupSearchFragment;
    }

    public SearchCompletedListener getSearchListener() {
        return mSearchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.fragment_genericdrug, null);

        if (getActivity() != null) {
            try {
                // If setup throws either exception, cleverTap stays null, and both click branches
                // check for null before pushing.
                cleverTap = CleverTapAPI.getInstance(getActivity().getApplicationContext());
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
                // analytics stay unavailable
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                // analytics stay unavailable
            }
        }
        mListView = (ListView) fragmentView.findViewById(R.id.lv_genericdrugs);
        // setNestedScrollingEnabled exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setNestedScrollingEnabled(true);
        }
        Bundle args = getArguments();
        if (args != null) {
            mQry = args.getString("Search_String");
        }
        // The first search runs as soon as the view is built, with the argument or the empty
        // default, which by the empty-query rule matches only empty group names.
        getSearchResult(mQry);
        return fragmentView;
    }

    @Override
    public void updateDBObserver(boolean isProcessCompleted) {

    }

    @Override
    public void update(Object o) {
        // The payload must be a String, or the cast throws. It replaces the stored query and
        // starts a new independent search, so overlapping calls can finish in any order.
        mQry = ((String) o);
        getSearchResult(mQry);
    }

    @Override
    public void updateObserverProgress(int progress) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen name on every resume, not only the first.
        MedstacApplication.getInstance().trackScreenView("Search Screen Group List");
    }


    /**
     * onPostExecute reads the listener when each search finishes, so it can be set or replaced at
     * any time; null means no callback.
     */
    public void setSearchListener(SearchCompletedListener mSearchListener) {
        this.mSearchListener = mSearchListener;
    }

}
