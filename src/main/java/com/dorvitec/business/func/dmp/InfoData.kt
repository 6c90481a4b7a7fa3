/*
 * Holds the profile value types: a three-valued gender, a birthday whose text form round-trips
 * through parse, and age groups chosen from an age.
 */
package com.dorvitec.business.func.dmp

/**
 * 用户画像数据
 */
object InfoData {

    enum class Gender {
        MALE, FEMALE, UNKNOWN
    }

    /**
     * 生日，[toString] 的结果可由 [parse] 还原
     */
    data class Birthday(val year: Int, val month: Int, val day: Int) {
        override fun toString(): String = "$year-$month-$day"

        companion object {
            @JvmStatic
            fun parse(text: String): Birthday {
                val parts = text.split("-")
                // Expects at least three dash-separated integers, so "1990-5-3" gives
                // Birthday(1990, 5, 3). Fewer parts or a non-number throws, and any parts after
                // the third are ignored.
                return Birthday(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
            }
        }
    }

    /**
     * 年龄段，[value] 为该年龄段的代表年龄
     */
    enum class AgeGroup(val value: Int, private val maxAge: Int) {
        UNDER_18(16, 17),
        AGE_18_24(21, 24),
        AGE_25_34(30, 34),
        AGE_35_44(40, 44),
        AGE_45_54(50, 54),
        AGE_55_64(60, 64),
        AGE_65_PLUS(70, Int.MAX_VALUE);

        companion object {
            /**
             * Returns the first group in declaration order whose maxAge is at least age. For
             * example, 30 gives AGE_25_34, and 17 or less, negatives included, gives UNDER_18.
             * Anything 65 or over gives AGE_65_PLUS, since its maxAge is Int.MAX_VALUE.
             */
            @JvmStatic
            fun CREATE(age: Int): AgeGroup = values().first { age <= it.maxAge }
        }
    }
}
