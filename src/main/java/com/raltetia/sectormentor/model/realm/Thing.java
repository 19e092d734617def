/*
 * Realm-stored record for an item whose type is THING or another value such as SAMPLE, holding its
 * id, parent and farm links, sync flags, an optional point location, a flat list of boundary
 * values and a display colour. The constructors fill in defaults such as empty lists, an empty
 * description and a colour chosen from the type. getParent and getFullName find the parent through
 * parentId in a Realm that the caller supplies. The six-digit hex colour string drives the drawing
 * helpers. It is parsed into stroke and translucent fill colours, and it is looked up in two fixed
 * tables for a hue and a marker drawable. Missing or unknown colours fall back to the non-THING
 * default.
 */
package com.raltetia.sectormentor.model.realm;

import android.graphics.Color;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.raltetia.sectormentor.R;
import com.raltetia.sectormentor.network.ExcludeFromJsonSerialisation;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Thing extends RealmObject {
    /**
     * These are field-name strings matching the Realm fields below, used when building queries
     * such as the one in getParent. THING_TYPE and SAMPLE_TYPE are values of the type field, not
     * field names.
     */
    public static final String FARM_ID = "farmId";
    public static final String THING_TYPE = "THING";
    public static final String SAMPLE_TYPE = "SAMPLE";
    public static final String PARENT_ID = "parentId";
    public static final String TAG_UUID = "tagUUID";
    public static final String LAST_UPDATED = "lastUpdated";
    public static final String DELETED = "deleted";
    public static final String UPDATE_NEEDED = "updateNeeded";
    public static final String BOUNDARIES = "boundaries";
    public static final String IS_UPLOADED = "isUploaded";
    public static final String DESCRIPTION = "description";
    public static final String COLOUR = "colour";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * This is the primary key, so ids must be unique among stored Things. getParent matches
     * parentId against it.
     */
    @ExcludeFromJsonSerialisation
    @PrimaryKey
    private int id;
    private String name;
    private String type;
    /**
     * Gson reads and writes this field and the others marked with SerializedName under the given
     * snake_case keys.
     */
    @SerializedName("tag_uuid")
    private String tagUUID;
    @SerializedName("farm_id")
    private Integer farmId;
    @SerializedName("parent_id")
    private Integer parentId;
    @SerializedName("last_updated")
    private Long lastUpdated;
    private RealmList<Property> properties;
    private boolean deleted;
    @ExcludeFromJsonSerialisation
    private boolean isUploaded;
    @ExcludeFromJsonSerialisation
    private boolean updateNeeded;
    /**
     * Values are stored flat rather than as pairs. getTruncatedBoundaries groups consecutive
     * values into pairs.
     */
    private RealmList<Double> boundaries;
    private String description;
    private String colour;
    private Double latitude;
    private Double longitude;

    /**
     * Keys are the uppercase six-digit hex strings stored in colour. Lookup is case-sensitive, so
     * e31a1c misses and getHue falls back to its default.
     */
    private static final Map<String, Float> HUES = Map.of(
            "66BB6A", 155F,
            "A6CEE3", 191F,
            "3893FF", 208F,
            "3688BF", 222F,
            "0354B2", 258F,
            "6969BF", 268F,
            "8E4ED6", 280F,
            "D88AC4", 297F,
            "FF7F00", 33F,
            "E31A1C", 0F);

    /**
     * Uses the same keys as HUES, each mapped to a marker drawable resource.
     */
    private static final Map<String, Integer> MAP_MARKERS = Map.of(
            "66BB6A", R.drawable.map_marker_66bb6a,
            "A6CEE3", R.drawable.map_marker_a6cee3,
            "3893FF", R.drawable.map_marker_3893ff,
            "3688BF", R.drawable.map_marker_3688bf,
            "0354B2", R.drawable.map_marker_0354b2,
            "6969BF", R.drawable.map_marker_6969bf,
            "8E4ED6", R.drawable.map_marker_8e4ed6,
            "D88AC4", R.drawable.map_marker_d88ac4,
            "FF7F00", R.drawable.map_marker_ff7f00,
            "E31A1C", R.drawable.map_marker_e31a1c);

    public Thing() {
    }

    /**
     * Sets isUploaded to true, so objects built this way count as already uploaded. parentId stays
     * null.
     */
    public Thing(int id, String name, String type, Integer farmId) {
        this(id, name, type, farmId, true);
    }

    public Thing(int id, String name, String type, Integer farmId, boolean isUploaded) {
        this(id, name, type, farmId, null, isUploaded);
    }

    /**
     * Starts the item as not deleted and with no update needed. It gets empty properties and
     * boundaries, an empty description, and a colour from getDefaultColour, which requires a
     * non-null type.
     */
    public Thing(int id, String name, String type, Integer farmId, Integer parentId, boolean isUploaded) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.farmId = farmId;
        this.parentId = parentId;
        this.deleted = false;
        this.properties = new RealmList<>();
        this.isUploaded = isUploaded;
        this.updateNeeded = false;
        this.boundaries = new RealmList<>();
        this.description = "";
        this.colour = getDefaultColour(type);
    }

    /**
     * Unlike the chain above, this sets the tag and coordinates and leaves isUploaded and
     * updateNeeded at their false defaults.
     */
    public Thing(int id, String name, String type, String tagUUID, Integer farmId, Integer parentId, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.tagUUID = tagUUID;
        this.farmId = farmId;
        this.parentId = parentId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deleted = false;
        this.properties = new RealmList<>();
        this.boundaries = new RealmList<>();
        this.description = "";
        this.colour = getDefaultColour(type);
    }

    /**
     * Copies every argument as given, including the lists. Colour and lastUpdated are not set, so
     * colour stays null and the hue and marker lookups return their defaults. The Boolean
     * arguments are unboxed into primitive fields, so passing null for any of them throws a
     * NullPointerException.
     */
    public Thing(int id, String name, Integer farmId, Integer parentId, String type, String description, String tagUUID, Boolean deleted, Boolean isUploaded, Boolean updateNeeded, RealmList<Property> properties, RealmList<Double> boundaries, Double latitude, Double longitude) {
        this.id = id;
        this.name = name;
        this.farmId = farmId;
        this.parentId = parentId;
        this.type = type;
        this.description = description;
        this.tagUUID = tagUUID;
        this.deleted = deleted;
        this.isUploaded = isUploaded;
        this.updateNeeded = updateNeeded;
        this.properties = properties;
        this.boundaries = boundaries;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only THING items return their bare name; any other type is prefixed with its parent's name.
     * For example, parent North and name A1 give "North: A1". A non-THING item needs its parent
     * stored in the given Realm, because a null parent makes this throw.
     */
    public String getFullName(Realm realm) {
        if (getType().equals(THING_TYPE)) {
            return getName();
        }

        Thing parent = getParent(realm);
        return parent.getName() + ": " + getName();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTagUUID() {
        return tagUUID;
    }

    public void setTagUUID(String tagUUID) {
        this.tagUUID = tagUUID;
    }

    public Integer getFarmId() {
        return farmId;
    }

    public void setFarmId(Integer farmId) {
        this.farmId = farmId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Thing getParent(Realm realm) {
        // findFirst returns null when no stored Thing has this id.
        return realm.where(Thing.class).equalTo(ID, getParentId()).findFirst();
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public RealmList<Property> getProperties() {
        return properties;
    }

    public void setProperties(RealmList<Property> properties) {
        this.properties = properties;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    public void setUpdateNeeded(boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public RealmList<Double> getBoundaries() {
        return boundaries;
    }

    /**
     * Pairs the values in order: [1.0, 2.0, 3.0, 4.0] becomes (1.0, 2.0) and (3.0, 4.0). Each pass
     * advances i by two, so the list must hold an even count for the last pair to be complete.
     */
    public List<Pair<Double, Double>> getTruncatedBoundaries() {
        List<Pair<Double, Double>> list = new ArrayList<>();

        for (int i = 0; i < boundaries.size(); ) {
            list.add(Pair.create(boundaries.get(i++), boundaries.get(i++)));
        }

        return list;
    }

    public void setBoundaries(RealmList<Double> boundaries) {
        this.boundaries = boundaries;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColour() {
        return colour;
    }

    /**
     * THING items get 3688BF and every other type gets 8E4ED6, the same fallback that getHue and
     * getMapMarker use. equals is called on type, so type must not be null.
     */
    private String getDefaultColour(String type) {
        if (type.equals(THING_TYPE)) {
            return "3688BF";
        }

        return "8E4ED6";
    }

    public Integer getStrokeColourInt() {
        // Color.parseColor needs the leading #. It throws IllegalArgumentException when the text
        // is not a valid colour.
        return Color.parseColor("#" + getColour());
    }

    public Integer getFillColourInt() {
        // The 80 prefix builds an AARRGGBB string, so the fill is the stroke colour at alpha 0x80,
        // which is 128 of 255 or about half opacity.
        return Color.parseColor("#80" + getColour());
    }

    public Float getHue() {
        // The null check must come first, because maps created by Map.of throw a
        // NullPointerException from containsKey(null).
        if (getColour() != null && HUES.containsKey(getColour())){
            return HUES.get(getColour());
        }

        // Unknown or missing colours use the hue of the non-THING default (280).
        return HUES.get("8E4ED6");
    }

    /**
     * Uses the same null check and fallback as getHue. It returns the marker for the non-THING
     * default colour when the colour is missing or not in the table.
     */
    public Integer getMapMarker() {
        if (getColour() != null && MAP_MARKERS.containsKey(getColour())){
            return MAP_MARKERS.get(getColour());
        }

        return R.drawable.map_marker_8e4ed6;
    }
}
