/*
 * Keeps app settings and small records in one private SharedPreferences file: session tokens, two
 * JSON-serialised user objects, overridable server addresses, a text log, two pairs of bookmark
 * lists and per-company click counts. The log and each bookmark list are single strings whose
 * entries are joined by "<break>", while click counts are stored as one Gson-encoded JSON array.
 * Bookmark membership checks read static in-memory maps, not the preferences, so ini must run
 * first; it loads all four maps and creates the shared Gson that the by-object helpers use. Each
 * add or delete rewrites the stored string and then reloads the matching map, and the Sum methods
 * empty their map as they read it.
 */
package com.talbeno.pocketpill.drugdictionary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talbeno.pocketpill.drugdictionary.entities.Brands;
import com.talbeno.pocketpill.drugdictionary.entities.ClickCount;
import com.talbeno.pocketpill.drugdictionary.entities.GenericDrug;
import com.talbeno.pocketpill.drugdictionary.entities.NamedEntity;
import com.talbeno.pocketpill.drugdictionary.model.UserInfo;
import com.talbeno.pocketpill.drugdictionary.model.UserProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shared-preference storage for tokens, users, log entries, bookmarks and company click counts.
 */
public class AppPreferences {



    /**
     * Every getter and setter uses this one file in private mode, so all keys below share one
     * namespace.
     */
    private static final String PREFS_NAME = "MyAppSharedPrefs";

    /**
     * Key of the log string; entries inside it are separated by "<break>".
     */
    private static final String sp_Log = "sp_log1";

    /**
     * Many methods below write the literal key text instead of these constants; the literals hold
     * the same values, so renaming a key means changing both places.
     */
    private static final String sp_Token = "sp_Token";
    private static final String sp_BASE_URL = "sp_BASE_URL";
    private static final String sp_User = "sp_User";
    private static final String sp_NOde_User = "sp_Node_User";
    private static final String sp_NodeToken = "sp_Node_Token";
    private static final String sp_carecircle_Token = "sp_carecircle_Token";

    /**
     * These strings hold Gson JSON of trimmed Brands or GenericDrug copies, joined by "<break>".
     */
    private static final String sp_BRAND_BOOKMARK = "sp_brandBook";
    private static final String sp_GENERIC_BOOKMARK = "sp_genericBook";

    /**
     * Entries in the analysis lists also carry the server key, so their JSON differs from the
     * plain lists; they load into their own maps.
     */
    private static final String sp_BRAND_BOOKMARK_ANALYSIS = "sp_brandBook_analysis";
    private static final String sp_GENERIC_BOOKMARK_ANALYSIS = "sp_genericBook_analysis";
    /**
     * Holds a JSON array of ClickCount records, kept to one record per server key by
     * addClicksToCompany.
     */
    private static final String sp_COMPANY_CLICKS = "sp_company_clicks";

    /**
     * Assigned only in ini; the by-object bookmark helpers call it, so they need ini to have run
     * before them.
     */
    static Gson gson;
    /**
     * In-memory index of the brand bookmark string: each stored JSON entry is a key and every
     * value is "", so duplicates collapse and a check is one hash lookup.
     */
    private static Map<String, String> brandBookmarkList;
    private static Map<String, String> genericBookmarkList;

    /**
     * Same kind of index for the analysis lists, filled by brandStartAnalysis and
     * genericStartAnalysis.
     */
    private static Map<String, String> brandBookmarkListAnalysis;
    private static Map<String, String> genericBookmarkListAnalysis;
    private static Map<String, String> click_countsListAnalysis;

    /**
     * Returns null when the context is null or when the key is missing or holds the empty string
     * that clearNodeUser writes.
     */
    public static UserProfile getNodeUserDTO(Context context){
        UserProfile user = null;

        if (context!=null) {
            String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_Node_User", "");
            if (!json.isEmpty()) {
                user = (new Gson()).fromJson(json, UserProfile.class);
            }
        }
        return user;
    }
    /**
     * Same pattern for the main user under sp_User: a missing key or a stored empty string yields
     * null, not an empty object.
     */
    public static UserInfo getUser(Context context) {
        UserInfo user = null;
        if (context!=null) {
            String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_User", "");
            if (!json.isEmpty()) {
                user = (new Gson()).fromJson(json, UserInfo.class);
            }
        }
        return user;
    }
    /**
     * Serialises with a fresh Gson and saves with apply; apply updates the in-memory preferences
     * at once, so a getUser right after sees the new value.
     */
    public static void setUser(Context context, UserInfo user) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_User", (new Gson()).toJson(user)).apply();
    }
    public static void setNodeUser(Context context, UserProfile user) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_Node_User", (new Gson()).toJson(user)).apply();
    }

    /**
     * Writes an empty string instead of removing the key; getUser treats both the same.
     */
    public static void clearUser(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_User", "").apply();
    }

    public static void clearNodeUser(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_Node_User", "").apply();
    }


    /**
     * Stores the given text verbatim under sp_User; getUser later parses it with Gson, so it has
     * to be UserInfo JSON or empty.
     */
    public static void clearUser(Context context, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_User", value).apply();
    }

    /**
     * Gives callers the same file for keys this class has no accessor for.
     */
    public static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears only the main token and the main user, as two separate edits; the node token and node
     * user stay stored.
     */
    public static void logout(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_Token", "").apply();
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_User", "").apply();
    }

    /**
     * Returns a built-in default address when none has been saved.
     */
    public static String getBaseUrl(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_BASE_URL", "https://api.medref.example/");
    }
    /**
     * An empty string means no node token has been saved; getPocketPillToken follows the same rule
     * for its token.
     */
    public static String getNodeJsToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_Node_Token", "");
    }


    public static String getPocketPillToken(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_Token", "");
    }

    public static void setBaseUrl(Context context, String url) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_BASE_URL",url).apply();
    }

    /** The public-IP look-up's address; falls back to the built-in one when none has been saved. */
    public static String getIpLookupUrl(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_IP_LOOKUP_URL", "https://api.ipify.org/");
    }

    public static void setIpLookupUrl(Context context, String url) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_IP_LOOKUP_URL", url).apply();
    }

    /** The device registration's server; falls back to the built-in one when none has been saved. */
    public static String getDeviceApiUrl(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sp_DEVICE_API_URL", "https://api.drugapp.example/");
    }

    public static void setDeviceApiUrl(Context context, String url) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_DEVICE_API_URL", url).apply();
    }
    public static void setNodeJsToken(Context context, String token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_Node_Token",token).apply();
    }

    public static void setPocketPillToken(Context context, String token) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("sp_Token", token).apply();
    }

    /**
     * Appends an entry to the stored log.
     */
    public static void add(Context context, String in ) {
        // Reads the whole log and writes it back with the new entry after a "<break>"; the first
        // entry gets no separator. Example: stored "a", add "b" gives "a<break>b". Each call
        // rewrites the full string.
        String get = get(context);
        if(!get.equals("")){
            in = get+ "<break>" + in;
        }
        context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit().putString(sp_Log, in).apply();
    }

    /**
     * Returns the raw stored log.
     */
    private static String get(Context context) {
        String get = "";
        try {
            // Any failure while reading is swallowed and reported as an empty log.
            get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_Log, "");
        } catch (Exception e) {
        }
        return get;
    }

    /**
     * Return all log.
     */
    public static List<String> getAll(Context context) {
        String get = get(context);
        // An empty log splits into a single "" element, which the blank check drops, so an empty
        // list comes back. Entries of only whitespace are dropped too, and an entry that itself
        // contained "<break>" returns as several.
        String[] split = get.split("<break>");
        List<String> list = new ArrayList<>();
        for (String eachLog : split) {
            if(!eachLog.trim().equals("")){
                list.add(eachLog);
            }
        }

        return list;
    }
    //bookmark function decleration//

    public static void addBrandBookmark(Context context, String in) {
        // Appends even when the same entry is already stored, so the string can hold duplicates;
        // brandStart keeps one map key per distinct entry, and deleteBrandBookmark removes every
        // copy.
        String get = "";
        try {
            get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_BRAND_BOOKMARK, "");
            if (get == null) {
                get = "";
            }
        } catch (Exception e) {
        }
        if (get.equals("")) {
            get = get + in;
        } else {
            get = get + "<break>" + in;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_BRAND_BOOKMARK, get).apply();
        // Reloading here keeps checkBrandBookmark in step with what was just written.
        brandStart(context);
    }
    /**
     * Looks up the exact JSON text in the cached map; it returns false when the text differs in
     * any character, field order included, or when the map was never loaded, since that exception
     * is caught.
     */
    public static boolean checkBrandBookmark(String in) {
        boolean check = false;
        try {
            // The "" + in concatenation makes a null argument look up the text "null" instead of
            // throwing.
            String get = brandBookmarkList.get("" + in);
            if (get != null) {
                check = true;
            }
        } catch (Exception e) {
        }
        return check;
    }

    /**
     * Builds a copy with only id, generic id and name, so its JSON matches entries written by
     * addByBrand whatever other fields the brand carries.
     */
    public static boolean checkByBrand(Brands brand) {
        Brands copy = new Brands();
        copy.set_id(brand.get_id());
        copy.setGeneric_id(brand.getGeneric_id());
        copy.setName(brand.getName());

        String json = gson.toJson(copy);
        return checkBrandBookmark(json);
    }

    /**
     * Uses the same three-field copy as checkByBrand and deleteByBrand; keeping those fields
     * identical in all three is what lets the check and the delete find entries added here.
     */
    public static void addByBrand(Context context, Brands brand) {
        Brands copy = new Brands();
        copy.set_id(brand.get_id());
        copy.setGeneric_id(brand.getGeneric_id());
        copy.setName(brand.getName());

        String json = gson.toJson(copy);
        addBrandBookmark(context, json);

    }

    /**
     * Generic entries keep only id and name, the same fields checkByGeneric and deleteByGeneric
     * copy.
     */
    public static void addByGeneric(Context context, GenericDrug drug) {
        GenericDrug copy = new GenericDrug();
        copy.set_id(drug.get_id());
        copy.setName(drug.getName());

        String json = gson.toJson(copy);
        addGenericBookmark(context, json);

    }

    /**
     * Adds the server key to the copy, so these entries go into the separate analysis list with
     * JSON unlike the plain brand bookmarks.
     */
    public static void addByBrandDataAnalysis(Context context, Brands brand) {
        Brands copy = new Brands();
        copy.set_id(brand.get_id());
        copy.setGeneric_id(brand.getGeneric_id());
        copy.setName(brand.getName());
        copy.setServerKey(brand.getServerKey());

        String json = gson.toJson(copy);
        addBrandBookmarkAnalysis(context, json);

    }

    /**
     * Generic counterpart of addByBrandDataAnalysis: id, server key and name.
     */
    public static void addByGenericDataAnalysis(Context context, GenericDrug drug) {
        GenericDrug copy = new GenericDrug();
        copy.set_id(drug.get_id());
        copy.setServerKey(drug.getServerKey());
        copy.setName(drug.getName());

        String json = gson.toJson(copy);
        addGenericBookmarkAnalysis(context, json);

    }


    /**
     * Rebuilds the string without every element equal to the given text. Example:
     * "A<break>B<break>A" minus "A" becomes "B", and removing the only entry stores "". Nothing is
     * written when the stored string is already empty, and exceptions are swallowed.
     */
    public static void deleteBrandBookmark(Context context, String in) {
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_BRAND_BOOKMARK, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            if (!get.equals("")) {
                String[] split = get.split("<break>");
                List<String> myList = new ArrayList<>();
                for (String object : split) {
                    if (!object.equals("" + in)) {
                        myList.add(object);
                    }
                }
                String str = "";
                // The first element goes in without a separator and the rest are each prefixed by
                // one, so the result has no leading or trailing "<break>".
                if (myList.size() >= 1) {
                    str += myList.get(0);
                }
                for (int x = 1; x < myList.size(); x++) {
                    str += "<break>" + myList.get(x);
                }
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_BRAND_BOOKMARK, str).apply();
                brandStart(context);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Must build the same three-field copy as addByBrand, or its JSON will not equal the stored
     * entry and nothing is removed.
     */
    public static void deleteByBrand(Context context, Brands brand) {
        Brands copy = new Brands();
        copy.set_id(brand.get_id());
        copy.setGeneric_id(brand.getGeneric_id());
        copy.setName(brand.getName());

        String json = gson.toJson(copy);
        deleteBrandBookmark(context, json);
    }
    public static void deleteByGeneric(Context context, GenericDrug drug) {
        GenericDrug copy = new GenericDrug();
        copy.set_id(drug.get_id());
        copy.setName(drug.getName());

        String json = gson.toJson(copy);
        deleteGenericBookmark(context, json);
    }
    /**
     * Swaps in a fresh map each time and fills it from the stored string; empty pieces, such as
     * the single "" from an empty string, are skipped.
     */
    public static void brandStart(Context context) {
        brandBookmarkList = new HashMap<>();
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_BRAND_BOOKMARK, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            String[] split = get.split("<break>");
            for (String obj : split) {
                if (!obj.equals("")) {
                    brandBookmarkList.put(obj, "");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Generic counterpart of addBrandBookmark: appends without a duplicate check, then reloads
     * genericBookmarkList.
     */
    public static void addGenericBookmark(Context context, String in) {
        String get = "";
        try {
            get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_GENERIC_BOOKMARK, "");
            if (get == null) {
                get = "";
            }
        } catch (Exception e) {
        }
        if (get.equals("")) {
            get = get + in;
        } else {
            get = get + "<break>" + in;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_GENERIC_BOOKMARK, get).apply();
        genericStart(context);
    }
    /**
     * Same exact-text lookup as checkBrandBookmark, over the generic entries.
     */
    public static boolean checkGenericBookmark(String in) {
        boolean check = false;
        try {
            String get = genericBookmarkList.get("" + in);
            if (get != null) {
                check = true;
            }
        } catch (Exception e) {
        }
        return check;
    }

    public static boolean checkByGeneric(GenericDrug drug) {
        GenericDrug copy = new GenericDrug();
        copy.set_id(drug.get_id());
        copy.setName(drug.getName());

        String json = gson.toJson(copy);
        return checkGenericBookmark(json);
    }

    /**
     * Generic counterpart of deleteBrandBookmark: removes every equal entry, rejoins the rest and
     * reloads the generic map.
     */
    public static void deleteGenericBookmark(Context context, String in) {
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_GENERIC_BOOKMARK, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            if (!get.equals("")) {
                String[] split = get.split("<break>");
                List<String> myList = new ArrayList<>();
                for (String object : split) {
                    if (!object.equals("" + in)) {
                        myList.add(object);
                    }
                }
                String str = "";
                if (myList.size() >= 1) {
                    str += myList.get(0);
                }
                for (int x = 1; x < myList.size(); x++) {
                    str += "<break>" + myList.get(x);
                }
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_GENERIC_BOOKMARK, str).apply();
                genericStart(context);
            }
        } catch (Exception e) {

        }
    }



    /**
     * Parses each cached key back into a Brands, tags it "brands" and removes the entry through
     * the iterator, so the map is empty afterwards. HashMap order is unspecified, so the list does
     * not follow insertion order. A key that fails to parse ends the loop, and the entries read so
     * far are returned.
     */
    public static List<NamedEntity> brandSum() {
        List<NamedEntity> listSum = new ArrayList<NamedEntity>();
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Iterator it = brandBookmarkList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Brands brands = gson.fromJson(pair.getKey() + "", Brands.class);
                brands.setType("brands");
                listSum.add(brands);
                it.remove();
            }
        } catch (Exception e) {

        }
        return listSum;
    }

    /**
     * Mirror of brandStart for the generic bookmark string.
     */
    public static void genericStart(Context context) {
        genericBookmarkList = new HashMap<>();
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_GENERIC_BOOKMARK, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            String[] split = get.split("<break>");
            for (String objectGenric : split) {
                if (!objectGenric.equals("")) {
                    genericBookmarkList.put(objectGenric, "");
                }
            }
        } catch (Exception e) {

        }
    }



    /**
     * Generic mirror of brandSum: tags each entry "generic" and also empties genericBookmarkList.
     */
    public static List<NamedEntity> genericSum() {
        List<NamedEntity> genericsum = new ArrayList<NamedEntity>();
        try {
            Gson gson = new Gson();
            Iterator it = genericBookmarkList.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                GenericDrug generic = gson.fromJson(pair.getKey() + "", GenericDrug.class);
                generic.setType("generic");
                genericsum.add(generic);

                it.remove();
            }
        } catch (Exception e) {

        }
        return genericsum;
    }

    /**
     * Brands come first, then generics. Both Sum calls empty their maps, so the maps are reloaded
     * from preferences right after, which keeps later check calls working.
     */
    public static List<NamedEntity> getAllBookmark(Context context) {
        List<NamedEntity> mergedlist = brandSum();
        mergedlist.addAll(genericSum());
        brandStart(context);
        genericStart(context);
        return mergedlist;
    }

    /**
     * Call before any check or by-object helper: it loads the four maps and creates the shared
     * Gson. Loading the maps before gson is set works because the Start methods do not use it.
     */
    public static void ini(Context context) {
        brandStart(context);
        genericStart(context);
        brandStartAnalysis(context);
        genericStartAnalysis(context);
        gson = new Gson();
    }

    /**
     * Same append pattern as addBrandBookmark, for the brand analysis list.
     */
    public static void addBrandBookmarkAnalysis(Context context, String in) {
        String get = "";
        try {
            get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_BRAND_BOOKMARK_ANALYSIS, "");
            if (get == null) {
                get = "";
            }
        } catch (Exception e) {
        }
        if (get.equals("")) {
            get = get + in;
        } else {
            get = get + "<break>" + in;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_BRAND_BOOKMARK_ANALYSIS, get).apply();
        brandStartAnalysis(context);
    }

    /**
     * Generic analysis counterpart, reloading genericBookmarkListAnalysis after writing.
     */
    public static void addGenericBookmarkAnalysis(Context context, String in) {
        String get = "";
        try {
            get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_GENERIC_BOOKMARK_ANALYSIS, "");
            if (get == null) {
                get = "";
            }
        } catch (Exception e) {
        }
        if (get.equals("")) {
            get = get + in;
        } else {
            get = get + "<break>" + in;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_GENERIC_BOOKMARK_ANALYSIS, get).apply();
        genericStartAnalysis(context);
    }
    /**
     * Rebuilds the brand analysis map from its stored string, skipping empty pieces.
     */
    public static void brandStartAnalysis(Context context) {
        brandBookmarkListAnalysis = new HashMap<>();
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_BRAND_BOOKMARK_ANALYSIS, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            String[] split = get.split("<break>");
            for (String obj : split) {
                if (!obj.equals("")) {
                    brandBookmarkListAnalysis.put(obj, "");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Merges a click record into the stored array by server key, compared without case. Example:
     * stored [{X,3}] plus {x,2} gives [{X,5}], and the stored key keeps its case. An unseen key is
     * appended; with nothing stored, a one-element array is written.
     */
    public static void addClicksToCompany(Context context, ClickCount clicks) {
        List<ClickCount> previous_list = new ArrayList<>();
        // A null default marks an unset key; both null and an empty string take the else branch
        // below.
        String currentString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_COMPANY_CLICKS, null);

        if (currentString != null) {
            Log.e("currentString", currentString);
        }

        if (currentString != null && !currentString.isEmpty()) {

            Type type = new TypeToken<List<ClickCount>>() {
            }.getType();

            // updateCompanyClicks changes the parsed ClickCount objects in place, so serialising
            // previous_list afterwards saves the new totals.
            previous_list = new Gson().fromJson(currentString, type);
            if (checkforCompany(clicks, previous_list)) {
                updateCompanyClicks(clicks, previous_list);
            } else {
                previous_list.add(clicks);
            }
            for (int i = 0; i < previous_list.size(); i++) {
                Log.e("clicksCompany", previous_list.get(i).getServerKey() + "   " + previous_list.get(i).getClicks());
            }
            String json = new Gson().toJson(previous_list);
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_COMPANY_CLICKS, json).apply();

        } else {
            previous_list.add(clicks);
            String json = new Gson().toJson(previous_list);
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(sp_COMPANY_CLICKS, json).apply();
            // Reads back the value just applied; apply updates the in-memory copy at once, so this
            // sees the new JSON.
            String prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_COMPANY_CLICKS, null);
            Log.e("new preference", prefs);
        }
    }
    /**
     * Returns an empty list when nothing or an empty string is stored; otherwise a list parsed
     * fresh from the JSON on each call.
     */
    public static List<ClickCount> getAllClicks(Context context) {
        List<ClickCount> previous_list = new ArrayList<>();
        String currentString = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_COMPANY_CLICKS, null);
        if (currentString != null && !currentString.isEmpty()) {
            Type type = new TypeToken<List<ClickCount>>() {
            }.getType();
            previous_list = new Gson().fromJson(currentString, type);
        }
        return previous_list;
    }
    /**
     * Returns true at the first stored record whose server key equals the given one ignoring case.
     */
    private static boolean checkforCompany(ClickCount clickCount, List<ClickCount> list) {
        boolean check = false;
        String key_to_check = clickCount.getServerKey();
        for (ClickCount pClick : list) {
            if (pClick.getServerKey().equalsIgnoreCase(key_to_check)) {
                check = true;
                return true;
            }
        }
        return check;
    }

    /**
     * Adds the incoming count to every record with a matching key; since addClicksToCompany keeps
     * one record per key, this is a single update.
     */
    private static void updateCompanyClicks(ClickCount clicks, List<ClickCount> list) {
        int new_clicks = clicks.getClicks();
        String keyCompare = clicks.getServerKey();
        for (ClickCount click : list) {
            int toupdate = click.getClicks();
            if (click.getServerKey().equalsIgnoreCase(keyCompare)) {
                toupdate += new_clicks;
                click.setClicks(toupdate);
            }
        }
    }


    /**
     * Same as brandSum over the analysis map, which it also empties.
     */
    public static List<NamedEntity> brandSumAnalysis() {
        List<NamedEntity> listSum = new ArrayList<NamedEntity>();
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Iterator it = brandBookmarkListAnalysis.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Brands brands = gson.fromJson(pair.getKey() + "", Brands.class);
                brands.setType("brands");
                listSum.add(brands);
                it.remove();
            }
        } catch (Exception e) {

        }
        return listSum;
    }

    /**
     * Mirror of brandStartAnalysis for the generic analysis string.
     */
    public static void genericStartAnalysis(Context context) {
        genericBookmarkListAnalysis = new HashMap<>();
        try {
            String get = "";
            try {
                get = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(sp_GENERIC_BOOKMARK_ANALYSIS, "");
                if (get == null) {
                    get = "";
                }
            } catch (Exception e) {
            }
            String[] split = get.split("<break>");
            for (String objectGenric : split) {
                if (!objectGenric.equals("")) {
                    genericBookmarkListAnalysis.put(objectGenric, "");
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Same drain-then-reload order as getAllBookmark, over the two analysis maps.
     */
    public static List<NamedEntity> getAllBookmarkAnalysis(Context context) {
        List<NamedEntity> mergedlist = brandSumAnalysis();
        mergedlist.addAll(genericSumAnalysis());
        brandStartAnalysis(context);
        genericStartAnalysis(context);
        return mergedlist;
    }

    /**
     * Generic analysis counterpart of genericSum, emptying genericBookmarkListAnalysis as it
     * reads.
     */
    public static List<NamedEntity> genericSumAnalysis() {
        List<NamedEntity> genericsum = new ArrayList<NamedEntity>();
        try {
            Gson gson = new Gson();
            Iterator it = genericBookmarkListAnalysis.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                GenericDrug generic = gson.fromJson(pair.getKey() + "", GenericDrug.class);
                generic.setType("generic");
                genericsum.add(generic);

                it.remove();
            }
        } catch (Exception e) {

        }
        return genericsum;
    }
}
