/*
 * Retrofit endpoints for the drug dictionary's user data and analytics: bookmarks read and written
 * on one path, trending searches, search history, company view counts, IP and device detail
 * uploads, a paged news feed by profession with its click counts, and a prescription savings
 * calculation. Each method returns an RxJava Observable whose request runs when it is subscribed.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.BrandSavingsEntry;
import com.talbeno.pocketpill.drugdictionary.model.BrandSavingsRequest;
import com.talbeno.pocketpill.drugdictionary.model.ClientInfo;
import com.talbeno.pocketpill.drugdictionary.model.DeviceInfo;
import com.talbeno.pocketpill.drugdictionary.model.DrugInfo;
import com.talbeno.pocketpill.drugdictionary.model.DrugRecord;
import com.talbeno.pocketpill.drugdictionary.model.DrugViewStats;
import com.talbeno.pocketpill.drugdictionary.model.NewsCount;
import com.talbeno.pocketpill.drugdictionary.model.NewsItem;
import com.talbeno.pocketpill.drugdictionary.model.StatusResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

import java.util.List;

public interface PocketPillApi {

    @GET("api/1.0/pocketPill/bookmarks")
    Observable<ApiResponse<List<DrugInfo>>> getBookmarks();

    @GET("api/1.0/pocketPill/trendingSearch")
    Observable<ApiResponse<List<Object>>> getTrendingSearchResults();

    /**
     * Shares the bookmarks path with getBookmarks; this POST sends the whole list as its body.
     */
    @POST("api/1.0/pocketPill/bookmarks")
    Observable<StatusResponse> uploadBookmarks(@Body List<DrugInfo> bookMarks);

    @POST("api/drugHistory")
    Observable<StatusResponse> uploadHistory(@Body List<DrugRecord> drugRecords);

    @POST("api/1.0/pocketpill/analytics/company/companyviews")
    Observable<StatusResponse> uploadClickCount(@Body List<DrugViewStats> drugViewStats);

    @POST("api/ipaddress")
    Observable<StatusResponse> uploadIpAddress(@Body ClientInfo clientInfo);

    @POST("api/deviceDetails")
    Observable<StatusResponse> uploadDeviceDetails(@Body DeviceInfo deviceInfo);

    /**
     * userType fills the path, and page and limit go in the query, so page 1 with limit 10 for
     * type doctor requests newsByProfession/doctor?page=1&limit=10.
     */
    @GET("api/newsByProfession/{userType}")
    Observable<ApiResponse<List<NewsItem>>> getNewsFeed(@Path(value = "userType") String userType, @Query(value="page") int page, @Query(value="limit") int limit);

    /**
     * Typed with a raw ApiResponse, so the reply's data has no declared type.
     */
    @POST("api/newsAnalyticsCount")
    Observable<ApiResponse> uploadNewsFeedClick(@Body NewsCount newsCount);

    /**
     * A POST that returns data: the prescription sent in the body comes back as a list of brand
     * savings entries.
     */
    @POST("api/prescriptionCalculate")
    Observable<ApiResponse<List<BrandSavingsEntry>>> getSavingsMedicineForPrecription(@Body BrandSavingsRequest brandSavingsRequest);

}
