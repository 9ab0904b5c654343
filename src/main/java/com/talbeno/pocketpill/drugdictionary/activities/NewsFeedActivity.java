/*
 * Shows a paged feed of news items from PocketPillApi and opens a tapped item in WebViewActivity.
 * onCreate sets up the toolbar, list, adapter and swipe-to-refresh, then requests page 0 only if a
 * connection is present. The scroll listener requests each later page once the bottom of the list
 * is reached. flag_loading blocks overlapping requests, and hasReachedEnd stops them after an
 * empty page. getNewsFeed is the one fetch path shared by the first load, scrolling and
 * pull-to-refresh, and every page it receives is appended to the adapter; pull-to-refresh starts
 * again from page 0 in a new adapter.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.NewsFeedAdapter;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsFeedActivity extends AppCompatActivity 
        implements SwipeRefreshLayout.OnRefreshListener {
    private ListView listview;
    private Toolbar toolbar;

    private NewsFeedAdapter newsFeedAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Index of the last page requested. It starts at 0, the scroll listener advances it, a failed
     * request steps it back and pull-to-refresh resets it.
     */
    private int pageNum = 0;
    /**
     * True while a scroll-triggered page request is in flight; the response clears it.
     */
    private boolean flag_loading;
    /**
     * Set once the server returns an empty page; after that, scrolling requests no more pages.
     */
    private boolean hasReachedEnd = false;
    /**
     * Holds only the most recently received page, not the whole feed; the adapter accumulates the
     * pages.
     */
    private List<NewsItem> newsFeedDTOList = new ArrayList<NewsItem>();

    private PocketPillApi  analyticServiceNodeJs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("Medical and Health News");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listview = (ListView) findViewById(R.id.news_feed_listview);
        newsFeedAdapter = new NewsFeedAdapter(NewsFeedActivity.this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_newsfeed);
        swipeRefreshLayout.setOnRefreshListener(this);

        // When offline, the adapter is not attached and no first page is requested; pull-to-refresh
        // attaches one.
        if(AppUtils.hasConnection(this)) {
            listview.setAdapter(newsFeedAdapter);
            getNewsFeed(pageNum);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is cast to NewsItem and passed whole as the "newsFeedDTO"
                // extra, so NewsItem must be a type an Intent can carry.
                NewsItem newsFeedDTO = (NewsItem) parent.getAdapter().getItem(position);
                if(parent.getAdapter().getItem(position) instanceof NewsItem) {
                    if(AppUtils.hasConnection(NewsFeedActivity.this)) {
                        Intent intent = new Intent(NewsFeedActivity.this, WebViewActivity.class);
                        intent.putExtra("newsFeedDTO", newsFeedDTO);
                        startActivity(intent);
                        overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    } else {
                        Toast.makeText(NewsFeedActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the last item becomes visible.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !hasReachedEnd) {
                    // onScroll keeps firing while the bottom stays visible; the flag makes sure
                    // the page number is bumped and fetched only once per load.
                    if (flag_loading == false) {
                        flag_loading = true;
                        pageNum = pageNum + 1;
                        getNewsFeed(pageNum);
                    }
                }
            }
        });
    }

    /**
     * Shows the refresh spinner and requests one page of 5 items for the stored user type, then
     * appends the result to the adapter. The parameter shadows the pageNum field.
     */
    private void getNewsFeed(final int pageNum) {
        swipeRefreshLayout.setRefreshing(true);
        // The stored user type is lowercased before it is sent as the feed filter.
        String userType = SharedPrefs.getString(this, "newUserType").toLowerCase();
        // A new service is created on every call; if the factory returns null, no request is made.
        analyticServiceNodeJs = ServiceFactory.createService(PocketPillApi.class);
        if(analyticServiceNodeJs != null) {
            analyticServiceNodeJs.getNewsFeed(userType, pageNum, 5)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, ApiResponse<List<NewsItem>>>() {
                        @Override
                        public ApiResponse<List<NewsItem>> call(Throwable throwable) {
                            // An error is turned into a response that carries its message, or
                            // "Unknown error". The callback below therefore still runs, hides
                            // the spinner and lets the failed page be asked for again.
                            swipeRefreshLayout.setRefreshing(false);
                            if (throwable != null && throwable.getMessage() != null)
                                return new ApiResponse<List<NewsItem>>(throwable.getMessage());
                            else
                                return new ApiResponse<List<NewsItem>>("Unknown error");
                        }
                    })
                    .subscribe(new Action1<ApiResponse<List<NewsItem>>>() {
                        @Override
                        public void call(ApiResponse<List<NewsItem>> listApiResponse) {
                            swipeRefreshLayout.setRefreshing(false);
                            // An empty successful page marks the end of the feed; a non-empty one
                            // is appended after the items already shown.
                            if (listApiResponse.success) {
                                if (listApiResponse.data.size() == 0) {
                                    flag_loading = false;
                                    hasReachedEnd = true;
                                } else if (listApiResponse.data.size() > 0) {
                                    newsFeedDTOList = listApiResponse.data;
                                    flag_loading = false;
                                    newsFeedAdapter.addData(newsFeedDTOList);
                                }
                            } else if (flag_loading) {
                                // A failed scroll request: the next scroll asks for the same page.
                                flag_loading = false;
                                NewsFeedActivity.this.pageNum = pageNum - 1;
                            }
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 0;
        hasReachedEnd = false;
        newsFeedAdapter = new NewsFeedAdapter(this);
        listview.setAdapter(newsFeedAdapter);
        getNewsFeed(pageNum);
    }
}
