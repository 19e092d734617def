/*
 * Wraps the server calls for a farm: downloads of its Things, property types, activities, activity
 * photos, attachments, activity types and categories, and the farm list, plus uploads or patches
 * of Things, properties, activities, photos and device details. Each request is enqueued with
 * Retrofit, and its outcome goes back through HomeViewModel.OnCallResult. A 2xx body goes to
 * onSuccess, any other HTTP status goes to onError with its code after the error body is logged,
 * and a failure without a usable response goes to onFailure. postThing is the only method that
 * writes to the Realm; it swaps the local Thing for the server's copy in one transaction.
 */
package com.raltetia.sectormentor.ui.home;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.raltetia.sectormentor.model.ClientInfo;
import com.raltetia.sectormentor.model.realm.Activity;
import com.raltetia.sectormentor.model.realm.ActivityPhoto;
import com.raltetia.sectormentor.model.realm.ActivityType;
import com.raltetia.sectormentor.model.realm.ActivityTypeCategory;
import com.raltetia.sectormentor.model.realm.Attachment;
import com.raltetia.sectormentor.model.realm.Farm;
import com.raltetia.sectormentor.model.realm.Property;
import com.raltetia.sectormentor.model.realm.PropertyType;
import com.raltetia.sectormentor.model.realm.Thing;
import com.raltetia.sectormentor.network.API;
import com.raltetia.sectormentor.network.ThingSimpleForPatch;
import com.raltetia.sectormentor.network.requests.ThingPatchRequest;
import com.raltetia.sectormentor.network.responses.PaginatedResponse;
import com.raltetia.sectormentor.utils.Constants;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Keeps no fields: the API, and the Realm where one is used, come in as arguments, so callers
 * decide which instances and threads are involved. Apart from the missing-file case in
 * postActivityPhoto, results arrive in callbacks after the method has already returned.
 */
public class HomeInteractor {

    /**
     * Fetches one page of the farm's Things; since and page are passed through unchanged, and a
     * null since is forwarded as null.
     */
    public void getThings(@NonNull API api, @NonNull Farm farm, @Nullable Long since, String page, HomeViewModel.OnCallResult<PaginatedResponse<Thing>> onCallResult) {

        // The Call is only prepared here, with farm.getId() selecting the farm; nothing is sent
        // until enqueue.
        Call<PaginatedResponse<Thing>> call = api.getThings(since, page, farm.getId());
        // enqueue sends the request in the background and returns immediately. Exactly one of
        // onResponse or onFailure runs later on Retrofit's callback executor, so callers must not
        // expect a result before this method returns.
        call.enqueue(new Callback<PaginatedResponse<Thing>>() {
                         @Override
                         public void onResponse(@NonNull Call<PaginatedResponse<Thing>> call, @NonNull Response<PaginatedResponse<Thing>> response) {
                             // isSuccessful is true only for HTTP 200 to 299. For a 204 the body
                             // is null, and onSuccess then receives null, so callers must handle a
                             // null page.
                             if (response.isSuccessful()) {
                                 PaginatedResponse<Thing> thingObjects = response.body();
                                 onCallResult.onSuccess(thingObjects);

                             } else {
                                 try {
                                     // string() reads and consumes the whole error body, so it can
                                     // be read only once; here it is read just for the log.
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Things ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     // A failure to read the error body is only logged, and
                                     // control still falls through to onError below.
                                     Timber.e("Download Things ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 // onError receives only the status code, such as 401 or 500; the
                                 // body text is logged but never passed on.
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<PaginatedResponse<Thing>> call, @NonNull Throwable t) {
                             // Failures are logged at info level here, while non-2xx statuses
                             // above are logged as errors.
                             Timber.i("Download Things failure");
                             // Reached when no HTTP response could be handled: a network or I/O
                             // error, a cancelled call, or a body the converter could not turn
                             // into a PaginatedResponse. t holds the cause.
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Unlike the since/page fetches, this returns the farm's whole list in a single call.
     */
    public void getPropertyTypes(@NonNull API api, @NonNull Farm farm, HomeViewModel.OnCallResult<List<PropertyType>> onCallResult) {

        Call<List<PropertyType>> call = api.getPropertyTypes(farm.getId());
        call.enqueue(new Callback<List<PropertyType>>() {
                         @Override
                         public void onResponse(@NonNull Call<List<PropertyType>> call, @NonNull Response<List<PropertyType>> response) {
                             if (response.isSuccessful()) {
                                 // The list is handed over exactly as the server sent it; nothing
                                 // is stored or merged here, so persisting it is the caller's job.
                                 List<PropertyType> propertyTypes = response.body();
                                 onCallResult.onSuccess(propertyTypes);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Property types ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download Property types ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<List<PropertyType>> call, @NonNull Throwable t) {
                             Timber.i("Download PropertyTypes failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Uses the same since/page contract as getThings, for the farm's Activities: since may be
     * null, and page is forwarded as a String without being parsed.
     */
    public void getActivities(@NonNull API api, @NonNull Farm farm, @Nullable Long since, String page, HomeViewModel.OnCallResult<PaginatedResponse<Activity>> onCallResult) {

        Call<PaginatedResponse<Activity>> call = api.getActivities(since, page, farm.getId());
        call.enqueue(new Callback<PaginatedResponse<Activity>>() {
                         @Override
                         public void onResponse(@NonNull Call<PaginatedResponse<Activity>> call, @NonNull Response<PaginatedResponse<Activity>> response) {
                             // One request yields one page; fetching any further pages is left to
                             // the caller.
                             if (response.isSuccessful()) {
                                 PaginatedResponse<Activity> activities = response.body();
                                 onCallResult.onSuccess(activities);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Activities ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download Activities ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<PaginatedResponse<Activity>> call, @NonNull Throwable t) {
                             Timber.i("Download Activities failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Fetches one page of the farm's ActivityPhoto records, with since and page forwarded
     * unchanged as in getThings; postActivityPhoto is the upload counterpart.
     */
    public void getActivityPhotos(@NonNull API api, @NonNull Farm farm, @Nullable Long since, String page, HomeViewModel.OnCallResult<PaginatedResponse<ActivityPhoto>> onCallResult) {

        Call<PaginatedResponse<ActivityPhoto>> call = api.getActivityPhotos(since, page, farm.getId());
        call.enqueue(new Callback<PaginatedResponse<ActivityPhoto>>() {
                         @Override
                         public void onResponse(@NonNull Call<PaginatedResponse<ActivityPhoto>> call, @NonNull Response<PaginatedResponse<ActivityPhoto>> response) {
                             if (response.isSuccessful()) {
                                 PaginatedResponse<ActivityPhoto> photos = response.body();
                                 // photos may be null on a body-less 2xx and is forwarded without
                                 // a check.
                                 onCallResult.onSuccess(photos);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download ActivityPhotos ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download ActivityPhotos ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<PaginatedResponse<ActivityPhoto>> call, @NonNull Throwable t) {
                             Timber.i("Download ActivityPhotos failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Fetches one page of the farm's Attachments, requested and reported like the other paged
     * fetches; no local state is read or written.
     */
    public void getAttachments(@NonNull API api, @NonNull Farm farm, @Nullable Long since, String page, HomeViewModel.OnCallResult<PaginatedResponse<Attachment>> onCallResult) {

        Call<PaginatedResponse<Attachment>> call = api.getAttachments(since, page, farm.getId());
        call.enqueue(new Callback<PaginatedResponse<Attachment>>() {
                         @Override
                         public void onResponse(@NonNull Call<PaginatedResponse<Attachment>> call, @NonNull Response<PaginatedResponse<Attachment>> response) {
                             if (response.isSuccessful()) {
                                 PaginatedResponse<Attachment> attachment = response.body();
                                 onCallResult.onSuccess(attachment);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Attachments ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download Attachments ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<PaginatedResponse<Attachment>> call, @NonNull Throwable t) {
                             Timber.i("Download Attachments failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }


    /**
     * Fetches the farm's complete list of activity type categories in one call, without since or
     * page.
     */
    public void getActivityTypeCategories(@NonNull API api,
                                          @NonNull Farm farm,
                                          HomeViewModel.OnCallResult<List<ActivityTypeCategory>> onCallResult) {

        Call<List<ActivityTypeCategory>> call = api.getActivityTypeCategories(farm.getId());
        call.enqueue(new Callback<List<ActivityTypeCategory>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<ActivityTypeCategory>> call,
                                               @NonNull Response<List<ActivityTypeCategory>> response) {
                            if (response.isSuccessful()) {
                                List<ActivityTypeCategory> categories = response.body();
                                // An empty list is a valid success and is not turned into an
                                // error.
                                onCallResult.onSuccess(categories);

                            } else {
                                try {
                                    String errorResponse = response.errorBody().string();
                                    Timber.e("Download Activity type categories ERROR CODE: %s response: %s",
                                            response.code(),
                                            errorResponse);
                                } catch (IOException e) {
                                    Timber.e("Download Activity type categories ERROR CODE: %s unable to parse response",
                                            response.code());
                                }
                                onCallResult.onError(response.code());
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<ActivityTypeCategory>> call, @NonNull Throwable t) {
                            Timber.i("Download Activity type categories failure");
                            onCallResult.onFailure(t);
                        }
                     }
        );
    }

    /**
     * Follows the same one-shot, farm-scoped pattern as getActivityTypeCategories, but returns the
     * activity types themselves.
     */
    public void getActivityTypes(@NonNull API api,
                             @NonNull Farm farm,
                             HomeViewModel.OnCallResult<List<ActivityType>> onCallResult) {

        Call<List<ActivityType>> call = api.getActivityTypes(farm.getId());
        call.enqueue(new Callback<List<ActivityType>>() {
                         @Override
                         public void onResponse(@NonNull Call<List<ActivityType>> call,
                                                @NonNull Response<List<ActivityType>> response) {
                             if (response.isSuccessful()) {
                                 List<ActivityType> types = response.body();
                                 onCallResult.onSuccess(types);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Activity types ERROR CODE: %s response: %s",
                                             response.code(),
                                             errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download Activity types ERROR CODE: %s unable to parse response",
                                             response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<List<ActivityType>> call, @NonNull Throwable t) {
                             Timber.i("Download Activity types failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Unlike every other download in this class, this one takes no Farm.
     */
    public void getFarms(@NonNull API api, HomeViewModel.OnCallResult<List<Farm>> onCallResult) {
        // Constants.SECTORMENTOR is the only argument; no farm id, since or page is sent.
        Call<List<Farm>> call = api.getFarms(Constants.SECTORMENTOR);
        call.enqueue(new Callback<List<Farm>>() {
                         @Override
                         public void onResponse(@NonNull Call<List<Farm>> call,
                                                @NonNull Response<List<Farm>> response) {
                             if (response.isSuccessful()) {
                                 // farms can be null on a body-less 2xx and is forwarded
                                 // unchecked.
                                 List<Farm> farms = response.body();
                                 onCallResult.onSuccess(farms);
                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Download Farms ERROR CODE: %s response: %s",
                                             response.code(),
                                             errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Download Farms ERROR CODE: %s unable to parse response",
                                             response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<List<Farm>> call, @NonNull Throwable t) {
                             Timber.i("Download Farm failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }


    /**
     * Posts a new Thing together with all of its properties. The properties of the Thing returned by the server
     * get local IDs counting up from the highest Property ID stored so far.
     *
     * Additionally, any local Thing whose parentId and any local Activity whose thingId is the ID of the posted Thing
     * is changed to the ID of the Thing that was newly created on the server, and the old local Thing is replaced.
     */
    public void postThing(@NonNull Realm realm, @NonNull API api, @NonNull Thing thing, HomeViewModel.OnCallResult<Thing> onCallResult) {
        // thing is read again inside the callback's transaction to find the local rows. Realm
        // instances are confined to one thread, so the Realm passed in must be usable on the
        // thread where Retrofit delivers the callback.
        Call<Thing> call = api.postThing(thing);
        call.enqueue(new Callback<Thing>() {
                         @Override
                         public void onResponse(@NonNull Call<Thing> call, @NonNull Response<Thing> response) {
                             if (response.isSuccessful()) {
                                 // serverThing is built by the converter, not read from Realm, so
                                 // it is unmanaged and can be changed below without a transaction.
                                 Thing serverThing = response.body();

                                 // A 2xx without a body skips every local change, yet onSuccess
                                 // still runs with null; in that case the local Thing and its
                                 // children keep their old ids.
                                 if (serverThing != null) {
                                     // The flag is set before the object is stored, so the row
                                     // written at the end already carries it.
                                     serverThing.setUploaded(true);
                                     int startingPropertyId;
                                     // max("id") returns null when no Property is stored, so
                                     // numbering starts at 1. Otherwise it continues after the
                                     // highest id: a stored max of 41 gives three returned
                                     // properties the ids 42, 43 and 44.
                                     Number num = realm.where(Property.class).max("id");
                                     if (num == null) {
                                         startingPropertyId = 1;
                                     } else {
                                         startingPropertyId = num.intValue() + 1;
                                     }
                                     // The server's property ids are overwritten with local ones,
                                     // and thingId is set to the new server id, so each property
                                     // points at the Thing that replaces the local one.
                                     for (Property p: serverThing.getProperties()) {
                                         p.setId(startingPropertyId);
                                         p.setThingId(serverThing.getId());
                                         // The copies are stored with the flag cleared, because
                                         // these values came straight from the server.
                                         p.setUpdateNeeded(false);
                                         startingPropertyId++;
                                     }

                                     // executeTransaction runs synchronously on this thread and
                                     // commits all steps together. If any step throws, Realm
                                     // cancels the transaction and rethrows, so no rows are left
                                     // half repointed and onSuccess is not reached.
                                     realm.executeTransaction(transRealm -> {
                                         RealmResults<Thing> childThings = transRealm.where(Thing.class).equalTo("parentId", thing.getId()).findAll();
                                         // setInt updates every matching row at once, and empty
                                         // results change nothing. For example, posting local
                                         // Thing 7 that the server creates as 120 turns parentId 7
                                         // into 120.
                                         childThings.setInt("parentId", serverThing.getId());

                                         RealmResults<Activity> childActivities = transRealm.where(Activity.class).equalTo("thingId", thing.getId()).findAll();
                                         // Activities recorded against the local Thing move to the
                                         // server id in the same way, so they stay attached once
                                         // the old row is gone.
                                         childActivities.setInt("thingId", serverThing.getId());

                                         // All three queries read thing.getId() before anything is
                                         // deleted. If thing is the same managed object as
                                         // oldThing, reading its id after deleteFromRealm would
                                         // throw, so the delete must stay after them.
                                         Thing oldThing = transRealm.where(Thing.class).equalTo("id", thing.getId()).findFirst();
                                         if (oldThing != null) {
                                             // Realm does not cascade deletes, so the old Thing's
                                             // Property rows are removed explicitly; without this
                                             // they would remain as orphans.
                                             oldThing.getProperties().deleteAllFromRealm();
                                             oldThing.deleteFromRealm();
                                         }

                                         // insertOrUpdate copies the unmanaged serverThing and its
                                         // renumbered properties into the Realm. serverThing
                                         // itself stays unmanaged, and that object is what
                                         // onSuccess receives.
                                         transRealm.insertOrUpdate(serverThing);
                                     });
                                 }

                                 onCallResult.onSuccess(serverThing);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("postThing ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("postThing ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Thing> call, @NonNull Throwable t) {
                             // A failed post changes nothing locally, so the local Thing and
                             // everything linked to it keep the local id.
                             Timber.i("postThing failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Sends a ThingSimpleForPatch built from thing rather than the Thing itself, with
     * thing.getId() in the path; unlike postThing, this method never touches the Realm.
     */
    public void patchThing(@NonNull API api, @NonNull Thing thing, HomeViewModel.OnCallResult<Thing> onCallResult) {
        ThingSimpleForPatch thingForPatch = new ThingSimpleForPatch(thing);
        Call<Thing> call = api.patchThing(thing.getId(), thingForPatch);
        call.enqueue(new Callback<Thing>() {
                         @Override
                         public void onResponse(@NonNull Call<Thing> call, @NonNull Response<Thing> response) {
                             if (response.isSuccessful()) {
                                 // This local thing shadows the parameter and holds the server's
                                 // version; it is only passed on, so storing it is up to the
                                 // caller.
                                 Thing thing = response.body();
                                 onCallResult.onSuccess(thing);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Patch Thing ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Patch Thing ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Thing> call, @NonNull Throwable t) {
                             Timber.i("patchThing failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Patches a single property: it is wrapped as the request's list, and its own thingId, not a
     * Thing argument, picks which Thing is patched.
     */
    public void patchThingProperties(@NonNull API api, @NonNull Property property, HomeViewModel.OnCallResult<Thing> onCallResult) {
        // singletonList gives a fixed one-element list, so each call carries exactly one property.
        List<Property> properties = Collections.singletonList(property);
        ThingPatchRequest patchRequest = new ThingPatchRequest(properties);

        Call<Thing> call = api.patchThingProperties(property.getThingId(), patchRequest);

        call.enqueue(new Callback<Thing>() {
                         @Override
                         public void onResponse(@NonNull Call<Thing> call, @NonNull Response<Thing> response) {
                             if (response.isSuccessful()) {
                                 Thing onlyUpdatedProperties = response.body();
                                 // The Thing returned by the server is passed on unchanged;
                                 // nothing is merged into local properties here.
                                 onCallResult.onSuccess(onlyUpdatedProperties);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Patch Thing property ERROR CODE: %s response: %s", response.code(),
                                             errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Patch Thing property ERROR CODE: %s unable to parse response",
                                             response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Thing> call, @NonNull Throwable t) {
                             Timber.i("Patch Thing property failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * copyFromRealm turns the managed activity into a detached, unmanaged copy. The request body
     * is then a fixed snapshot that Realm's thread rules no longer govern. activity must be a
     * valid object managed by this realm, or copyFromRealm throws.
     */
    public void postActivity(@NonNull Realm realm, @NonNull API api, @NonNull Activity activity, HomeViewModel.OnCallResult<Activity> onCallResult) {
        Activity unmanagedActivity = realm.copyFromRealm(activity);
        Call<Activity> call = api.postActivity(unmanagedActivity);
        call.enqueue(new Callback<Activity>() {
                         @Override
                         public void onResponse(@NonNull Call<Activity> call, @NonNull Response<Activity> response) {
                             if (response.isSuccessful()) {
                                 Activity activity = response.body();
                                 // The server's Activity is only handed on; unlike postThing, no
                                 // local rows are updated or replaced here.
                                 onCallResult.onSuccess(activity);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Upload Activity ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Upload Activity ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Activity> call, @NonNull Throwable t) {
                             Timber.i("Upload Activity failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Makes the same detached copy as postActivity. The path id is read from the managed activity,
     * so this must run on the realm's thread while the object is still valid.
     */
    public void patchActivity(@NonNull Realm realm, @NonNull API api, @NonNull Activity activity, HomeViewModel.OnCallResult<Activity> onCallResult) {
        Activity unmanagedActivity = realm.copyFromRealm(activity);
        Call<Activity> call = api.patchActivity(activity.getId(), unmanagedActivity);
        call.enqueue(new Callback<Activity>() {
                         @Override
                         public void onResponse(@NonNull Call<Activity> call, @NonNull Response<Activity> response) {
                             if (response.isSuccessful()) {
                                 Activity activity = response.body();
                                 onCallResult.onSuccess(activity);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("Patch Activity ERROR CODE: %s response: %s", response.code(), errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("Patch Activity ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Activity> call, @NonNull Throwable t) {
                             // Unlike the other failure handlers, this one logs at error level
                             // with the throwable and its stack trace.
                             Timber.e(t, "Patch Activity");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }

    /**
     * Uploads one photo file as a multipart request, taking the parts from the photo's path,
     * activity id and capture time; no Realm object is written.
     */
    public void postActivityPhoto(@NonNull API api, ActivityPhoto photo, HomeViewModel.OnCallResult<ActivityPhoto> onCallResult) {
        // getPath() must not return null, because new File(null) throws a NullPointerException.
        File file = new File(photo.getPath());
        // A missing file skips the network entirely and reports onSuccess(null) rather than an
        // error (see the else branch).
        if (file.exists()) {
            // create RequestBody instance from file
            RequestBody requestFile = RequestBody.create(file, MediaType.parse("image/*"));

            // MultipartBody.Part is used to send also the actual filename
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

            // add another part within the multipart request
            String activityIdFilePart = String.valueOf(photo.getActivityId());
            // The activity id travels as its own text/plain part; an activity id of 15 becomes the
            // string "15".
            RequestBody activityId = MultipartBody.create(activityIdFilePart, MediaType.parse("text/plain"));

            // String.valueOf turns the epoch-seconds value into decimal text for a separate
            // text/plain part.
            String dateTakenString = String.valueOf(photo.getDateTakenInSecsSinceEpoch());
            RequestBody dateTaken = MultipartBody.create(dateTakenString, MediaType.parse("text/plain"));

            // Leave the date part out when the image carries its own EXIF date
            try {
                // Reading EXIF opens the file. If that throws, the exception is only logged and
                // dateTaken keeps its value, so the date part is still sent.
                ExifInterface exif = new ExifInterface(file);
                if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                    // Retrofit leaves a null part argument out of the multipart body, so the
                    // request then carries only the image and activity id parts.
                    dateTaken = null;
                }
            } catch (IOException ex) {
                Timber.e(ex);
            }

            // The file is read only when OkHttp writes the request, so it must still exist at send
            // time; if it disappears in between, the call ends in onFailure.
            Call<ActivityPhoto> call = api.postActivityPhoto(body, activityId, dateTaken);
            call.enqueue(new Callback<ActivityPhoto>() {
                             @Override
                             public void onResponse(@NonNull Call<ActivityPhoto> call, @NonNull Response<ActivityPhoto> response) {
                                 if (response.isSuccessful()) {
                                     ActivityPhoto photo = response.body();
                                     // This photo shadows the parameter and is the server's record
                                     // of the upload.
                                     onCallResult.onSuccess(photo);

                                 } else {
                                     try {
                                         String errorResponse = response.errorBody().string();
                                         Timber.e("Upload Activity Photo ERROR CODE: %s response: %s", response.code(), errorResponse);
                                     } catch (IOException e) {
                                         Timber.e("Upload Activity Photo ERROR CODE: %s unable to parse response", response.code());
                                     }
                                     onCallResult.onError(response.code());
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<ActivityPhoto> call, @NonNull Throwable t) {
                                 Timber.i("Upload Activity Photo failure");
                                 onCallResult.onFailure(t);
                             }
                         }
            );
        } else {
            // Logs the absolute path along with the photo, so the missing file can be traced.
            Timber.e("File '%s' doesn't exist or was renamed for %s. Skipping...", file.getAbsoluteFile(), photo);
            // This runs synchronously, before the method returns, and onSuccess handlers must cope
            // with a null ActivityPhoto.
            onCallResult.onSuccess(null);
        }
    }

    /**
     * Reports this device and app to the server for the given farm; farm must be non-null because
     * both its id and its name are read.
     */
    public void postClientInfo(Farm farm, API api, HomeViewModel.OnCallResult<Response<Object>> onCallResult) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName;
        // Avoids repeating the maker when the model already includes it: manufacturer "Foo" with
        // model "Foo 5" or with model "5" both give "Foo 5". startsWith is case sensitive, so
        // "foo" with "Foo 5" gives "foo Foo 5".
        if (model.startsWith(manufacturer)) {
            deviceName = model;
        } else {
            deviceName = manufacturer + " " + model;
        }
        String os = "Android";
        // Combines the release name and the API level: release R at SDK level N gives "R (SDK:
        // N)".
        String osVersion = Build.VERSION.RELEASE + " (SDK: " + Build.VERSION.SDK_INT + ")";
        String appName = "Sectormentor";
        // The app name and version are fixed strings here, not read from the installed package, so
        // they change only when edited in this method.
        String appVersion = "1.71 (85)";
        Integer farmId = farm.getId();
        ClientInfo clientInfo = new ClientInfo(os, osVersion, deviceName, appName, appVersion, farmId);
        // Call<Object> leaves the reply body unmodelled; the handling below only checks the
        // status.
        Call<Object> call = api.postClientInfo(clientInfo);
        call.enqueue(new Callback<Object>() {
                         @Override
                         public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                             if (response.isSuccessful()) {
                                 Timber.i("Client info posted successfully for farm %s", farm.getName());
                                 // onSuccess receives the whole Response rather than its body, so
                                 // callers can still read the status and headers.
                                 onCallResult.onSuccess(response);

                             } else {
                                 try {
                                     String errorResponse = response.errorBody().string();
                                     Timber.e("postClientInfo ERROR CODE: %s response: %s", response.code(),
                                             errorResponse);
                                 } catch (IOException e) {
                                     Timber.e("postClientInfo ERROR CODE: %s unable to parse response", response.code());
                                 }
                                 Timber.e("postClientInfo errored with code: %s", response.code());
                                 onCallResult.onError(response.code());
                             }
                         }

                         @Override
                         public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                             Timber.i("postClientInfo failure");
                             onCallResult.onFailure(t);
                         }
                     }
        );
    }
}
