package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import apimodel.ErrorBody;
import model.Account;
import model.Appointment;
import model.Availability;
import model.LoginResponse;
import model.Mikvah;
import model.PaymentCard;
import model.TimeOptions;
import response.ApiMessage;
import response.CheckInResponse;
import response.MessageResponse;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import v.RegisterResponse;

/**
 * The server's REST calls. Requests send form fields (a null field is left out), answers are JSON.
 * Every call but login, register, forgotPassword and searchMikvahs needs the token, which
 * ApiClient adds.
 */
public interface ApiService {

	@FormUrlEncoded
	@POST("login")
	Call<LoginResponse> login(@Field("email") String email, @Field("password") String password,
			@Field("uniqueId") String uniqueId, @Field("device") String device, @Field("model") String model,
			@Field("os") String os);

	@FormUrlEncoded
	@POST("register")
	Call<LoginResponse> register(@Field("name") String name, @Field("surname") String surname,
			@Field("email") String email, @Field("phone") String phone, @Field("password") String password,
			@Field("confirmPassword") String confirmPassword, @Field("newsletter") int newsletter,
			@Field("terms") int terms, @Field("uniqueId") String uniqueId, @Field("device") String device,
			@Field("model") String model, @Field("os") String os);

	@FormUrlEncoded
	@POST("password/forgot")
	Call<ErrorBody> forgotPassword(@Field("email") String email);

	@GET("account")
	Call<Account> getAccount();

	@FormUrlEncoded
	@POST("account")
	Call<Account> updateAccount(@Field("name") String name, @Field("email") String email,
			@Field("phone") String phone, @Field("address") String address);

	@FormUrlEncoded
	@POST("account/password")
	Call<CheckInResponse> changePassword(@Field("oldPassword") String oldPassword,
			@Field("newPassword") String newPassword);

	/**
	 * setting 0 is "show appointments"; privacy is 1 (on) or 0.
	 */
	@FormUrlEncoded
	@POST("account/privacy")
	Call<CheckInResponse> updatePrivacy(@Field("setting") int setting, @Field("privacy") int privacy);

	@GET("account/phone/options")
	Call<MessageResponse> getPhoneOptions();

	/**
	 * option is "sms" or "call".
	 */
	@FormUrlEncoded
	@POST("account/phone/code")
	Call<MessageResponse> sendVerificationCode(@Field("option") String option);

	@FormUrlEncoded
	@POST("account/phone/verify")
	Call<JsonElement> submitCode(@Field("code") String code);

	@FormUrlEncoded
	@POST("devices")
	Call<RegisterResponse> registerDevice(@Field("token") String token, @Field("uniqueId") String uniqueId,
			@Field("model") String model, @Field("manufacturer") String manufacturer, @Field("os") String os);

	@GET("cards")
	Call<ArrayList<PaymentCard>> getPaymentCards();

	@FormUrlEncoded
	@POST("cards")
	Call<PaymentCard> addCard(@Field("number") String number, @Field("expirationMonth") String expirationMonth,
			@Field("expirationYear") String expirationYear, @Field("cvv") String cvv);

	@DELETE("cards/{id}")
	Call<MessageResponse> deleteCard(@Path("id") String id);

	/**
	 * type is "geolocation" and location "latitude,longitude"; pages count from 1, nearest first.
	 */
	@GET("mikvahs")
	Call<ArrayList<Mikvah>> searchMikvahs(@Query("type") String type, @Query("location") String location,
			@Query("perPage") int perPage, @Query("page") int page);

	@GET("mikvahs/{id}/availability")
	Call<Availability> availability(@Path("id") int mikvahId);

	/**
	 * date is "yyyy-MM-dd".
	 */
	@GET("mikvahs/{id}/times")
	Call<TimeOptions> timeOptions(@Path("id") int mikvahId, @Query("date") String date,
			@Query("serviceId") Integer serviceId);

	@GET("appointments")
	Call<ArrayList<Appointment>> getAppointments();

	/**
	 * products maps product ids to quantities, e.g. {"12": 2}; payInPerson is "1" or null.
	 */
	@FormUrlEncoded
	@POST("appointments")
	Call<Appointment> createAppointment(@Field("timeSlotId") String timeSlotId, @Field("mikvahId") int mikvahId,
			@Field("serviceId") Integer serviceId, @Field("donation") String donation, @Field("comment") String comment,
			@Field("payInPerson") String payInPerson, @Field("paymentCardId") String paymentCardId,
			@Field("products") JsonObject products);

	/**
	 * Moves the user's upcoming appointment with this id at the mikvah to another slot.
	 */
	@FormUrlEncoded
	@POST("appointments/update")
	Call<Appointment> updateAppointment(@Field("appointmentId") Integer appointmentId, @Field("timeSlotId") String timeSlotId, @Field("mikvahId") int mikvahId,
			@Field("serviceId") Integer serviceId, @Field("paymentCardId") String paymentCardId);

	@POST("appointments/{id}/cancel")
	Call<ApiMessage> cancelAppointment(@Path("id") Integer appointmentId);

	@POST("appointments/{id}/remove")
	Call<ApiMessage> removeAppointment(@Path("id") Integer appointmentId);

	/**
	 * Check-in by the user; latitude and longitude are null when no location is known.
	 */
	@FormUrlEncoded
	@POST("appointments/{id}/check-in")
	Call<Appointment> checkIn(@Path("id") Integer appointmentId, @Field("latitude") Double latitude,
			@Field("longitude") Double longitude);

	/**
	 * Check-in made by the app on its own (automatic true), e.g. on entering the geofence.
	 */
	@FormUrlEncoded
	@POST("appointments/{id}/check-in")
	Call<CheckInResponse> checkIn(@Path("id") Integer appointmentId, @Field("latitude") Double latitude,
			@Field("longitude") Double longitude, @Field("automatic") Boolean automatic);
}
