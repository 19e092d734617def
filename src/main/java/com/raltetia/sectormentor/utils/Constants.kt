/*
 * Holds app-wide string and number constants. These include keys for saved settings, keys for
 * arguments passed between screens, fragment and sync-dialog tags, and Thing type values. They
 * also cover map colours and hues, activity and property value types, app names and scan-mode
 * codes. Keys are matched by exact string, so changing a value breaks lookups of anything stored
 * or passed under the old one.
 */
package com.raltetia.sectormentor.utils

object Constants {

//******************************************************************************************/
// SharedPreferences hawkHelper keys
//******************************************************************************************/

    const val HAWK_LAST_UPDATE = "hawkLastUpdate"
    const val HAWK_ACTIVE_FARM_ID = "hawkActiveFarmId"
    const val HAWK_LAST_USERNAME = "hawkLastUsername"
    const val HAWK_MAP_SHOW_BLOCKS = "hawkMapShowBlocks"
    const val HAWK_MAP_SHOW_MARKERS = "hawkMapShowMarkers"
    const val HAWK_SHOW_HELP_GUIDE = "hawkShowHelpGuide"
    const val HAWK_SERVER_URL = "hawkServerUrl"
    const val HAWK_SETTING_OPTIMISE_PHOTOS = "hawkSettingOptimisePhoto"
    const val HAWK_EXPANDED = "hawkExpanded"

//******************************************************************************************/
// Arguments/bundle keys
//******************************************************************************************/

    const val ARG_CURRENT_FRAGMENT_TAG = "currentFragmentTag"
    /**
     * These are argument keys for bundles. Each screen that reads a value must look it up with the
     * same constant that was used to store it.
     */
    const val ARG_THING_ID = "thingID"
    const val ARG_THING_ID_LIST = "thingIDList"
    const val ARG_SELECTED_ACTIVITY_ID = "selectedActivityId"
    const val ARG_MAP_CAMERA_POSITION = "mapCameraPosition"
    const val ARG_ACTIVITY_DATE_CALENDAR = "activityDateCalendar"
    const val ARG_ACTIVITY_TYPE_ID = "activityTypeId"
    const val ARG_ACTIVITY_ID = "activityId"
    const val ARG_BLOCK_ID = "blockId"
    const val ARG_PROPERTY_TYPE_ID = "propertyTypeId"
    const val ARG_PROPERTY_ID = "propertyId"
    const val ARG_OPTION_VALUE = "optionValue"
    const val ARG_SELECTED_THING_ID = "selectedThingId"
    const val ARG_BASAL_COVER_COUNT = "basalCoverCount"
    const val ARG_SELECTED_BASAL_COVER = "selectedBasalCover"
    const val ARG_PROPERTY_VALUE = "propertyValue"
    const val ARG_FARM_RESET = "farmResetMessage"
    const val ARG_IS_NEW_SAMPLE = "isNewSample"
    const val ARG_IS_SYNCING = "isSyncing"
    const val ARG_SNACKBAR_MESSAGE = "snackbarMessage"
    const val ARG_CURRENT_PHOTO_PATH = "currentPhotoPath"
    const val ARG_ACTIVITY_PHOTO_ID = "activityPhotoId"
    const val ARG_ACTIVITY_LOCATION = "activityLocation"
    const val ARG_SERVER_UPDATED = "serverUpdated"
    /**
     * Its value is the same string as the tagUUID field name used in Realm queries, but the two
     * uses are separate literals.
     */
    const val ARG_TAG_UUID = "tagUUID"
    const val ARG_ADD_ANOTHER = "addAnother"
    const val ARG_VALUE_TO_SAVE = "valueToSave"
    const val ARG_SCAN_MODE = "scanMode"

//******************************************************************************************/
// Fragment tags
//******************************************************************************************/

    const val MAP_FRAGMENT = "MAP_FRAGMENT"
    /**
     * Each fragment tag equals its own constant name, so each tag is unique among the four.
     */
    const val SAMPLES_FRAGMENT = "SAMPLES_FRAGMENT"
    const val ACTIVITIES_FRAGMENT = "ACTIVITIES_FRAGMENT"
    const val BLOCKS_FRAGMENT = "BLOCKS_FRAGMENT"

//******************************************************************************************/
// Sync Dialog tags
//******************************************************************************************/

    const val DIALOG_DOWNLOAD_FARMS = "DOWNLOAD_FARMS"
    /**
     * Every sync dialog tag has a distinct value, so a tag identifies which download, upload,
     * update or cleanup step a dialog belongs to.
     */
    const val DIALOG_DOWNLOAD_THINGS = "DOWNLOAD_THINGS"
    const val DIALOG_DOWNLOAD_ACTIVITIES = "DOWNLOAD_ACTIVITIES"
    const val DIALOG_DOWNLOAD_ACTIVITY_PHOTOS = "DOWNLOAD_ACTIVITY_PHOTOS"
    const val DIALOG_DOWNLOAD_PROPERTY_TYPES = "DOWNLOAD_PROPERTY_TYPES"
    const val DIALOG_DOWNLOAD_ATTACHMENTS = "DOWNLOAD_ATTACHMENTS"
    const val DIALOG_DOWNLOAD_ACTIVITY_TYPE_CATEGORIES = "DOWNLOAD_ACTIVITY_TYPE_CATEGORIES"
    const val DIALOG_DOWNLOAD_ACTIVITY_TYPES = "DOWNLOAD_ACTIVITY_TYPES"
    const val DIALOG_UPLOAD_BLOCKS = "UPLOAD_BLOCKS"
    const val DIALOG_UPLOAD_SAMPLES = "UPLOAD_SAMPLES"
    const val DIALOG_UPLOAD_THING_DETAILS = "UPLOAD_THING_DETAILS"
    const val DIALOG_UPLOAD_ACTIVITIES = "UPLOAD_ACTIVITIES"
    const val DIALOG_UPLOAD_ACTIVITY_PHOTOS = "UPLOAD_ACTIVITY_PHOTOS"
    const val DIALOG_UPDATE_ACTIVITIES = "UPDATE_ACTIVITIES"
    const val DIALOG_CLEAN_DATABASE = "CLEAN_DATABASE"

//******************************************************************************************/
// Map constants
//******************************************************************************************/

    const val SAMPLE_TYPE = "SAMPLE"
    /**
     * Together with SAMPLE_TYPE, this is a value of Thing.type. WriteTagViewModel puts THING
     * records in the first section and SAMPLE records in the second.
     */
    const val THING_TYPE = "THING"
    /**
     * This is the multiplier from seconds to milliseconds, so 5 seconds becomes 5000.
     */
    const val MILLISECONDS_IN_A_SECOND = 1000
    /**
     * This is a hue in degrees for default sample pins. The colour constants below are six hex
     * digits with no leading #.
     */
    const val DEFAULT_SAMPLE_HUE = 280.0f
    const val DEFAULT_SAMPLE_COLOUR = "8E4ED6"
    const val MAPS_PIN_ACTIVITY_HUE_COLOR = 115.0f
    const val DEFAULT_BLOCK_COLOUR = "3688BF"
    const val MAPS_PIN_TRANSPARENCY = 0.6f

//******************************************************************************************/
// Activity constants
//******************************************************************************************/

    const val ACTIVITY_TYPE_DECIMAL = "DECIMAL"
    const val ACTIVITY_TYPE_STRING = "STRING"
    const val ACTIVITY_TYPE_ACTIVE = ""
    const val ACTIVITY_TYPE_NUMERIC_CATEGORY = "NUMERIC_CATEGORY"

//******************************************************************************************/
// Property constants
//******************************************************************************************/

    const val PROPERTY_TYPE_INTEGER = "INTEGER"
    /**
     * PROPERTY_TYPE_DECIMAL and ACTIVITY_TYPE_DECIMAL share the value DECIMAL, and both STRING
     * constants share STRING. Code comparing a type string therefore cannot tell from the value
     * alone which family it came from.
     */
    const val PROPERTY_TYPE_DECIMAL = "DECIMAL"
    const val PROPERTY_TYPE_DATE = "DATE"
    const val PROPERTY_TYPE_STRING = "STRING"

    const val SECTORMENTOR = "sectormentor"
    const val SOILMENTOR = "soilmentor"

    /**
     * These are integer codes for write and read scanning, and they must stay distinct for code
     * that branches on them.
     */
    const val SCAN_MODE_WRITE_TAG = 101
    const val SCAN_MODE_READ_TAG = 102
}
