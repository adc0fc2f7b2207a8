package com.cylero.rajaapp.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Small key-value store over the app's default shared preferences; a missing key reads as 0 or "".
 */
class TinyDB(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A stored 0 and a missing key read the same.
     */
    fun getInt(key: String): Int = preferences.getInt(key, 0)

    /**
     * apply writes in the background; reads in this process see the value at once.
     */
    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
