/*
 * Declares the Retrofit service for one PHP server, where every route is picked by the "r" query
 * parameter of index.php rather than by the URL path. Methods use one of three request styles:
 * form-encoded fields for logins, lookups and searches, multipart parts for file uploads, and a
 * converter-serialized body for save operations. A few lookups take no arguments. Each response is
 * turned into the declared model type by whatever converter the Retrofit instance is built with.
 */
package com.ixsalin.digitalog

import com.ixsalin.digitalog.models.AssetExpense
import com.ixsalin.digitalog.models.CategoryModel
import com.ixsalin.digitalog.models.CheckListModel
import com.ixsalin.digitalog.models.DailyCheckList
import com.ixsalin.digitalog.models.EmployeeModel
import com.ixsalin.digitalog.models.Expense
import com.ixsalin.digitalog.models.SaveServiceRequest
import com.ixsalin.digitalog.models.ServiceRequestDetailsModel
import com.ixsalin.digitalog.models.ServiceRequestModel
import com.ixsalin.digitalog.models.SubCategoryModel
import com.ixsalin.digitalog.models.Vehicle
import com.ixsalin.digitalog.models.VehicleLog
import com.ixsalin.digitalog.models.VehicleLogResponse
import com.ixsalin.digitalog.models.VehicleResponse
import com.ixsalin.digitalog.utl.DeliveryLocation
import com.ixsalin.digitalog.utl.VehicleLastLocationModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Each method returns an unstarted Call that runs only on execute() or enqueue(), and a Call can
 * run once. Paths are relative, so the Retrofit base URL must end in "/". The route strings,
 * including their spelling and letter case, are sent exactly as written.
 */
interface EndPoints {
    /**
     * Both credentials go as form fields in the request body, not in the query string.
     */
    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/login")
    fun login(@Field("username") username:String, @Field("password") password:String):Call<LoginResponse>

    /**
     * Takes no parameters, so the request sends no form fields and only the route selects the
     * data.
     */
    @POST("index.php?r=Apiv1user/ImsDocumentType")
    fun LoadImsType():Call<List<ImsType>>

    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/ImsItem")
    fun LoadImsItem(@Field("id") id:String):Call<List<ImsItem>>

    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/employee")
    fun LoadEmployee(@Field("code") code:String):Call<Employee>


    /**
     * The Kotlin parameter is called id, but the server receives it under the field name
     * vehicle_num.
     */
    @FormUrlEncoded
    @POST("index.php?r=apiequipment/loadVehicleByNumber")
    fun loadVehicleByNumber(@Field("vehicle_num")id:String):Call<VehicleResponse>
    /**
     * The caller builds the MultipartBody.Part, so the form-data name, file name and media type
     * all come from that part.
     */
    @Multipart
    @POST("index.php?r=apivehicle/imageupload")
    fun imageUpload(@Part file: MultipartBody.Part):Call<Status>

    /**
     * The Kotlin parameter name and the field name match here, so term is sent as written.
     */
    @FormUrlEncoded
    @POST("index.php?r=apivehicle/LogList")
    fun loadVehiclelog(@Field("term") term:String):Call<List<VehicleLog>>

    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/PackingFromBrand")
    fun LoadPackingFromBrand(@Field("id") id:String):Call<List<PackingItem>>


    @POST("index.php?r=Apiv1user/PackingBrand")
    fun LoadPackingBrand():Call<List<PackingBrand>>

    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/SaveEmployeeMedia")
    fun SaveEmployeeMedia(
        @Field("packing_id") packing_id: String,
        @Field("emp_id") emp_id: String,
        @Field("type") type: String):Call<Status>
    /**
     * All five parameters are non-null Strings, so every field is always sent, even when it holds
     * an empty string. The category parameter goes out as category_id.
     */
    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/assetsearch")
    fun listAsset(@Field("term")term:String, @Field("country_id") country_id:String,@Field("location_id")location_id:String,@Field("category_id")category:String,@Field("sub_category") sub_category: String):Call<List<Vehicle>>

    /**
     * Uses the same term, country and location fields as the asset search, but without the
     * category filters.
     */
    @FormUrlEncoded
    @POST("index.php?r=Apiv1user/employeesearch")
    fun listEmployee(@Field("term")term:String, @Field("country_id") country_id:String,@Field("location_id") location_id: String):Call<List<EmployeeModel>>

    @FormUrlEncoded
    @POST("index.php?r=apivehicle/LastAnswer")
    fun loadLastAnswer(@Field("id") id:String):Call<DailyCheckList>

    @POST("index.php?r=apivehicle/saveVehicleLog")
    fun saveVehicleLog(@Body model:VehicleLog):Call<Status>


    @POST("index.php?r=apivehicle/saveExpense")
    fun saveExpense(@Body model:Expense):Call<Status>


    @POST("index.php?r=apivehicle/SaveAnswer")
    fun saveChecklist( @Body model: DailyCheckList):Call<Status>
    @FormUrlEncoded
    @POST("index.php?r=apivehicle/checklist")
    fun loadChecklist(@Field("id") id:String):Call<List<CheckListModel>>

    /**
     * Works like imageUpload, but it posts to the service-request route instead of the vehicle
     * route.
     */
    @Multipart
    @POST("index.php?r=apiservicerequest/Fileupload")
    fun fileUpload(@Part file: MultipartBody.Part):Call<Status>

    /**
     * The SaveServiceRequest object is serialized as the body, and the reply is read as a Status.
     */
    @POST("index.php?r=apiservicerequest/save")
    fun saveServiceRequest(@Body model:SaveServiceRequest):Call<Status>

    @POST("index.php?r=Apivehicle/DeliveryLocationmaster")
    fun loadDeliveryLocationmaster():Call<List<DeliveryLocation>>

    @POST("index.php?r=Apivehicle/locationmaster")
    fun loadVehicleLocation():Call<List<VehicleLastLocationModel>>
    /**
     * The Kotlin parameter vehicleId is sent under the field name id.
     */
    @FormUrlEncoded
    @POST("index.php?r=apivehicle/loadVehicleCurrentStatus")
    fun loadVehicleCurrentStatus(@Field("id") vehicleId:String):Call<VehicleLogResponse>
    /**
     * Takes no parameters, so it returns the full category list.
     */
    @POST("index.php?r=apimaster/catgory")
    fun loadCategory():Call<List<CategoryModel>>

    /**
     * The id sent here selects which subcategories the server returns.
     */
    @FormUrlEncoded
    @POST("index.php?r=apimaster/subcatgory")
    fun loadSubCategory(@Field("id") id: String):Call<List<SubCategoryModel>>

    @FormUrlEncoded
    @POST("index.php?r=Apivehicle/TodayExpense")
    fun loadTodayExpense( @Field("id") id: String):Call<List<AssetExpense>>

    /**
     * The three filters are sent as separate form fields, and each one is always included.
     */
    @FormUrlEncoded
    @POST("index.php?r=apiservicerequest/getlist")
    fun loadListServiceRequest(@Field("term")term: String,@Field("country_id") country_id: String,@Field("location_id") location_id: String): Call<List<ServiceRequestModel>>

    /**
     * The details object is sent as a serialized body, separate from the save call above.
     */
    @POST("index.php?r=apiservicerequest/SaveDetails")
    fun saveServiceRequestDetails(@Body model:ServiceRequestDetailsModel):Call<Status>
}
