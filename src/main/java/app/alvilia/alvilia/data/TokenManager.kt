/*
 * Keeps the login token, user id and avatar in one private SharedPreferences file as process-wide
 * state. init must run before any other call, because prefs is lateinit and any earlier access
 * throws.
 */
package app.alvilia.alvilia.data

import android.content.Context
import android.content.SharedPreferences

object TokenManager {
    private const val PREFS_NAME = "waifu_prefs"
    private const val KEY_TOKEN = "anilist_token"
    private const val KEY_USER_ID = "anilist_user_id"
    private const val KEY_AVATAR = "anilist_user_avatar"
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun saveToken(token: String) {
        // commit writes synchronously, so the token is stored when this returns, whereas saveUser
        // uses apply and writes in the background.
        prefs.edit().putString(KEY_TOKEN, token).commit()
    }

    fun getToken(): String? {
        return prefs.getString(KEY_TOKEN, null)
    }

    fun saveUser(id: Int, avatar: String) {
        prefs.edit()
            .putInt(KEY_USER_ID, id)
            .putString(KEY_AVATAR, avatar)
            .apply()
    }

    fun getAvatar(): String? {
        return prefs.getString(KEY_AVATAR, null)
    }

    fun getUserId(): Int {
        // Returns -1 when no id has been saved, including after clear.
        return prefs.getInt(KEY_USER_ID, -1)
    }

    fun clear() {
        // Removes every key in the file at once, synchronously.
        prefs.edit().clear().commit()
    }
}
