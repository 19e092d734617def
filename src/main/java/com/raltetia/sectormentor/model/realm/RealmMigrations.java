/*
 * Upgrades a stored Realm database step by step from the schema version it was written with to the
 * version being opened. migrate runs a chain of if-blocks in ascending version order. Each block
 * that matches the current oldVersion changes the dynamic schema or rewrites existing rows, then
 * increments oldVersion so the next block matches too. For example, a database at version 20 runs
 * the 20, 21 and 22 blocks and ends at 23. A local doFullSync flag collects whether any step needs
 * a full server download, and the final checks throw when the counter does not land exactly on the
 * target version.
 */
package com.raltetia.sectormentor.model.realm;

import android.content.Context;

import com.raltetia.sectormentor.utils.DataStoreManager;
import com.raltetia.sectormentor.utils.Utils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmList;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Each block must keep oldVersion == N as its test and raise the counter by exactly one, otherwise
 * later blocks are skipped or the end-of-method checks throw.
 */
public class RealmMigrations implements RealmMigration {
    /**
     * The current schema version must always be a whole number. It is incremented by 1 whenever a migration
     * is added to the {@link #migrate} method below.
     */
    public static final long SCHEMA_VERSION = 23;

    // Required to access the data store
    private final Context context;

    /**
     * The context is used only by the version 14 step, which builds DataStoreManager instances to
     * read the last sync time and store the active farm id.
     */
    public RealmMigrations(Context context) {
        this.context = context;
    }

    /**
     * Realm calls this with the version stored on disk and the target version. Blocks run top to
     * bottom in one pass, so their order must match ascending version numbers.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Timber.i("Realm migrating schema version from %s to %s", oldVersion, newVersion);

        // Set by the steps that rewrite ids or add server-backed data (versions 5 and 11), and
        // acted on only once after every step has run.
        boolean doFullSync = false;

        RealmSchema schema = realm.getSchema();



        // Migrate from version 0: Add User
        if (oldVersion == 0) {
            // Format arguments are evaluated left to right, so oldVersion++ logs the old number,
            // then the incremented one, and this increment is what lets the next block match.
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema userSchema = schema.create("User");
            userSchema.addField("username", String.class)
                    .addField("accessToken", String.class)
                    .addField("refreshToken", String.class)
                    .addField("tokenType", String.class)
                    .addField("expiresIn", Integer.TYPE)
                    .addField("scope", String.class)
                    .addPrimaryKey("username");
        }

        // Migrate from version 1: Add Activity notes
        if (oldVersion == 1) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activitySchema = schema.get("Activity");
            if (activitySchema != null) {
                activitySchema.addField("notes", String.class);
            }
        }

        // Migrate from version 2: Merge duplicate user objects
        if (oldVersion == 2) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema userSchema = schema.get("User");
            // Only acts when more than one User row exists. It copies every field except username
            // from the row whose username is null into the row that has one, then deletes the
            // null-username row.
            if (realm.where("User").count() > 1) {
                Timber.i("More than one user object found, merging...");
                DynamicRealmObject user = realm.where("User").isNotNull("username").findFirst();
                DynamicRealmObject duplicateUser = realm.where("User").isNull("username").findFirst();
                // If both rows have a username, or both have none, one of these lookups returns
                // null, nothing is merged, and the check below throws.
                if (user != null && duplicateUser != null) {
                    String[] fieldNames = duplicateUser.getFieldNames();
                    for (String fieldName : fieldNames) {
                        if (!fieldName.equals("username")) {
                            user.set(fieldName, duplicateUser.get(fieldName));
                        }
                    }
                    duplicateUser.deleteFromRealm();
                }
            }
            // Throwing here aborts the whole migration, so the database is not left with several
            // users under the new schema.
            if (realm.where("User").count() > 1) {
                throw new IllegalStateException(String.format(Locale.UK, "There are still %s user objects", realm.where("User").count()));
            }
        }

        // Migrate from version 3: Add Activity Type Options
        if (oldVersion == 3) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            // Both fields are REQUIRED, so every new option object must get non-null strings,
            // which is why label is set to an empty string below.
            RealmObjectSchema activityTypeOptionSchema = schema.create("ActivityTypeOption")
                    .addField("value", String.class, FieldAttribute.REQUIRED)
                    .addField("label", String.class, FieldAttribute.REQUIRED);

            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                // Realm cannot change a field from a string list to an object list in place. Each
                // old string is copied into a new ActivityTypeOption in the temporary options_tmp
                // list, then the old field is removed and the temporary one renamed to options.
                activityTypeSchema
                        .addRealmListField("options_tmp", activityTypeOptionSchema)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject obj) {
                                RealmList<String> oldOptions = obj.getList("options", String.class);
                                RealmList<DynamicRealmObject> newOptions = obj.getList("options_tmp");
                                for (String oldOption : oldOptions) {
                                    // The migration's own realm is captured to create the option
                                    // objects, so they are written in the same transaction as the
                                    // schema change.
                                    DynamicRealmObject newOption = realm.createObject("ActivityTypeOption");
                                    newOption.setString("value", oldOption);
                                    newOption.setString("label", "");
                                    newOptions.add(newOption);
                                }
                            }
                        })
                        .removeField("options")
                        .renameField("options_tmp", "options");
            }
        }

        // Migrate from version 4: Add lat/lng to Thing
        if (oldVersion == 4) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                thingSchema.addField("latitude", Double.class)
                        .addField("longitude", Double.class);
            }
        }

        // Migrate from version 5: Add offline sync fields to Activity & negate existing IDs
        if (oldVersion == 5) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activitySchema = schema.get("Activity");
            if (activitySchema != null) {
                // The new id is the negated old id, so an activity with id 42 becomes -42. The old
                // int field is replaced through newId because the primary key is added only after
                // every row holds its final value. lastUpdated is seeded from the existing date
                // field, and every row starts as not uploaded and not deleted.
                activitySchema
                        .addField("lastUpdated", Long.TYPE)
                        .addField("isUploaded", Boolean.TYPE)
                        .addField("deleted", Boolean.TYPE)
                        .addField("newId", Integer.TYPE)
                        .transform(obj -> {
                            obj.setBoolean("isUploaded", false);
                            obj.setBoolean("deleted", false);
                            obj.setLong("lastUpdated", obj.getLong("date"));
                            obj.setInt("newId", -obj.getInt("id"));
                        })
                        .removeField("id")
                        .renameField("newId", "id")
                        .addPrimaryKey("id");
            }

            // Existing activity ids have been rewritten locally, so the next sync must download
            // everything again.
            doFullSync = true;
        }

        // Migrate from version 6: Add Farm
        if (oldVersion == 6) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            schema.create("Farm")
                    .addField("id", Integer.TYPE)
                    .addField("name", String.class)
                    .addField("type", String.class)
                    .addField("thingNameSingular", String.class)
                    .addField("thingNamePlural", String.class)
                    .addField("sampleNameSingular", String.class)
                    .addField("sampleNamePlural", String.class)
                    .addPrimaryKey("id");
        }

        // Migrate from version 7: Add ActivityPhoto
        if (oldVersion == 7) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activityPhotoSchema = schema.create("ActivityPhoto");
            activityPhotoSchema.addField("id", Integer.TYPE)
                    .addField("activityId", Integer.class)
                    .addField("imageUrl", String.class)
                    .addField("caption", String.class)
                    .addField("dateTaken", Long.TYPE)
                    .addField("deleted", Boolean.TYPE)
                    .addField("path", String.class)
                    .addField("isUploaded", Boolean.TYPE)
                    .addPrimaryKey("id");
        }

        // Migrate from version 8: Add isUploaded to Thing
        if (oldVersion == 8) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            // prevent existing things re-uploading
            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                // Existing things are marked as already uploaded, so the new flag's false default
                // does not queue them all for upload.
                thingSchema
                        .addField("isUploaded", Boolean.TYPE)
                        .transform(obj -> obj.setBoolean("isUploaded", true));
            }
        }

        // Migrate from version 9: Add description field to ActivityType
        if (oldVersion == 9) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                activityTypeSchema.addField("description", String.class);
            }
        }

        // Migrate from version 10: Add ActivityTypeCategory
        if (oldVersion == 10) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activityTypeCategorySchema = schema.create("ActivityTypeCategory");
            activityTypeCategorySchema
                    .addField("id", Integer.TYPE)
                    .addField("name", String.class)
                    .addField("thingType", String.class)
                    .addField("sortOrder", Integer.TYPE)
                    .addField("lastUpdated", Long.TYPE)
                    .addField("deleted", Boolean.TYPE)
                    .addPrimaryKey("id");

            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                activityTypeSchema.addField("categoryId", Integer.class);
            }
        }

        // Migrate from version 11: Add boundaries field to Thing
        if (oldVersion == 11) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                thingSchema.addRealmListField("boundaries", Double.class);
            }
            doFullSync = true;
        }

        // Migrate from version 12: Add sortOrder field to ActivityType
        if (oldVersion == 12) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                activityTypeSchema.addField("sortOrder", Integer.class);
            }
        }

        // Migrate from version 13: Add unit field to ActivityType
        if (oldVersion == 13) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                activityTypeSchema.addField("unit", String.class);
            }
        }

        // Migrate from version 14: Update active farm id
        if (oldVersion == 14) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            // Use farm id to update active farm
            DynamicRealmObject farm = realm.where("Farm").findFirst();
            // Stays null when no Farm row exists. In that case the farmId column is still added to
            // each table but left null in every row.
            Integer farmId = null;
            if (farm != null) {
                farmId = farm.getInt("id");
                // The first Farm found becomes the active farm in the data store before any table
                // is tagged with its id.
                new DataStoreManager(context).setActiveFarmId(farmId);
            }

            // Add farmId to models
            List<String> listOfTableNames = Arrays.asList("ActivityTypeCategory", "ActivityType", "Thing", "PropertyType");
            // Tables missing from the schema are skipped, so this loop works whatever subset of
            // these four types exists.
            for (String tableName : listOfTableNames) {
                RealmObjectSchema tableSchema = schema.get(tableName);
                if (tableSchema != null) {
                    tableSchema.addField("farmId", Integer.class);
                    if (farmId != null) {
                        // The lambda needs an effectively final value, so the id is copied into a
                        // new local before every row of the table is stamped with it.
                        int finalFarmId = farmId;
                        tableSchema.transform(obj -> obj.setInt("farmId", finalFarmId));
                    }
                }
            }

            RealmObjectSchema farmSchema = schema.get("Farm");
            if (farmSchema != null) {
                farmSchema.addField("lastSyncDate", Long.class);

                // Move last synced over from the data store to realm
                Long lastSynced = new DataStoreManager(context).getNullableLastUpdate();
                if (lastSynced != null) {
                    farmSchema.transform(obj -> obj.setLong("lastSyncDate", lastSynced));
                }
            }
        }

        // Migrate from version 15: Removed ThingPhotos
        if (oldVersion == 15) {
            // Unlike the other steps, this one logs nothing and raises the counter on its own
            // line. The increment is still required for the version 16 block to run.
            schema.remove("ThingPhoto");
            oldVersion++;
        }

        // Migrate from version 16: Added farm account type
        if (oldVersion == 16) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema farmSchema = schema.get("Farm");
            if (farmSchema != null) {
                // The field is added only if it is absent, so running this step against a Farm
                // schema that already has accountType does not fail.
                if (!farmSchema.hasField("accountType")) {
                    farmSchema.addField("accountType", String.class);
                }
            }
        }

        // Migrate from version 17: Added Activity attachments
        if (oldVersion == 17) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            // The primary key is declared through FieldAttribute.PRIMARY_KEY here, while earlier
            // steps add it with addPrimaryKey afterwards.
            schema.create("Attachment")
                    .addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("activityId", Integer.TYPE)
                    .addField("file", String.class)
                    .addField("filename", String.class)
                    .addField("lastUpdated", Long.TYPE)
                    .addField("deleted", Boolean.TYPE);
        }

        // Migrate from version 18: Added Activity monitoring fields
        if (oldVersion == 18) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);

            RealmObjectSchema activitySchema = schema.get("Activity");
            if (activitySchema != null) {
                activitySchema.addField("dismissedDate", Long.class);
                // location is stored as a list of doubles, like Thing boundaries in the version 11
                // step.
                activitySchema.addRealmListField("location", Double.class);
                activitySchema.addField("updateNeeded", Boolean.TYPE);
            }
        }

        // Migrate from version 19: default type field
        if (oldVersion == 19) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema activityTypeSchema = schema.get("ActivityType");
            if (activityTypeSchema != null) {
                // Existing activity types get an empty string instead of null for the new field.
                activityTypeSchema.addField("defaultType", String.class)
                        .transform(obj -> obj.set("defaultType", ""));
            }
        }

        // Migrate from version 20: description field
        if (oldVersion == 20) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                thingSchema.addField("description", String.class);
            }
        }

        // Migrate from version 21: description field - handle null values
        if (oldVersion == 21) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                // The version 20 step left description null on existing rows. This step replaces
                // each null with an empty string and leaves values that are already set unchanged.
                thingSchema.transform(obj -> {
                    if (obj.isNull("description")) {
                        obj.setString("description", "");
                    }
                });
            }
        }

        // Migrate from version 22: Added Thing colour field
        if (oldVersion == 22) {
            Timber.i("Running migration from %s to %s", oldVersion++, oldVersion);
            RealmObjectSchema thingSchema = schema.get("Thing");
            if (thingSchema != null) {
                thingSchema.addField("colour", String.class);
                // Set default colour for existing things depending on type
                thingSchema.transform(obj -> {
                    if (obj.getString("type").equals("THING")) {
                        obj.setString("colour", "3688BF");
                    } else {
                        obj.setString("colour", "8E4ED6");
                    }
                });
            }
        }





        // Force a full download on next sync if any migration requires it
        if (doFullSync) {
            // Runs once after all steps, using the migrated schema, whenever at least one step
            // asked for a full download.
            Utils.setMustDoFullDownloadNextSync(schema);
        }

        // The counter stopped short of the target. For example, if the target is raised to 24
        // without a block for 23, oldVersion ends at 23 and this throws.
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format(Locale.UK, "Realm migration missing from v%d to v%d", oldVersion, newVersion));
        }

        // The counter overshot the target. For example, if a block for version 23 is added while
        // the target stays 23, oldVersion ends at 24 and this throws.
        if (oldVersion > newVersion) {
            throw new IllegalStateException("A migration has been added but the " + "schema version has not been incremented");
        }
    }
}
