/*
 * Persists OkHttp cookies in a private SharedPreferences file, with each cookie stored as a JSON
 * string. saveCookies writes the entries, and loadCookies reads back every entry, deletes expired
 * ones and returns those matching a URL. Keys combine the cookie name and domain but not the path,
 * so saving a cookie with the same name and domain overwrites the earlier one.
 */
package app.http.logging

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl
import org.json.JSONObject
import java.util.ArrayList

class PersistentCookieStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("okHttp_cookie_file", Context.MODE_PRIVATE)
    private val fileName: String = "okHttp_cookie_file"

    /**
     * Writes all nine Cookie properties so deserializeCookie can rebuild the cookie.
     */
    private fun serializeCookie(cookie: Cookie): String {
        val jsonObject = JSONObject()
        jsonObject.put("name", cookie.name)
        jsonObject.put("value", cookie.value)
        jsonObject.put("expiresAt", cookie.expiresAt)
        jsonObject.put("domain", cookie.domain)
        jsonObject.put("path", cookie.path)
        jsonObject.put("secure", cookie.secure)
        jsonObject.put("httpOnly", cookie.httpOnly)
        jsonObject.put("hostOnly", cookie.hostOnly)
        jsonObject.put("persistent", cookie.persistent)
        return jsonObject.toString()
    }

    /**
     * JSONObject getters throw JSONException when a field is missing or has the wrong type.
     */
    private fun deserializeCookie(string: String): Cookie {
        val jsonObject = JSONObject(string)
        val name = jsonObject.getString("name")
        val value = jsonObject.getString("value")
        val expiresAt = jsonObject.getLong("expiresAt")
        val domain = jsonObject.getString("domain")
        val path = jsonObject.getString("path")
        val secure = jsonObject.getBoolean("secure")
        val httpOnly = jsonObject.getBoolean("httpOnly")
        val hostOnly = jsonObject.getBoolean("hostOnly")
        jsonObject.getBoolean("persistent")
        val builder = Cookie.Builder()
        builder.name(name)
        builder.value(value).expiresAt(expiresAt)
        builder.path(path)
        // Host-only cookies are rebuilt with hostOnlyDomain, so they keep matching only the exact
        // host rather than subdomains.
        if (hostOnly) {
            builder.hostOnlyDomain(domain)
        } else {
            builder.domain(domain)
        }
        if (secure) {
            builder.secure()
        }
        if (httpOnly) {
            builder.httpOnly()
        }
        return builder.build()
    }

    // Cookies are stored under "name@domain" keys; an empty domain falls back to the request host.
    fun saveCookies(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.host
        for (cookie in cookies) {
            val key = cookie.name + "@" + (if (cookie.domain.isEmpty()) host else cookie.domain)
            // Each cookie is committed with its own apply().
            prefs.edit().putString(key, serializeCookie(cookie)).apply()
        }
    }

    private fun domainMatches(host: String, domain: String): Boolean {
        // The leading dot limits matches to real subdomains: host "api.site" matches domain
        // "site", but "mysite" does not.
        return host == domain || host.endsWith(".$domain")
    }

    fun loadCookies(url: HttpUrl): List<Cookie> {
        val host = url.host
        val cookies = ArrayList<Cookie>()
        // Every stored entry is scanned; expired entries are removed, and the rest are returned
        // when the key part after '@' and the cookie's own rules match the request.
        for ((key, value1) in prefs.all) {
            val cookie = deserializeCookie(value1.toString())
            if (cookie.expiresAt < System.currentTimeMillis()) {
                prefs.edit().remove(key).apply()
                continue
            }
            // The key's domain is checked first; Cookie.matches then applies the cookie's own
            // domain, path and secure rules to the URL.
            if (domainMatches(host, key.split("@")[1]) && cookie.matches(url)
            ) {
                cookies.add(cookie)
            }
        }
        return cookies
    }
}
