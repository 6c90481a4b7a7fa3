/*
 * Wraps one named private SharedPreferences file and offers typed getters and setters for long,
 * int, float, string and boolean values, plus key removal. The file is opened lazily from
 * Fluyt.hostContext on first access. Every accessor goes through the lazy preferences property.
 * While no host context exists, reads return the caller's default, writes are dropped, and the
 * next call tries to open the file again. Exceptions from the platform are swallowed, so callers
 * never see a failure. Writes use apply, so they show in memory at once and reach disk
 * asynchronously.
 */
package com.android.fluyt.utils

import android.content.Context
import android.content.SharedPreferences

import com.android.fluyt.sdk.Fluyt

public class SharedPreferenceHelper(private val mFileName: String) {
  /**
   * Cached handle. It stays null until a host context is available, so the lookup is retried on
   * every access until it succeeds.
   */
  private var mPreferences: SharedPreferences? = null

  private val preferences: SharedPreferences?
    get() {
      if (mPreferences == null) {
        try {
          val context = Fluyt.hostContext
          if (context != null) {
            mPreferences = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE)
          }
        } catch (e: Exception) {
          // A failure to open only logs the stack trace and leaves the handle null, so this access
          // behaves as if there were no context.
          e.printStackTrace()
        }

      }
      return mPreferences
    }

  @JvmOverloads
  fun getLong(key: String, defaultValue: Long = 0): Long {
    var value = defaultValue
    val preferences = preferences
    if (preferences != null) {
      try {
        value = preferences.getLong(key, defaultValue)
      } catch (ignored: Exception) {
      }

    }
    return value
  }

  fun setLong(key: String, value: Long) {
    val preferences = preferences
    if (preferences != null) {
      try {
        // apply commits to the in-memory map right away, so a getLong called straight after sees
        // the new value even before the disk write finishes.
        preferences.edit().putLong(key, value).apply()
      } catch (ignored: Exception) {
      }

    }
  }

  /**
   * Read-then-write through getLong and setLong. A missing key counts as 0, so addLong("n", 5) on
   * an absent key stores 5.
   */
  fun addLong(key: String, value: Long) {
    setLong(key, getLong(key) + value)
  }

  @JvmOverloads
  fun getInt(key: String, defaultValue: Int = 0): Int {
    var value = defaultValue
    val preferences = preferences
    if (preferences != null) {
      try {
        value = preferences.getInt(key, defaultValue)
      } catch (ignored: Exception) {
      }

    }
    return value
  }

  fun setInt(key: String, value: Int) {
    val preferences = preferences
    if (preferences != null) {
      try {
        preferences.edit().putInt(key, value).apply()
      } catch (ignored: Exception) {
      }

    }
  }

  fun addInt(key: String, value: Int) {
    setInt(key, getInt(key) + value)
  }

  @JvmOverloads
  fun getFloat(key: String, defaultValue: Float = 0f): Float {
    var value = defaultValue
    val preferences = preferences
    if (preferences != null) {
      try {
        value = preferences.getFloat(key, defaultValue)
      } catch (ignored: Exception) {
      }

    }
    return value
  }

  fun setFloat(key: String, value: Float) {
    val preferences = preferences
    if (preferences != null) {
      try {
        preferences.edit().putFloat(key, value).apply()
      } catch (ignored: Exception) {
      }

    }
  }

  @JvmOverloads
  fun getString(key: String, defaultValue: String = ""): String? {
    var value: String? = defaultValue
    val preferences = preferences
    if (preferences != null) {
      try {
        value = preferences.getString(key, defaultValue)
      } catch (ignored: Exception) {
      }

    }
    return value
  }

  fun setString(key: String, value: String) {
    val preferences = preferences
    if (preferences != null) {
      try {
        preferences.edit().putString(key, value).apply()
      } catch (ignored: Exception) {
      }

    }
  }

  @JvmOverloads
  fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    var value = defaultValue
    val preferences = preferences
    if (preferences != null) {
      try {
        value = preferences.getBoolean(key, defaultValue)
      } catch (ignored: Exception) {
      }

    }
    return value
  }

  fun setBoolean(key: String, value: Boolean) {
    val preferences = preferences
    if (preferences != null) {
      try {
        preferences.edit().putBoolean(key, value).apply()
      } catch (ignored: Exception) {
      }

    }
  }

  /**
   * After removal, every getter returns its default for this key, as if it had never been set.
   */
  fun removeKey(key: String) {
    val preferences = preferences
    if (preferences != null) {
      try {
        preferences.edit().remove(key).apply()
      } catch (ignored: Exception) {
      }

    }
  }
}
