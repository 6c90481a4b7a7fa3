/*
 * Keeps a per-type in-memory cache in front of one SharedPreferences file, reached through a
 * lazily created process-wide singleton. The put methods and removeKey update the cache at once
 * and queue the disk write as a message to a private Handler on its own HandlerThread, so they
 * return before the commit. The get methods read through the cache and fill it on the first miss.
 * The setIntValue and setStringValue paths instead commit on the calling thread, then reopen the
 * preferences and pass the new object to the handler through a queued message. Reads by SettingId
 * or by key can fall back to a default found among the app's resources when the key was never
 * stored.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dorvitec.business.config.SettingConst
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

/**
 * Built only through getInstance; the context is used once, to open the preferences file.
 */
class SharePreUtils private constructor(context: Context) {
    /**
     * One cache per value type. A key present with a null value means removed, so the getters
     * answer their default without reading the file.
     */
    private val mLongMap = HashMap<String?, Long?>()
    private val mIntMap = HashMap<String?, Int?>()
    private val mStringMap = HashMap<String?, String?>()
    private val mBoolMap = HashMap<String?, Boolean?>()
    /**
     * Replaced after every synchronous write by updatePreferences; the handler keeps its own
     * reference and swaps it later on its own thread.
     */
    private var mPrefs: SharedPreferences
    private val mHandler: SharedPreferenceHandler

    init {
        mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        // The thread is started before its looper is read, because HandlerThread.getLooper waits
        // until the looper of a started thread is ready.
        val handlerThread = HandlerThread(StringFog.decrypt(""))
        handlerThread.start()
        mHandler = SharedPreferenceHandler(handlerThread.looper, mPrefs)
    }

    /**
     * Checks the caches in the order long, int, string, bool and answers from the first map
     * holding the key, reading the file only when none does. After removeKey all four maps hold
     * the key with null, so this returns false even before the queued disk removal runs.
     */
    operator fun contains(key: String): Boolean {
        return if (mLongMap.containsKey(key)) {
            mLongMap[key] != null
        } else if (mIntMap.containsKey(key)) {
            mIntMap[key] != null
        } else if (mStringMap.containsKey(key)) {
            mStringMap[key] != null
        } else if (mBoolMap.containsKey(key)) {
            mBoolMap[key] != null
        } else {
            mPrefs.contains(key)
        }
    }

    /**
     * Nulls the key in all four caches rather than deleting it, so later getters answer their
     * defaults without touching the file, which is cleaned on the handler thread.
     */
    fun removeKey(key: String): SharePreUtils {
        mIntMap[key] = null
        mLongMap[key] = null
        mStringMap[key] = null
        mBoolMap[key] = null
        mHandler.remove(key)
        return this
    }

    /**
     * The cache is written before the commit is queued, so an immediate getBoolean already sees
     * the value; returning this lets calls be chained.
     */
    fun putBoolean(key: String, value: Boolean): SharePreUtils {
        mBoolMap[key] = value
        mHandler.sendBoolean(key, value)
        return this
    }

    /**
     * Answers from the cache when the key is there, with null meaning removed, else reads the file
     * once and caches the result. Example: a first getBoolean(k, true) on an absent key caches
     * true, so a later getBoolean(k, false) also returns true.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return if (mBoolMap.containsKey(key)) {
            mBoolMap[key] ?: defaultValue
        } else {
            val v: Boolean = mPrefs.getBoolean(key, defaultValue)
            mBoolMap[key] = v
            v
        }
    }

    fun putInt(key: String, value: Int): SharePreUtils {
        mIntMap[key] = value
        mHandler.sendInt(key, value)
        return this
    }

    /**
     * Same read-through rule as getBoolean, including caching the first default.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return if (mIntMap.containsKey(key)) {
            mIntMap[key] ?: defaultValue
        } else {
            val v = mPrefs.getInt(key, defaultValue)
            mIntMap[key] = v
            v
        }
    }

    fun putLong(key: String, value: Long): SharePreUtils {
        mLongMap[key] = value
        mHandler.sendLong(key, value)
        return this
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return if (mLongMap.containsKey(key)) {
            mLongMap[key] ?: defaultValue
        } else {
            val v = mPrefs.getLong(key, defaultValue)
            mLongMap[key] = v
            v
        }
    }

    /**
     * A null value is cached as null, so getString answers its default; on the handler thread,
     * Editor.putString with null removes the entry.
     */
    fun putString(key: String, value: String?): SharePreUtils {
        mStringMap[key] = value
        mHandler.sendString(key, value)
        return this
    }

    fun getString(key: String, defaultValue: String?): String? {
        return if (mStringMap.containsKey(key)) {
            mStringMap[key] ?: defaultValue
        } else {
            val v: String? = mPrefs.getString(key, defaultValue)
            mStringMap[key] = v
            v
        }
    }

    fun setStringValue(id: SettingId, value: String?) {
        setStringValue(getKey(id), value)
    }

    /**
     * Returns 0 when the key is neither stored nor found as a resource default.
     */
    fun getIntValue(id: SettingId): Int {
        return getIntValue(getKey(id), 0)
    }

    fun setIntValue(id: SettingId, value: Int) {
        setIntValue(getKey(id), value)
    }

    /**
     * Unlike putInt, this commits on the calling thread and then reloads mPrefs through writeBack;
     * no message carries the value to the handler.
     */
    private fun setIntValue(key: String?, value: Int) {
        mIntMap[key] = value
        val editor = mPrefs.edit()
        editor.putInt(key, value)
        writeBack(editor)
    }

    fun getStringValue(id: SettingId): String? {
        return getStringValue(getKey(id), SettingConst.EMPTY_STRING)
    }

    /**
     * Reopens the file from wwkk.app() and queues the new object to the handler, so the handler's
     * later edits use it.
     */
    private fun updatePreferences(context: Context?) {
        mPrefs = wwkk.app().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        mHandler.updateSharedPreferences(mPrefs)
    }

    private fun getKey(id: SettingId?): String? {
        return id?.baseKey
    }

    /**
     * Falls back to a default from resources (integer, string or bool) when the key was never stored.
     */
    private fun getIntValue(key: String?, defaultValue: Int): Int {
        // A null key, as from a null SettingId, gives 0 whatever defaultValue is.
        if (key == null) {
            return 0
        }

        // A stored or cached key wins; otherwise a resource default is tried, and defaultValue is
        // used only when no resource matches.
        return if (contains(key)) {
            getInt(key, defaultValue)
        } else {
            val re = getDefaultValueFromRes(wwkk.app(), key) ?: return defaultValue
            re as Int
        }
    }

    /**
     * Same lookup order as the int version, but a null key yields null rather than defaultValue.
     */
    fun getStringValue(key: String?, defaultValue: String?): String? {
        return if (key == null) {
            null
        } else if (contains(key)) {
            getString(key, defaultValue)
        } else {
            val re = getDefaultValueFromRes(wwkk.app(), key) ?: return defaultValue
            re as String
        }
    }

    fun setStringValue(key: String?, value: String?) {
        mStringMap[key] = value
        val editor = mPrefs.edit()
        editor.putString(key, value)
        writeBack(editor)
    }

    /**
     * commit() blocks the caller until the write finishes; the reload that follows sends the
     * handler the fresh object via MSG_UPDATE_PREFERENCE.
     */
    private fun writeBack(editor: SharedPreferences.Editor) {
        editor.commit()
        updatePreferences(wwkk.app())
    }

    /**
     * Builds a resource name from the package name, a constant infix and the key. It then tries
     * three lookups in a fixed order, returning the first hit read as an integer, a string or a
     * boolean. getIdentifier returns 0 when nothing matches, hence the > 0 tests. Any exception is
     * printed and treated as no match, giving null.
     */
    private fun getDefaultValueFromRes(context: Context, key: String): Any? {
        val defaultKey =
            wwkk.app().packageName + StringFog.decrypt("") + key
        val res = context.resources
        try {
            val intId =
                res.getIdentifier(defaultKey, StringFog.decrypt(""), null)
            if (intId > 0) {
                return res.getInteger(intId)
            }

            val strId = res.getIdentifier(defaultKey, StringFog.decrypt(""), null)
            if (strId > 0) {
                return context.getString(strId)
            }

            val boolId = res.getIdentifier(defaultKey, StringFog.decrypt(""), null)
            if (boolId > 0) {
                return res.getBoolean(boolId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The section and key are joined with a constant infix into one key, so these values share the
     * caches and the file with plain keys.
     */
    fun getBooleanValue(section: String, key: String, defVal: Boolean): Boolean {
        return getBoolean(section + StringFog.decrypt("") + key, defVal)
    }

    fun setBooleanValue(section: String, key: String, value: Boolean) {
        putBoolean(section + StringFog.decrypt("") + key, value)
    }

    /**
     * Runs on the HandlerThread and applies queued edits in the order they were sent, each with
     * its own commit. Its preferences reference is swapped only when MSG_UPDATE_PREFERENCE is
     * handled, so edits queued before a swap still go to the earlier object.
     */
    private class SharedPreferenceHandler internal constructor(
        looper: Looper,
        sharedPreferences: SharedPreferences?
    ) :
        Handler(looper) {

        private var sharedPreferences: SharedPreferences? = sharedPreferences
        /**
         * Written on the caller's thread and read on the handler thread when the update message
         * arrives; if two updates are queued, both messages read the latest value.
         */
        private var mUpdatedSharedPreferences: SharedPreferences? = null
        internal fun updateSharedPreferences(updatedPreferences: SharedPreferences?) {
            mUpdatedSharedPreferences = updatedPreferences
            sendEmptyMessage(MSG_UPDATE_PREFERENCE)
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_UPDATE_PREFERENCE) {
                sharedPreferences = mUpdatedSharedPreferences
            } else {
                // An edit is dropped when no preferences object is set, when the message has no
                // data, or when the key is empty.
                if (sharedPreferences == null) {
                    return
                }
                val data = msg.data ?: return
                val key = data.getString(EXTRA_KEY)
                if (!TextUtils.isEmpty(key)) {
                    try {
                        when (msg.what) {
                            // commit blocks only this handler thread, not the thread that called
                            // put or removeKey.
                            MSG_REMOVE -> sharedPreferences!!.edit()
                                .remove(key).commit()

                            MSG_SET_LONG -> {
                                val l = data.getLong(EXTRA_VALUE)
                                sharedPreferences!!.edit().putLong(
                                    key, l
                                ).commit()
                            }

                            MSG_SET_INT -> {
                                val i = data.getInt(EXTRA_VALUE)
                                sharedPreferences!!.edit().putInt(
                                    key, i
                                ).commit()
                            }

                            MSG_SET_STRING -> {
                                val s = data.getString(EXTRA_VALUE)
                                sharedPreferences!!.edit().putString(
                                    key, s
                                ).commit()
                            }

                            MSG_SET_BOOL -> {
                                val b = data.getBoolean(EXTRA_VALUE)
                                sharedPreferences!!.edit().putBoolean(
                                    key, b
                                ).commit()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Each sender packs the key into a Bundle, plus the value for every code except remove;
         * handleMessage reads them back under the same two extra names.
         */
        internal fun remove(key: String) {
            val message = Message()
            message.what = MSG_REMOVE
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            message.data = bundle
            sendMessage(message)
        }

        internal fun sendLong(key: String, value: Long) {
            val message = Message()
            message.what = MSG_SET_LONG
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putLong(EXTRA_VALUE, value)
            message.data = bundle
            sendMessage(message)
        }

        internal fun sendInt(key: String, value: Int) {
            val message = Message()
            message.what = MSG_SET_INT
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putInt(EXTRA_VALUE, value)
            message.data = bundle
            sendMessage(message)
        }

        internal fun sendString(key: String, value: String?) {
            val message = Message()
            message.what = MSG_SET_STRING
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putString(EXTRA_VALUE, value)
            message.data = bundle
            sendMessage(message)
        }

        internal fun sendBoolean(key: String, value: Boolean) {
            val message = Message()
            message.what = MSG_SET_BOOL
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY, key)
            bundle.putBoolean(EXTRA_VALUE, value)
            message.data = bundle
            sendMessage(message)
        }

        companion object {
            private val EXTRA_KEY: String = StringFog.decrypt("")

            private val EXTRA_VALUE: String = StringFog.decrypt("")

            /**
             * Code 1 is handled apart from the edit codes 2 to 6, and only the edit codes need a
             * key.
             */
            private const val MSG_UPDATE_PREFERENCE = 1

            private const val MSG_REMOVE = 2

            private const val MSG_SET_LONG = 3

            private const val MSG_SET_INT = 4

            private const val MSG_SET_STRING = 5

            private const val MSG_SET_BOOL = 6
        }
    }

    companion object {
        /**
         * Volatile, so the unlocked first check in getInstance sees a fully published instance.
         */
        @Volatile
        private var sInstance: SharePreUtils? = null
        /**
         * Set to true inside the lock right after the instance is created.
         */
        private var initialized = false

        /**
         * Whether [getInstance] has been called at least once in this process (singleton created).
         */
        fun isInitialized(): Boolean {
            return initialized
        }

        private fun setInitialized(value: Boolean) {
            initialized = value
        }

        @JvmStatic
        fun getInstance(): SharePreUtils = getInstance(wwkk.app())

        /**
         * Only the context of the first call is used; later calls return the existing instance
         * whatever context they pass.
         */
        @JvmStatic
        fun getInstance(context: Context): SharePreUtils {
            // Double-checked locking
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = SharePreUtils(context)
                        setInitialized(true)
                    }
                }
            }
            return sInstance!!
        }

        @JvmField
        val APPSFLYER_NEXT_ACTIVE_TIME: String =
            StringFog.decrypt("")
        @JvmField
        val FIRST_INSTALL_TIME: String =
            StringFog.decrypt("")
        @JvmField
        val EFFECTIVE_OPEN: String =
            StringFog.decrypt("")
        @JvmField
        val CATEGORY_RETENTION_REPORTED: String =
            StringFog.decrypt("")
        @JvmField
        val WKBASE_LAST_ACTIVATE_SUCCESS_TIME: String =
            StringFog.decrypt("")
        @JvmField
        val ADVERTISING_ID: String =
            StringFog.decrypt("")
        /**
         * Name of the single file opened by the constructor and by updatePreferences.
         */
        @JvmField
        val PREFERENCES_NAME: String = StringFog.decrypt("")
    }
}
