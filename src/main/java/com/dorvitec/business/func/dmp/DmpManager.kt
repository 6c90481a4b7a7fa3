/*
 * Declares the profile component: create, init and destroy calls, reads of gender and birthday,
 * and recording of gender and of age as a number, a group or a date.
 */
package com.dorvitec.business.func.dmp

import com.dorvitec.business.func.dmp.InfoData.AgeGroup
import com.dorvitec.business.func.dmp.InfoData.Birthday
import com.dorvitec.business.func.dmp.InfoData.Gender

/**
 * 用户画像组件：记录并读取性别与年龄
 */
interface DmpManager {
    fun create()

    fun init()

    fun getGender(): Gender

    fun getBirthday(): Birthday?

    fun recordGender(gender: Gender?)

    fun recordAge(age: Int)

    fun recordAge(ageGroup: AgeGroup)

    fun recordAge(year: Int, month: Int, day: Int)

    fun destroy()
}
