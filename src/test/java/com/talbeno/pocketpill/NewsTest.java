/*
 * Robolectric tests for the news feed's paging and pull-to-refresh, the blog list and post screen,
 * the signed-in notifications inbox, push notifications from the messaging service, token
 * registration through the instance-ID service, the newsletter page and its share, and the welcome
 * pager. Each test starts from TestEnv.setUp and reaches the TestEnv server through the base URL
 * in AppPreferences. One test points that URL at a local server that answers 503, then restores
 * it. Results the server has no route for are read from its private fields through stored, and the
 * tests wait on adapter counts or refresh state because screens load asynchronously.
 */
package com.talbeno.pocketpill;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.talbeno.pocketpill.drugdictionary.activities.BlogActivity;
import com.talbeno.pocketpill.drugdictionary.activities.FeedDisplay;
import com.talbeno.pocketpill.drugdictionary.activities.NewsFeedActivity;
import com.talbeno.pocketpill.drugdictionary.activities.NewsLetterActivity;
import com.talbeno.pocketpill.drugdictionary.activities.NotificationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.WebViewActivity;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;
import com.talbeno.pocketpill.drugdictionary.services.MyFirebaseInstanceIDService;
import com.talbeno.pocketpill.drugdictionary.services.MyFirebaseMessagingService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;
import com.talbeno.pocketpill.pillreminder.ui.customViewPager.WelcomeViewPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17: news feed, blog, notifications inbox, push, token registration, newsletter, welcome cards. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private Context c;

    @Before
    public void setUp() throws Exception {
        c = TestEnv.setUp();
    }

    /** What the stand-in server stored (it has no route that lists it). */
    @SuppressWarnings("unchecked")
    private static <T> T stored(String field) throws Exception {
        // The field must be declared on StubServer itself; the unchecked cast to T accepts
        // whatever type the caller names.
        Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(TestEnv.server());
    }

    @Test
    public void feedLoadsTheFirstAndSecondPageForTheUserTypeAndARowOpensItsPage() throws Exception {
        // Doctor is stored as the user type before the feed opens, and the expected ids below
        // leave out n3.
        AppUtils.setString(c, "newUserType", "Doctor");
        NewsFeedActivity a = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.news_feed_listview);
        // five on page 0, the sixth on page 1 (asked for when the end of the list shows)
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 5);
        // Selecting row 4 brings the end of the list into view, which asks for page 1 and adds the
        // sixth item.
        list.setSelection(4);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 6);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ids.add(((NewsItem) list.getAdapter().getItem(i)).id);
        }
        assertEquals(Arrays.asList("n1", "n2", "n4", "n5", "n6", "n7"), ids);

        // Row 1 is n2, and its click must start WebViewActivity carrying that NewsItem as a
        // serializable extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("n2", ((NewsItem) page.getSerializableExtra("newsFeedDTO")).id);
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
        final Map<String, Integer> opens = stored("newsCounts");
        // Once the page activity is set up, the server's newsCounts entry for n2 must reach
        // exactly 1.
        TestEnv.waitFor(() -> Integer.valueOf(1).equals(opens.get("n2")));
    }

    @Test
    public void aFeedOpenedOfflineLoadsOnPullToRefreshAndAgainWithoutRepeats() throws Exception {
        AppUtils.setString(c, "newUserType", "Doctor");
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is off only while the activity is created, so the first load finds no
        // connection; it is back on before the pulls.
        shadowOf(cm).setActiveNetworkInfo(null);
        NewsFeedActivity a = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        ListView list = (ListView) a.findViewById(R.id.news_feed_listview);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout_newsfeed);
        // Two pulls must each end with refreshing stopped and exactly five rows, so the second
        // refresh must not append page 0 again.
        for (int pull = 0; pull < 2; pull++) {
            a.onRefresh();
            TestEnv.waitFor(() -> !swipe.isRefreshing());
            assertEquals(5, list.getAdapter().getCount());
        }
    }

    @Test
    public void aPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() throws Exception {
        AppUtils.setString(c, "newUserType", "Doctor");
        NewsFeedActivity a = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.news_feed_listview);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout_newsfeed);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 5);
        // the server is down while page 1 is asked for
        final AtomicInteger asked = new AtomicInteger();
        // Port 0 takes any free local port; every path answers 503 with no body (length -1) and
        // counts the request.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // The base URL now points at the failing server, so the request for page 1 fails.
        AppPreferences.setBaseUrl(c, "http://127.0.0.1:" + down.getAddress().getPort() + "/");
        list.setSelection(4);
        // Waits for exactly one request and for the refresh indicator to stop, so the failure has
        // been handled before the server goes away.
        TestEnv.waitFor(() -> asked.get() == 1 && !swipe.isRefreshing());
        down.stop(0);
        AppPreferences.setBaseUrl(c, TestEnv.server().baseUrl());
        // With the real server back, the same scroll must ask for page 1 again, giving n7 as the
        // sixth row.
        list.setSelection(4);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("n7", ((NewsItem) list.getAdapter().getItem(5)).id);
    }

    @Test
    public void blogListsThePostsAndAPostOpensWithItsContent() throws Exception {
        BlogActivity a = Robolectric.buildActivity(BlogActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.list);
        // The adapter may still be null before the posts arrive, so null is checked before the
        // count.
        TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.postTitleTv);
        assertEquals("Generic or brand?", title.getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedDisplay.class.getName(), post.getComponent().getClassName());
        // The post at position 1 must carry its id as the string "2".
        assertEquals("2", post.getStringExtra("id"));
        FeedDisplay d = Robolectric.buildActivity(FeedDisplay.class, post).setup().get();
        final TextView shown = (TextView) d.findViewById(R.id.feedTitleTv);
        // The title fills asynchronously; the post content must reach the WebView through
        // loadDataWithBaseURL.
        TestEnv.waitFor(() -> "Generic or brand?".equals(shown.getText().toString()));
        assertNotNull(shadowOf((WebView) d.findViewById(R.id.feedContentWv)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void inboxListsTheUsersNotificationsAndARowOpensWhatItsTypeNames() throws Exception {
        // Signed in as this user so the inbox asks the server for that user's three notifications.
        TestEnv.signIn(c, "9170000001");
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.notifications_list);
        TestEnv.waitFor(() -> list.getAdapter().getCount() == 3);
        TextView primary = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.primaryTextView);
        assertEquals("New version available", primary.getText().toString());

        // Row 0's type must open the store listing, an ACTION_VIEW on a market URI for the app's
        // package.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talbeno.pocketpill", store.getDataString());
    }

    @Test
    public void aPushMessageShowsItsNotificationOpeningTheBlog() throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("notificationType", "feed");
        message.addProperty("primaryText", "New post");
        message.addProperty("secondaryText", "Storing medicines safely");
        // The message JSON travels as a string extra named message; the service is created and
        // sent one start command with flags 0 and start id 1.
        Intent push = new Intent(c, MyFirebaseMessagingService.class).putExtra("message", message.toString());
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        final NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, and its title, text and the intent saved in its
        // PendingIntent are checked.
        TestEnv.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("New post", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Storing medicines safely", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(BlogActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void theTokenIsStoredAndTheDeviceRegisteredOnTheServer() throws Exception {
        TestEnv.signIn(c, "9170000002");
        // the process start (Robolectric installs providers on demand): the token is made and
        // reported to the app's INSTANCE_ID_EVENT service
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.talbeno.pocketpill.firebaseinitprovider");
        Intent event = shadowOf((Application) c).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", event.getAction());
        ResolveInfo service = c.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), service.serviceInfo.name);
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);

        // The token saved under fcm_token must be non-empty and equal the fcmToken the server
        // stored under "user:" plus the signed-in user id.
        final String token = AppUtils.getString(c, "fcm_token");
        assertFalse(token.isEmpty());
        final Map<String, JsonObject> devices = stored("devices");
        final String key = "user:" + AppPreferences.getUser(c).userId;
        TestEnv.waitFor(() -> devices.containsKey(key));
        assertEquals(token, devices.get(key).get("fcmToken").getAsString());
    }

    @Test
    public void newsletterShowsThePageAndSharesIt() {
        NewsLetterActivity a = Robolectric.buildActivity(NewsLetterActivity.class).setup().get();
        // Runs pending main-looper work so that the WebView's load has happened before its URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = (WebView) a.findViewById(R.id.wv_newsletter);
        assertEquals(c.getString(R.string.disease_html), shadowOf(page).getLastLoadedUrl());

        // The options menu is inflated into a RoboMenu and the share item is passed to the
        // activity's own callback.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(R.id.share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser must wrap an ACTION_SEND whose text starts with the newsletter sharing
        // phrase.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sharing this Newsletter"));
    }

    @Test
    public void welcomeCardsOpenAndClose() {
        WelcomeViewPagerActivity a = Robolectric.buildActivity(WelcomeViewPagerActivity.class).setup().get();
        // The pager must hold four welcome cards, and tapping close must finish the activity.
        assertEquals(4, ((ViewPager) a.findViewById(R.id.welcome_view_pager)).getAdapter().getCount());
        a.findViewById(R.id.closeImage).performClick();
        assertTrue(a.isFinishing());
    }
}
