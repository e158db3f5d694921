package app.http.factory

import com.google.gson.Gson
import java.lang.reflect.Type
import retrofit2.converter.gson.GsonConverterFactory

/** The JSON side of every API client: one Gson for replies, and the Retrofit converter built on it. */
object ApiClientFactory {
    private val gson = Gson()

    val converterFactory: GsonConverterFactory = GsonConverterFactory.create(gson)

    fun create(): GsonConverterFactory = converterFactory

    fun parse(json: String, type: Type): Any? = gson.fromJson(json, type)
}
