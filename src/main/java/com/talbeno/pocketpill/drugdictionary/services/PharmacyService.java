package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.epharmacy.model.CityInfo;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionOrder;
import com.talbeno.pocketpill.epharmacy.model.UserAddress;

import d.c.a_2;
import d.c.f;
import d.c.n;
import d.c.o;
import d.c.r;
import d.c.s;
import rx.b_2;

import java.util.List;

/**
 * Interface for the ePharmacy endpoints. Every call returns a b_2 wrapping the response, so
 * nothing runs until a caller uses it.
 */
public interface PharmacyService {
    @f(a = "api/1.0/ePharmacy/bannerImages")
    b_2<ApiResponse<List<Object>>> getBanners();
    @f(a = "api/1.0/ePharmacy/services/list")
    b_2<ApiResponse<List<Object>>> getServices();
    @f(a = "api/1.0/ePharmacy/sellers/{serviceId}")
    b_2<ApiResponse<List<Object>>> getSellers(@r(a = "serviceId") String serviceId);
    @f(a = "api/1.0/ePharmacy/sellers")
    b_2<ApiResponse<List<Object>>> getSeller();
    /**
     * Uses the ApiResponse from the epharmacy model package, not the drugdictionary one imported
     * above.
     */
    @o(a = "api/1.0/ePharmacy/order")
    b_2<com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>> uploadRecords(@a_2 PrescriptionOrder order);
    @f(a = "api/1.0/ePharmacy/order")
    b_2<ApiResponse<List<PrescriptionOrder>>> getOrderDetails();
    /**
     * The seller id goes into the path and the order goes in the body. The reply is the epharmacy
     * ApiResponse.
     */
    @n(a = "api/1.0/ePharmacy/order/formSubmit/{sellerId}")
    b_2<com.talbeno.pocketpill.epharmacy.model.ApiResponse<PrescriptionOrder>> getOrderDTO(@r(a = "sellerId") String sellerId,@a_2 PrescriptionOrder order);
    /**
     * The order id goes into the path and the reason is passed as a separate "reason" parameter.
     */
    @o(a = "api/1.0/ePharmacy/order/cancel/{orderId}")
    b_2<ApiResponse> cancelOrder(@r(a = "orderId") String orderId,@s(a = "reason") String reason);
    @n(a = "api/userAddress")
    b_2<ApiResponse> uploadAddress(@a_2 UserAddress userAddress);
    @f(a = "api/userAddress/{userId}")
    b_2<ApiResponse<List<UserAddress>>> getAddressList(@r(a = "userId") String userId);
    @f(a = "api/city")
    b_2<ApiResponse<List<CityInfo>>> getCityList();
    /**
     * The path reads "ePharmcy", not "ePharmacy". It must match the server route exactly as
     * written.
     */
    @f(a = "api/1.0/ePharmcy/services/status")
    b_2<ApiResponse<Object>> showPhrmacy();
    @f(a = "api/1.0/ePharmacy/serviceArea/pinCode/{pincode}")
    b_2<ApiResponse<Object>> checkPIncode(@r(a = "pincode") String pincode);

}
