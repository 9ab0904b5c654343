/*
 * Fetches a list of blog posts from a remote service, shows them, and opens a post when it is
 * tapped. onCreate builds the service with the stored Pocket Pill token and wires the list click
 * handler. It starts the fetch only when the device is online, and offline users get a toast and
 * an empty list. During the fetch a progress dialog is shown, and both the success handler and the
 * error fallback dismiss it. A non-empty result replaces feedList and builds a new PostAdapter,
 * and the click handler reads feedList by position to send the post id to FeedDisplay.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.Post;
import com.talbeno.pocketpill.drugdictionary.adapters.PostAdapter;
import com.talbeno.pocketpill.drugdictionary.services.WordpressService;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BlogActivity extends AppCompatActivity {

    private ListView listView;
    private PostAdapter listAdapter;
    private ProgressDialog progressDialog;
    /**
     * Starts empty and is replaced only by a non-empty fetch, together with the adapter built from
     * the same list. Row positions therefore index into it.
     */
    List<Post> feedList;


    private Toolbar mToolbar;
    /**
     * Set on each tap and passed to FeedDisplay as a string extra.
     */
    private Integer postID;


    WordpressService feedService;
    /**
     * The post fetch, stopped in onDestroy; null when the screen opened offline.
     */
    private Subscription feedSubscription;

    /*Get Latest posts from server*/
    private void getFeedDetails() {

        // progressDialog is created in onCreate, so this must not run before then.
        progressDialog.show();

        feedSubscription = feedService
                .getFeed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Func1<Throwable, List<Post>>() {
                    @Override
                    public List<Post> call(Throwable throwable) {
                        progressDialog.dismiss();
                        return new ArrayList<Post>();
                    }

                }).subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> postArrayList) {
                        progressDialog.dismiss();
                        if (postArrayList.isEmpty()) {
                            Toast.makeText(BlogActivity.this, "Sorry, There are no posts to show", Toast.LENGTH_SHORT).show();
                        } else {
                            // feedList and the adapter share this list, which keeps click
                            // positions in step with the displayed rows.
                            feedList = postArrayList;
                            listAdapter = new PostAdapter(BlogActivity.this, postArrayList);
                            listView.setAdapter(listAdapter);

                        }

                    }

                });
    }

    private void initializeActionbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Pocket Dose");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog);
        initializeActionbar();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setIndeterminate(true);
        feedList = new ArrayList<Post>();

        // The token is read once, when the activity is created.
        feedService = ServiceFactory.createService(WordpressService.class,AppPreferences.getPocketPillToken(com.talbeno.pocketpill.drugdictionary.activities.BlogActivity.this));
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id is sent as text via "" + postID, so FeedDisplay must read it with
                // getStringExtra. A null id would arrive as the string "null".
                postID = feedList.get(position).getId();
                Intent intent = new Intent(getApplicationContext(), FeedDisplay.class);
                intent.putExtra("id", "" + postID);
                startActivity(intent);
            }
        });

        // When offline, no request is made and nothing retries later. Reopening the activity is
        // the only way to load posts.
        if (AppUtils.isDeviceOnline(this)) {
            getFeedDetails();
        } else {
            Toast.makeText(this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, and the item is still passed to the superclass
                // afterwards.
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (feedSubscription != null) {
            feedSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
