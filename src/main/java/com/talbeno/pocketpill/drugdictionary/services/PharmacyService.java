/*
 * Groups the ePharmacy catalogue, order, address, city and pin-code lookups. Catalogue listings
 * come back as untyped Object lists. Order submission returns a PrescriptionOrder wrapped in the
 * epharmacy model's own ApiResponse, not in the drugdictionary one imported above.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.epharmacy.model.CityInfo;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;
import com.talbeno.pocketpill.epharmacy.model.UserAddress;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

import java.util.List;

/**
 * Interface for the ePharmacy endpoints. Every call returns an Observable wrapping the response, so
 * nothing runs until a caller uses it.
 */
public interface PharmacyService {
    @GET("api/1.0/ePharmacy/bannerImages")
    Observable<ApiResponse<List<Object>>> getBanners();
    @GET("api/1.0/ePharmacy/services/list")
    Observable<ApiResponse<List<Object>>> getServices();
    /**
     * getSellers and getSeller differ only in whether a service id is placed in the path; Retrofit
     * URL-encodes that value into the segment.
     */
    @GET("api/1.0/ePharmacy/sellers/{serviceId}")
    Observable<ApiResponse<List<Object>>> getSellers(@Path("serviceId") String serviceId);
    @GET("api/1.0/ePharmacy/sellers")
    Observable<ApiResponse<List<Object>>> getSeller();
    /**
     * This call and getOrderDTO use the fully qualified epharmacy ApiResponse, so callers must
     * read their results through that class rather than the imported one.
     */
    @PUT("api/1.0/ePharmacy/order")
    Observable<com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>> uploadRecords(@Body PrescriptionOrder order);
    @GET("api/1.0/ePharmacy/order")
    Observable<ApiResponse<List<PrescriptionOrder>>> getOrderDetails();
    @POST("api/1.0/ePharmacy/order/formSubmit/{sellerId}")
    Observable<com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>> getOrderDTO(@Path("sellerId") String sellerId,@Body PrescriptionOrder order);
    /**
     * The reason goes in the query string, not in a body, and Retrofit leaves the parameter out
     * entirely when reason is null.
     */
    @PUT("api/1.0/ePharmacy/order/cancel/{orderId}")
    Observable<ApiResponse> cancelOrder(@Path("orderId") String orderId,@Query("reason") String reason);
    /**
     * The address and city calls use api/ paths without the versioned ePharmacy prefix, so they
     * resolve directly under the base URL.
     */
    @POST("api/userAddress")
    Observable<ApiResponse> uploadAddress(@Body UserAddress userAddress);
    @GET("api/userAddress/{userId}")
    Observable<ApiResponse<List<UserAddress>>> getAddressList(@Path("userId") String userId);
    @GET("api/city")
    Observable<ApiResponse<List<CityInfo>>> getCityList();
    @GET("api/1.0/ePharmcy/services/status")
    Observable<ApiResponse<Object>> showPhrmacy();
    @GET("api/1.0/ePharmacy/serviceArea/pinCode/{pincode}")
    Observable<ApiResponse<Object>> checkPIncode(@Path("pincode") String pincode);

}
