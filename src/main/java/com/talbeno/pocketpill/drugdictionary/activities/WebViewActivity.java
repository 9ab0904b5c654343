/*
 * Shows the page of a news item. NewsFeedActivity and HomeFragment pass the tapped NewsItem as the
 * Serializable extra "newsFeedDTO"; its url is loaded in a WebView that keeps following links
 * itself, and the click is counted on the news server.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.NewsCount;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;
import com.talbeno.pocketpill.drugdictionary.services.PocketPillApi;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent; null when the extra is missing, in which case nothing
     * loads and no click is sent.
     */
    private NewsItem newsFeedDTO;

    /**
     * Fire and forget: the result is not shown to the user.
     */
    private void uploadNewsFeedClick() {
        NewsCount newsCount = new NewsCount();
        // Each upload reports exactly one click for this news id.
        newsCount.newsId = newsFeedDTO.id;
        newsCount.count = 1;
        ServiceFactory.createService(PocketPillApi.class).uploadNewsFeedClick(newsCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, ApiResponse>() {
                    @Override
                    public ApiResponse call(Throwable throwable) {
                        // Errors are converted to a response because the subscriber below has no
                        // error action; without this a failure would surface as an unhandled
                        // OnErrorNotImplementedException.
                        return new ApiResponse("" + throwable.getMessage());
                    }
                })
                .subscribe(new Action1<ApiResponse>() {
                    // The result is ignored; subscribing only starts the request.
                    @Override
                    public void call(ApiResponse apiResponse) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        newsFeedDTO = (NewsItem) getIntent().getSerializableExtra("newsFeedDTO");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing item or title leaves an empty toolbar title.
        mToolbar.setTitle(newsFeedDTO != null && newsFeedDTO.newsTitle != null ? newsFeedDTO.newsTitle : "");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.newsWebView);
        // Without a WebViewClient, tapped links would be handed to another app rather than loaded
        // in this view.
        webView.setWebViewClient(new WebViewClient());
        // The click is counted only when a url is present, and again on every onCreate, such as
        // after the activity is recreated.
        if (newsFeedDTO != null && newsFeedDTO.url != null) {
            webView.loadUrl(newsFeedDTO.url);
            uploadNewsFeedClick();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as Back, leaving the page instead of stepping back through the
            // WebView's own history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
