// Stand-in for Gson's JsonObject/JsonElement under the obfuscated name the code calls
// (o000OoOO.OooOOOO), written from its callers in app/util2/PrefsKt.kt and backed by Gson:
// OooOo00() is-null, OooOOoo() is-primitive, Oooo0(key) has, OooOooo(key) get, OooO0Oo()/OooO0oo()/
// OooO()/OooOO0()/OooOOOO()/OooOOo() as boolean/double/float/int/long/string, OooOO0O() as array,
// OooOOO0() as object, OooOoOO(key, value) addProperty.
package o000OoOO

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

@JsonAdapter(OooOOOO.Adapter::class)
class OooOOOO(private val element: JsonElement = JsonObject()) {

    fun OooOo00(): Boolean = element.isJsonNull

    fun OooOOoo(): Boolean = element.isJsonPrimitive

    fun Oooo0(key: String?): Boolean = element.isJsonObject && element.asJsonObject.has(key)

    fun OooOooo(key: String?): OooOOOO = OooOOOO(element.asJsonObject.get(key) ?: JsonNull.INSTANCE)

    fun OooO0Oo(): Boolean = element.asBoolean

    fun OooO0oo(): Double = element.asDouble

    fun OooO(): Float = element.asFloat

    fun OooOO0(): Int = element.asInt

    fun OooOOOO(): Long = element.asLong

    fun OooOOo(): String = element.asString

    fun OooOO0O(): JsonArray = element.asJsonArray

    fun OooOOO0(): OooOOOO = OooOOOO(element.asJsonObject)

    fun OooOoOO(key: String, value: String?) = element.asJsonObject.addProperty(key, value)

    override fun toString(): String = element.toString()

    class Adapter : TypeAdapter<OooOOOO>() {
        override fun write(out: JsonWriter, value: OooOOOO?) {
            if (value == null) out.nullValue() else out.jsonValue(value.element.toString())
        }

        override fun read(reader: JsonReader): OooOOOO = OooOOOO(JsonParser.parseReader(reader))
    }
}
