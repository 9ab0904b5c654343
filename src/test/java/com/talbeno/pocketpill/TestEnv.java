package com.talbeno.pocketpill;

import android.content.Context;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.LoginResponse;
import com.talbeno.pocketpill.drugdictionary.model.SocialProfile;
import com.talbeno.pocketpill.drugdictionary.services.ProfileService;
import com.talbeno.pocketpill.drugdictionary.util.AppPreferences;
import com.talbeno.pocketpill.drugdictionary.util.ServiceFactory;
import com.talbeno.pocketpill.drugdictionary.util.SharedPrefs;
import com.talbeno.pocketpill.pillreminder.db.DoseEventDao;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests: the stand-in server, the base-URL setting, the databases folder, waiting on async work. */
public final class TestEnv {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) server = StubServer.start();
        return server;
    }

    /**
     * Points the app at the stand-in server and makes R.string.database_src_floder (the device path of the
     * app's databases folder) lead to the folder that Robolectric gives the app for this test.
     */
    public static Context setUp() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // database helpers are static: drop those of an earlier test, whose files are gone
        OpenHelperManager.setHelper(null);
        OrmliteHelper.getHelper(c).close();
        Field dao = DoseEventDao.class.getDeclaredField("sHelper");
        dao.setAccessible(true);
        dao.set(null, null);
        AppPreferences.setBaseUrl(c, server().baseUrl());
        AppPreferences.setIpLookupUrl(c, server().baseUrl());
        AppPreferences.setDeviceApiUrl(c, server().baseUrl());
        File dbDir = c.getDatabasePath("x").getParentFile();
        dbDir.mkdirs();
        Path link = Paths.get(c.getString(R.string.database_src_floder));
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, dbDir.toPath());
        return c;
    }

    /** Signs a user in on the stand-in server and stores it as the sign-in screens do. */
    public static void signIn(Context c, String mobile) {
        SocialProfile p = new SocialProfile();
        p.mob = mobile;
        p.accessToken = "test";
        ApiResponse<LoginResponse> r = ServiceFactory.createService(ProfileService.class, "")
                .getProfileDetailsForAvailableUser(p).toBlocking().first();
        AppPreferences.setPocketPillToken(c, r.data.token);
        AppPreferences.setUser(c, r.data.userDTO);
        SharedPrefs.setBoolean(c, "user_login_status", true);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
