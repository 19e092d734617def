/*
 * Describes the server's endpoints for Retrofit, which turns each method into a Call that the
 * caller runs with execute or enqueue. Bodies and answers are converted by RestClient's Gson. The
 * four paged lists share the since, page and farm parameters; a caller walks them by sending the
 * page taken from each answer's next until next is null. The farm's type lists come whole, in one
 * answer. The POST and PATCH calls send local records and answer with the server's version of the
 * record.
 */
package com.raltetia.sectormentor.network

import com.raltetia.sectormentor.model.ClientInfo
import com.raltetia.sectormentor.model.realm.Activity
import com.raltetia.sectormentor.model.realm.ActivityPhoto
import com.raltetia.sectormentor.model.realm.ActivityType
import com.raltetia.sectormentor.model.realm.ActivityTypeCategory
import com.raltetia.sectormentor.model.realm.Attachment
import com.raltetia.sectormentor.model.realm.Farm
import com.raltetia.sectormentor.model.realm.PropertyType
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.model.realm.User
import com.raltetia.sectormentor.network.requests.ThingPatchRequest
import com.raltetia.sectormentor.network.responses.PaginatedResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's REST API, relative to the stored server URL (RestClient). Every call except
 * authenticate carries the stored User's token. Null query values are left out of the URL, so a
 * null since asks for everything and a null page for the first page.
 */
interface API {

    /**
     * OAuth2 password grant. The answer is the token, stored as the User.
     */
    @FormUrlEncoded
    @POST("o/token/")
    fun authenticate(
        @Field("username") username: String?,
        @Field("password") password: String?,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String
    ): Call<User>

    /**
     * The logged-in user's farms for this app (Constants.SECTORMENTOR).
     */
    @GET("api/farms/")
    fun getFarms(@Query("app") app: String): Call<List<Farm>>

    /**
     * One page of the farm's things changed since the given time (seconds since the epoch).
     */
    @GET("api/things/")
    fun getThings(
        @Query("since") since: Long?,
        @Query("page") page: String?,
        @Query("farm") farmId: Int
    ): Call<PaginatedResponse<Thing>>

    /**
     * Paged like getThings: one page of the farm's activities changed since the given seconds,
     * with the page named as in PaginatedResponse.next.
     */
    @GET("api/activities/")
    fun getActivities(
        @Query("since") since: Long?,
        @Query("page") page: String?,
        @Query("farm") farmId: Int
    ): Call<PaginatedResponse<Activity>>

    /**
     * Photo records, paged and filtered like getThings. New photo files go up through
     * postActivityPhoto instead.
     */
    @GET("api/activity-photos/")
    fun getActivityPhotos(
        @Query("since") since: Long?,
        @Query("page") page: String?,
        @Query("farm") farmId: Int
    ): Call<PaginatedResponse<ActivityPhoto>>

    /**
     * Attachment records, paged and filtered like getThings. This interface has no call that
     * uploads them.
     */
    @GET("api/attachments/")
    fun getAttachments(
        @Query("since") since: Long?,
        @Query("page") page: String?,
        @Query("farm") farmId: Int
    ): Call<PaginatedResponse<Attachment>>

    /**
     * The whole list of the farm's property types (not paged).
     */
    @GET("api/property-types/")
    fun getPropertyTypes(@Query("farm") farmId: Int): Call<List<PropertyType>>

    /**
     * The farm's categories as one list, neither paged nor filtered by since, like
     * getPropertyTypes.
     */
    @GET("api/activity-type-categories/")
    fun getActivityTypeCategories(@Query("farm") farmId: Int): Call<List<ActivityTypeCategory>>

    /**
     * The farm's activity types as one unpaged list, with no since parameter.
     */
    @GET("api/activity-types/")
    fun getActivityTypes(@Query("farm") farmId: Int): Call<List<ActivityType>>

    /**
     * Creates a block or sample; the answer carries its server id.
     */
    @POST("api/things/")
    fun postThing(@Body thing: Thing): Call<Thing>

    /**
     * Sends the tag, description and location of an uploaded thing.
     */
    @PATCH("api/things/{id}/")
    fun patchThing(@Path("id") thingId: Int, @Body thing: ThingSimpleForPatch): Call<Thing>

    /**
     * Sends changed property values of a thing: {"properties": [{"property_type_id", "value"}]}.
     */
    @PATCH("api/things/{id}/properties/")
    fun patchThingProperties(@Path("id") thingId: Int, @Body request: ThingPatchRequest): Call<Thing>

    /**
     * Creates an activity; the answer carries its server id.
     */
    @POST("api/activities/")
    fun postActivity(@Body activity: Activity): Call<Activity>

    /**
     * Sends the whole Activity through RestClient's Gson, so fields marked
     * ExcludeFromJsonSerialisation stay out of the body; the answer is the server's copy.
     */
    @PATCH("api/activities/{id}/")
    fun patchActivity(@Path("id") activityId: Int, @Body activity: Activity): Call<Activity>

    /**
     * Uploads a photo file (part "image") for an activity. date_taken (seconds since the epoch)
     * is left out when null, i.e. when the image's EXIF has its own date.
     */
    @Multipart
    @POST("api/activity-photos/")
    fun postActivityPhoto(
        @Part image: MultipartBody.Part,
        @Part("activity_id") activityId: RequestBody,
        @Part("date_taken") dateTaken: RequestBody?
    ): Call<ActivityPhoto>

    /**
     * Reports the device, OS and app version in use for a farm. The answer's content is not used.
     */
    @POST("api/client-info/")
    fun postClientInfo(@Body clientInfo: ClientInfo): Call<Any>
}
