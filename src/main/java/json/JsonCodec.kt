package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * The Gson setup used to write request bodies and read response data.
 */
class JsonCodec(val gson: Gson = GsonBuilder().disableHtmlEscaping().create()) {

    fun adapter(type: Type): TypeAdapter<*> = gson.getAdapter(TypeToken.get(type))
}
