/*
 * Takes a snapshot of a Thing's editable fields at construction and writes them as the PATCH body
 * through its own Gson adapter, which RestClient's Gson finds through the JsonAdapter annotation.
 * Later edits to the Thing do not change a body that is already built.
 */
package com.raltetia.sectormentor.network

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.raltetia.sectormentor.model.realm.Thing

/**
 * Body of a thing PATCH: the fields the app edits on an uploaded thing (the tag, the description
 * and the location), the ones whose edits set Thing.updateNeeded, and its properties as
 * ThingPatchRequest sends them. The sync stores the answer's properties over the local ones, so
 * they carry the local values, edits not yet sent included.
 */
@JsonAdapter(ThingSimpleForPatch.Adapter::class)
class ThingSimpleForPatch(thing: Thing) {
    val tagUUID: String? = thing.tagUUID
    val description: String? = thing.description
    val latitude: Double? = thing.latitude
    val longitude: Double? = thing.longitude
    /**
     * Each property becomes its type id and value, in the thing's property order. For example,
     * type 7 with "12.5" is written as {"property_type_id":7,"value":"12.5"}.
     */
    val properties: List<Pair<Int, String?>> = thing.properties.map { it.propertyTypeId to it.value }

    /**
     * Writes the four fields, nulls included: a tag moved to another thing is cleared here with
     * "tag_uuid": null, which Gson's default (nulls left out) would not send. A property with no
     * value is sent without one, as Gson sends ThingPatchRequest.
     */
    class Adapter : TypeAdapter<ThingSimpleForPatch>() {
        override fun write(out: JsonWriter, value: ThingSimpleForPatch?) {
            if (value == null) {
                out.nullValue()
                return
            }
            // The writer's setting is saved and put back in finally, so forcing nulls here does
            // not carry over to JSON the same writer writes afterwards.
            val serializeNulls = out.serializeNulls
            out.serializeNulls = true
            try {
                out.beginObject()
                out.name("tag_uuid").value(value.tagUUID)
                out.name("description").value(value.description)
                // The cast picks JsonWriter's value(Number) overload, which writes null for a
                // missing coordinate.
                out.name("latitude").value(value.latitude as Number?)
                out.name("longitude").value(value.longitude as Number?)
                out.name("properties").beginArray()
                for ((propertyTypeId, propertyValue) in value.properties) {
                    out.beginObject().name("property_type_id").value(propertyTypeId)
                    // The value is left out rather than written as null, because serializeNulls is
                    // on here and value(null) would write it.
                    if (propertyValue != null) out.name("value").value(propertyValue)
                    out.endObject()
                }
                out.endArray()
                out.endObject()
            } finally {
                out.serializeNulls = serializeNulls
            }
        }

        // Only ever sent, never received.
        override fun read(reader: JsonReader): ThingSimpleForPatch {
            throw UnsupportedOperationException("ThingSimpleForPatch is a request body only")
        }
    }
}
