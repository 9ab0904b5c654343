/*
 * Loads the user's notifications from NotificationService, authorised with the stored PocketPill
 * token, and lists them; tapping one acts on its notificationType. onCreate must build the
 * progress dialog, the service and the adapter before it calls getNotificationList, because that
 * method uses all three. The dialog is shown for each request and dismissed on both the error and
 * the success path.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.NotificationAdapter;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.NotificationInfo;
import com.talbeno.pocketpill.drugdictionary.services.NotificationService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NotificationActivity extends AppCompatActivity {
    private NotificationAdapter adapter;
    private ListView mNotificationsListView;
    private Toolbar mToolbar;
    private NotificationService notificationService;
    ProgressDialog progress;
    /**
     * The list request, stopped in onDestroy.
     */
    private Subscription subscription;

    /**
     * Fetches the list once. An error is converted into a response that carries its message, so
     * the callback runs either way, and only a successful response updates the adapter.
     */
    private void getNotificationList(){
        progress.show();
        subscription = notificationService.getNotificationList()
                .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, ApiResponse<List<NotificationInfo>>>() {
                        @Override
                        public ApiResponse<List<NotificationInfo>> call(Throwable throwable) {
                            progress.dismiss();
                            if (throwable != null && throwable.getMessage() != null)
                                return new ApiResponse<List<NotificationInfo>>(throwable.getMessage());
                            else
                                return new ApiResponse<List<NotificationInfo>>("Unknown error");
                        }
                    })
                    .subscribe(new Action1<ApiResponse<List<NotificationInfo>>>() {
                           @Override
                           public void call(ApiResponse<List<NotificationInfo>> listApiResponse) {
                               // The dialog is dismissed before the success check, so a failed
                               // response also clears it.
                               progress.dismiss();
                               if(listApiResponse.success){
                                   // A successful but empty list leaves the adapter untouched and
                                   // shows a toast instead.
                                   if(listApiResponse.data.size() > 0){
                                       adapter.setItems(listApiResponse.data);
                                   }else{
                                       Toast.makeText(NotificationActivity.this, "There are no notifications to show", Toast.LENGTH_SHORT).show();
                                   }
                               }
                           }
                       });
    }

    private void initializeActionbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Notification");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initializeActionbar();
        mNotificationsListView = (ListView) findViewById(R.id.notifications_list);
        progress = new ProgressDialog(this);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
        // The service is built with the stored PocketPill token, which is read once when the
        // activity is created.
        notificationService = ServiceFactory.createService(NotificationService.class, AppPreferences.getPocketPillToken(this));
        adapter = new NotificationAdapter(this);
        mNotificationsListView.setAdapter(adapter);
        mNotificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Types are compared ignoring case. "feed" opens BlogActivity, "silent" only
                // toasts the primary text, and "play_store" opens notification.url with
                // ACTION_VIEW. A null, empty or unknown type does nothing.
                NotificationInfo notification = adapter.getItem(position);
                String notificationType = notification.notificationType;
                if(notificationType != null && notificationType.length() > 0) {
                    if (notificationType.equalsIgnoreCase("feed")) {
                        Intent intent = new Intent(NotificationActivity.this, BlogActivity.class);
                        startActivity(intent);
                    } else if(notificationType.equalsIgnoreCase("silent")){
                        // String concatenation turns a null primaryText into the text "null"
                        // instead of throwing.
                        Toast.makeText(NotificationActivity.this, ""+notification.primaryText, Toast.LENGTH_SHORT).show();
                    }else if(notificationType.equalsIgnoreCase("play_store")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.url)));
                    }
                }
            }
        });
        // Runs last, so every field it uses has already been set.
        getNotificationList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back; any other item returns false without reaching the
        // superclass.
        if ((item.getItemId() == android.R.id.home)) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        subscription.unsubscribe();
        super.onDestroy();
    }
}
