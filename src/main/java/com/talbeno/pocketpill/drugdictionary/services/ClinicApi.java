/*
 * Declares the Retrofit endpoints for the clinic side of the app: setting the user type, patient
 * appointments and their time slots, consultant lists, doctor invitations, profile details, paged
 * lists of councils and specialties, and patient documents per appointment. Each method only
 * describes a request, and with the RxJava call adapter the HTTP call is made when the returned
 * Observable is subscribed. Most replies arrive wrapped in ApiResponse. Paths that begin with a
 * slash resolve from the host root and ignore any path part of the base URL, while the others are
 * appended to it.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.Appointment;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentList;
import com.talbeno.pocketpill.drugdictionary.model.AppointmentStatus;
import com.talbeno.pocketpill.drugdictionary.model.ApiResponse;
import com.talbeno.pocketpill.drugdictionary.model.CreatedEntity;
import com.talbeno.pocketpill.drugdictionary.model.DoctorProfile;
import com.talbeno.pocketpill.drugdictionary.model.DrugItem;
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;
import com.talbeno.pocketpill.drugdictionary.model.MessageResponse;
import com.talbeno.pocketpill.drugdictionary.model.PatientContact;
import com.talbeno.pocketpill.drugdictionary.model.ProfileSummary;
import com.talbeno.pocketpill.drugdictionary.model.StringResponse;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;
import com.talbeno.pocketpill.drugdictionary.model.UserTypeInfo;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

import java.util.List;

public interface ClinicApi {

    /**
     * Shares its endpoint with registerUserTyptDoctor; the two differ only in the body serialized,
     * UserTypeInfo here and DoctorProfile there.
     */
    @POST("api/1.0/pocketPill/user/userType")
    Observable<StringResponse> updateUserType(@Body UserTypeInfo userTypeInfo);

    @GET("api/1.0/pocketPill/patient/{patientId}/appointments")
    Observable<ApiResponse<AppointmentList>> getAppointmentList(@Path("patientId") long patientId);

    @GET("api/1.0/pocketPill/patient/consultant/{patientId}")
    Observable<ApiResponse<List<UserDetails>>> getDoctorList(@Path("patientId") long patientId);

    @POST("api/1.0/pocketPill/appointments")
    Observable<ApiResponse<Appointment>> createAppointment(@Body Appointment appointment);

    /**
     * The appointment id goes in the path and the edited appointment in the body, with the same
     * response type as createAppointment.
     */
    @PUT("api/1.0/pocketPill/appointments/{appointmentId}")
    Observable<ApiResponse<Appointment>> updateAppointment(@Path("appointmentId") long appointmentId, @Body Appointment appointment);

    /**
     * Posts the whole contact list in one request, and the reply is a list of the same contact
     * type.
     */
    @POST("api/1.0/pocketPill/inviteDoctor")
    Observable<ApiResponse<List<PatientContact>>> addMultipleDoctorToClinic(@Body List<PatientContact> patientContacts);

    @GET("/api/1.0/pocketpill/user/userProfile/loggedInUser")
    Observable<ApiResponse<ProfileSummary>> getUserProfileDTO();

    /**
     * Here profileId is a String path value, unlike the long ids elsewhere, and the reply is a
     * plain MessageResponse instead of an ApiResponse.
     */
    @PUT("/api/1.0/pocketpill/user/userProfile/{profileId}")
    Observable<MessageResponse> registerMcDetails(@Path("profileId") String profileId, @Body ProfileSummary profileSummary);

    /**
     * Both long values are written into the path as decimal text, so branch 42 and date 5 request
     * appointments/42/timeslots/5.
     */
    @GET("/api/1.0/pocketPill/appointments/{branchLoginId}/timeslots/{date}")
    Observable<ApiResponse<List<AppointmentStatus>>> getAppointmentTimeSlots(@Path("branchLoginId") long branchLoginId, @Path("date") long date);

    /**
     * Paged lookup whose query values follow the parameter order, so page 2 with 20 records
     * requests medicalcouncils?pageNum=2&numOfRec=20.
     */
    @GET("/api/carecircle/medicalcouncils")
    Observable<ApiResponse<List<DrugItem>>> getMedicalCouncils(@Query(value = "pageNum") int pageNum, @Query(value = "numOfRec") int numberOfRecords);

    @POST("api/1.0/pocketPill/user/userType")
    Observable<StringResponse> registerUserTyptDoctor(@Body DoctorProfile doctorProfile);

    @GET("/api/carecircle/specialties")
    Observable<ApiResponse<List<CreatedEntity>>> getSpecialityDetails(@Query(value = "pageNum") int pageNum, @Query(value = "numOfRec") int numberOfRecords);

    /**
     * Both ids are path segments, so documents are fetched for one patient and appointment pair at
     * a time.
     */
    @GET("api/1.0/pocketPill/patients/{patientID}/documents/appointment/{appointmentID}")
    Observable<ApiResponse<List<MedicalFileRecord>>> getPatientDocuments(@Path("patientID") long patientID, @Path("appointmentID") long appointmentID);
}
