/*
 * Shows one blog post. BlogActivity passes the post id as the string extra "id"; the post is
 * fetched from the WordPress service and its rendered title and content are shown, the content in
 * a WebView since it is HTML.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.Post;
import com.talbeno.pocketpill.drugdictionary.services.WordpressService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Each post is fetched when the screen opens and nothing is cached, so the device must be online
 * every time.
 */
public class FeedDisplay extends AppCompatActivity {

    private TextView feedTitleTv;
    private WebView feedContentWv;
    /**
     * Shown for the fetch and dismissed in the subscriber before either outcome is handled.
     */
    private ProgressDialog progressDialog;

    private void getFeedItem(String postId) {
        progressDialog.show();
        // The service is built with the stored PocketPill token, and the post is requested with a
        // null second argument.
        WordpressService feedService = ServiceFactory.createService(WordpressService.class, AppPreferences.getPocketPillToken(this));
        feedService.getFeedItem(postId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, Post>() {
                    @Override
                    public Post call(Throwable throwable) {
                        // Any failure becomes a null post, so the subscriber receives a single
                        // value on either path and shows the retry toast for it.
                        return null;
                    }
                })
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        progressDialog.dismiss();
                        if (post == null) {
                            Toast.makeText(FeedDisplay.this, "Please try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Title and content are checked separately, so a post missing one still
                        // shows the other; the title's HTML entities and tags are turned into
                        // styled text.
                        if (post.getTitle() != null && post.getTitle().getRendered() != null) {
                            feedTitleTv.setText(Html.fromHtml(post.getTitle().getRendered()));
                        }
                        if (post.getContent() != null && post.getContent().getRendered() != null) {
                            // The content goes in as an HTML string with no base URL, so relative
                            // links and images in it have nothing to resolve against.
                            feedContentWv.loadDataWithBaseURL(null, post.getContent().getRendered(), "text/html", "UTF-8", null);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_display);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar always shows the same fixed title; the post's own title goes in feedTitleTv
        // instead.
        mToolbar.setTitle("Pocket Dose");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feedTitleTv = (TextView) findViewById(R.id.feedTitleTv);
        feedContentWv = (WebView) findViewById(R.id.feedContentWv);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setIndeterminate(true);

        // The id stays a string and is passed unchanged; when offline nothing is fetched and the
        // title and page stay empty.
        String postId = getIntent().getStringExtra("id");
        if (AppUtils.isDeviceOnline(this)) {
            getFeedItem(postId);
        } else {
            Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as Back, returning to the screen that opened the post.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
