/*
 * Stores and reports user profile data, gender and age, through a single registered instance. Each
 * record call sends a usage event through wwkk.dp() with a version field, then saves the value in
 * shared preferences. getGender and getBirthday read the values back from there. Every age
 * overload derives whichever of age and birth year is missing from the current calendar year, then
 * hands off to the internal recordAge.
 */
package com.dorvitec.business.func.dmp

import com.dorvitec.business.func.dmp.InfoData.AgeGroup
import com.dorvitec.business.func.dmp.InfoData.Birthday
import com.dorvitec.business.func.dmp.InfoData.Gender
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog
import java.util.Calendar

/**
 * 用户画像组件
 */
class DmpManagerImpl private constructor() : DmpManager {

    internal var PATH_GENDER = StringFog.decrypt("")
    internal var PATH_AGE = StringFog.decrypt("")
    internal var USAGE_TYPE_DMP = StringFog.decrypt("")

    override fun create() {}

    override fun init() {}

    /**
     * A missing or unrecognised stored name falls back to UNKNOWN instead of throwing.
     */
    override fun getGender(): Gender {
        val genderStr = SharePreUtils.getInstance().getString(SF_KEY_GENDER, null)
        return if (null != genderStr) {
            try {
                Gender.valueOf(genderStr)
            } catch (ignore: IllegalArgumentException) {
                Gender.UNKNOWN
            }
        } else {
            Gender.UNKNOWN
        }
    }

    /**
     * Returns null when nothing is stored or when parsing throws; the parse error is only printed.
     */
    override fun getBirthday(): Birthday? {
        val birthdayStr: String? = SharePreUtils.getInstance().getString(SF_KEY_BIRTHDAY, null)
        birthdayStr?.let {
            try {
                return Birthday.parse(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun recordGender(gender: Gender?) {
        // A null gender is recorded and stored as UNKNOWN, so getGender later returns UNKNOWN.
        val safeGender = gender ?: Gender.UNKNOWN
        val pro = HashMap<String, Any>()
        pro[StringFog.decrypt("")] = safeGender.toString()
        pro[StringFog.decrypt("")] = VERSION
        wwkk.dp().recordByType(USAGE_TYPE_DMP, PATH_GENDER, pro)
        // Stores the enum name so that Gender.valueOf in getGender can restore it.
        SharePreUtils.getInstance().putString(SF_KEY_GENDER, safeGender.name)
    }

    override fun recordAge(age: Int) {
        val ageGroup = AgeGroup.CREATE(age)
        // The current year counts as age 1, so age 30 gives a birth year 29 years before the
        // current one, with month and day set to 1.
        val birthYear = Calendar.getInstance()
                .get(Calendar.YEAR) - age + 1
        recordAge(age, ageGroup, Birthday(birthYear, 1, 1))
    }

    override fun recordAge(ageGroup: AgeGroup) {
        // The group's value is used as the age, and the birth year comes from the same formula.
        val age = ageGroup.value
        val birthYear = Calendar.getInstance()
                .get(Calendar.YEAR) - age + 1
        recordAge(age, ageGroup, Birthday(birthYear, 1, 1))
    }

    override fun recordAge(year: Int, month: Int, day: Int) {
        // Inverse of the formula above: a person born in the current year gets age 1, and one born
        // 29 years earlier gets 30.
        val age = Calendar.getInstance().get(Calendar.YEAR) - year + 1
        val ageGroup = AgeGroup.CREATE(age)
        val birthday = Birthday(year, month, day)
        recordAge(age, ageGroup, birthday)
    }

    /**
     * Shared endpoint of all age overloads. The birthday string stored here is what getBirthday
     * later parses back with Birthday.parse.
     */
    internal fun recordAge(age: Int, ageGroup: AgeGroup, birthday: Birthday) {
        val pro = HashMap<String, Any>()
        pro[StringFog.decrypt("")] = age.toString()
        pro[StringFog.decrypt("")] = ageGroup.toString()
        pro[StringFog.decrypt("")] = birthday.toString()
        pro[StringFog.decrypt("")] = VERSION
        wwkk.dp().recordByType(USAGE_TYPE_DMP, PATH_AGE, pro.toMutableMap())
        SharePreUtils.getInstance().putString(SF_KEY_BIRTHDAY, birthday.toString())
    }

    override fun destroy() {
        //Do nothing
    }

    companion object {
        private val VERSION = StringFog.decrypt("")

        private val SF_KEY_GENDER = StringFog.decrypt("")
        private val SF_KEY_BIRTHDAY = StringFog.decrypt("")

        /**
         * Volatile together with the double-checked lock in registerInstance means at most one
         * instance is created, even under concurrent calls.
         */
        @Volatile
        private var instance: DmpManagerImpl? = null

        /**
         * Repeated calls hand the same instance to wwkk.Ext again.
         */
        fun registerInstance() {
            wwkk.Ext.setDmpManager(
                    instance
                            ?: synchronized(this) {
                                instance
                                        ?: DmpManagerImpl().also { instance = it }
                            })
        }
    }
}
