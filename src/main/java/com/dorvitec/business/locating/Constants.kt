/*
 * Holds lookup values for choosing a server region from a mobile network code or a locale string:
 * field-length limits, the two default web ports, region codes, and per-country MCC and locale
 * strings gathered into EU and AP arrays. The string values come from StringFog.decrypt, so they
 * are computed once, when Constants is first initialized. The const values are inlined by the
 * compiler, so reading them does not trigger that initialization. The init block at the end sorts
 * the four group arrays before any outside code can reach them.
 */
package com.dorvitec.business.locating

import com.yz.fortune.runner.StringFog
import java.util.Locale

object Constants {

    /**
     * A mobile country code is three digits, and it forms the start of a network operator string.
     */
    const val MCC_LENGTH = 3

    /**
     * A mobile network code is two or three digits, so it follows the MCC and has no fixed length.
     */
    const val MNC_MIN_LENGTH = 2
    const val MNC_MAX_LENGTH = 3

    /**
     * These bounds are the MCC length plus the MNC bounds: 3 + 2 = 5 and 3 + 3 = 6.
     */
    const val MNC_NETWORK_MIN_LENGTH = 5
    const val MNC_NETWORK_MAX_LENGTH = 6

    /**
     * These are the standard default ports for HTTP and HTTPS.
     */
    const val HTTP_PORT = 80
    const val HTTPS_PORT = 443

    @JvmField val PROTOCOL_HTTP = StringFog.decrypt("")
    @JvmField val PROTOCOL_HTTPS = StringFog.decrypt("")

    /**
     * Each country value below is the result of a decrypt call, and each one is gathered into
     * MCC_EU further down.
     */
    @JvmField val MCC_AT = StringFog.decrypt("")
    @JvmField val MCC_BE = StringFog.decrypt("")
    @JvmField val MCC_BG = StringFog.decrypt("")
    @JvmField val MCC_CY = StringFog.decrypt("")
    @JvmField val MCC_HR = StringFog.decrypt("")
    @JvmField val MCC_CZ = StringFog.decrypt("")
    @JvmField val MCC_DK = StringFog.decrypt("")
    @JvmField val MCC_EE = StringFog.decrypt("")
    @JvmField val MCC_FI = StringFog.decrypt("")
    @JvmField val MCC_FR = StringFog.decrypt("")
    @JvmField val MCC_DE = StringFog.decrypt("")
    @JvmField val MCC_GR = StringFog.decrypt("")
    @JvmField val MCC_HU = StringFog.decrypt("")
    @JvmField val MCC_IE = StringFog.decrypt("")
    @JvmField val MCC_IT = StringFog.decrypt("")
    @JvmField val MCC_LV = StringFog.decrypt("")
    @JvmField val MCC_LT = StringFog.decrypt("")
    @JvmField val MCC_LU = StringFog.decrypt("")
    @JvmField val MCC_MT = StringFog.decrypt("")
    @JvmField val MCC_NL = StringFog.decrypt("")
    @JvmField val MCC_PL = StringFog.decrypt("")
    @JvmField val MCC_PT = StringFog.decrypt("")
    @JvmField val MCC_RO = StringFog.decrypt("")
    @JvmField val MCC_SK = StringFog.decrypt("")
    @JvmField val MCC_SI = StringFog.decrypt("")
    @JvmField val MCC_ES = StringFog.decrypt("")
    @JvmField val MCC_SE = StringFog.decrypt("")
    @JvmField val MCC_GB = StringFog.decrypt("")
    /**
     * This is a second entry under the GB suffix, and both GB entries are placed in MCC_EU.
     */
    @JvmField val MCC_GB_235 = StringFog.decrypt("")

    /**
     * These three values have no group of their own; they are listed in MCC_EU.
     */
    @JvmField val MCC_RU = StringFog.decrypt("")
    @JvmField val MCC_BY = StringFog.decrypt("")
    @JvmField val MCC_UA = StringFog.decrypt("")

    /**
     * These values, together with MCC_TW, make up MCC_AP. MCC_IN_405 is a second entry under the
     * IN suffix.
     */
    @JvmField val MCC_VN = StringFog.decrypt("")
    @JvmField val MCC_LA = StringFog.decrypt("")
    @JvmField val MCC_KH = StringFog.decrypt("")
    @JvmField val MCC_TH = StringFog.decrypt("")
    @JvmField val MCC_MM = StringFog.decrypt("")
    @JvmField val MCC_MY = StringFog.decrypt("")
    @JvmField val MCC_SG = StringFog.decrypt("")
    @JvmField val MCC_ID = StringFog.decrypt("")
    @JvmField val MCC_BN = StringFog.decrypt("")
    @JvmField val MCC_PH = StringFog.decrypt("")
    @JvmField val MCC_TL = StringFog.decrypt("")
    @JvmField val MCC_IN = StringFog.decrypt("")
    @JvmField val MCC_IN_405 = StringFog.decrypt("")
    @JvmField val MCC_TW = StringFog.decrypt("")

    /**
     * This value is kept outside MCC_EU and MCC_AP, so a membership check against those arrays
     * never covers it.
     */
    @JvmField val MCC_US_PATTERN = StringFog.decrypt("")

    /**
     * Only 0, 1, 3 and 4 are defined here, so code should compare against these names rather than
     * assume a continuous range.
     */
    const val SERVER_REGION_UNKNOWN = 0
    const val SERVER_REGION_US = 1
    const val SERVER_REGION_EU = 3
    const val SERVER_REGION_AP = 4

    val LOCALE_CHINA = Locale.CHINA.toString().replace(StringFog.decrypt(""), StringFog.decrypt(""))
    val LOCALE_US = Locale.US.toString().replace(StringFog.decrypt(""), StringFog.decrypt(""))

    /**
     * Some countries have two entries, such as BE (fr and nl), LU, MT, IE and ES. LOCALE_ES_US is
     * not put in either group array.
     */
    @JvmField val LOCALE_DE_AT = StringFog.decrypt("")
    @JvmField val LOCALE_FR_BE = StringFog.decrypt("")
    @JvmField val LOCALE_NL_BE = StringFog.decrypt("")
    @JvmField val LOCALE_BG_BG = StringFog.decrypt("")
    @JvmField val LOCALE_EL_CY = StringFog.decrypt("")
    @JvmField val LOCALE_HR_HR = StringFog.decrypt("")
    @JvmField val LOCALE_CS_CZ = StringFog.decrypt("")
    @JvmField val LOCALE_DA_DK = StringFog.decrypt("")
    @JvmField val LOCALE_ET_EE = StringFog.decrypt("")
    @JvmField val LOCALE_FI_FI = StringFog.decrypt("")
    @JvmField val LOCALE_FR_FR = StringFog.decrypt("")
    @JvmField val LOCALE_DE_DE = StringFog.decrypt("")
    @JvmField val LOCALE_EL_GR = StringFog.decrypt("")
    @JvmField val LOCALE_HU_HU = StringFog.decrypt("")
    @JvmField val LOCALE_EN_IE = StringFog.decrypt("")
    @JvmField val LOCALE_GA_IE = StringFog.decrypt("")
    @JvmField val LOCALE_IT_IT = StringFog.decrypt("")
    @JvmField val LOCALE_LV_LV = StringFog.decrypt("")
    @JvmField val LOCALE_LT_LT = StringFog.decrypt("")
    @JvmField val LOCALE_FR_LU = StringFog.decrypt("")
    @JvmField val LOCALE_DE_LU = StringFog.decrypt("")
    @JvmField val LOCALE_EN_MT = StringFog.decrypt("")
    @JvmField val LOCALE_MT_MT = StringFog.decrypt("")
    @JvmField val LOCALE_NL_NL = StringFog.decrypt("")
    @JvmField val LOCALE_PL_PL = StringFog.decrypt("")
    @JvmField val LOCALE_PT_PT = StringFog.decrypt("")
    @JvmField val LOCALE_RO_RO = StringFog.decrypt("")
    @JvmField val LOCALE_SK_SK = StringFog.decrypt("")
    @JvmField val LOCALE_SL_SI = StringFog.decrypt("")
    @JvmField val LOCALE_CA_ES = StringFog.decrypt("")
    @JvmField val LOCALE_ES_ES = StringFog.decrypt("")
    @JvmField val LOCALE_SV_SE = StringFog.decrypt("")
    @JvmField val LOCALE_EN_GB = StringFog.decrypt("")
    @JvmField val LOCALE_ES_US = StringFog.decrypt("")

    /**
     * These three values are listed in LOCALE_EU.
     */
    @JvmField val LOCALE_RU_RU = StringFog.decrypt("")
    @JvmField val LOCALE_BE_BY = StringFog.decrypt("")
    @JvmField val LOCALE_UK_UA = StringFog.decrypt("")

    /**
     * These values make up LOCALE_AP. SG and IN each have two language entries.
     */
    @JvmField val LOCALE_VI_VN = StringFog.decrypt("")
    @JvmField val LOCALE_LO_LA = StringFog.decrypt("")
    @JvmField val LOCALE_KM_KH = StringFog.decrypt("")
    @JvmField val LOCALE_TH_TH = StringFog.decrypt("")
    @JvmField val LOCALE_MY_MM = StringFog.decrypt("")
    @JvmField val LOCALE_MS_MY = StringFog.decrypt("")
    @JvmField val LOCALE_EN_SG = StringFog.decrypt("")
    @JvmField val LOCALE_ZH_SG = StringFog.decrypt("")
    @JvmField val LOCALE_IN_ID = StringFog.decrypt("")
    @JvmField val LOCALE_MS_BN = StringFog.decrypt("")
    @JvmField val LOCALE_EN_PH = StringFog.decrypt("")
    @JvmField val LOCALE_EN_IN = StringFog.decrypt("")
    @JvmField val LOCALE_HI_IN = StringFog.decrypt("")
    @JvmField val LOCALE_ZH_TW = StringFog.decrypt("")

    /**
     * This value is standalone and does not appear in any group array.
     */
    @JvmField val MNC_NETWORK_PATTERN = StringFog.decrypt("")

    /**
     * This array has 32 entries: 29 EU-suffix codes plus RU, BY and UA. Their listed order does
     * not matter, because init sorts the array in place. The array is public and mutable, so
     * writing into it would break the sorted order that searches depend on.
     */
    val MCC_EU: Array<String> = arrayOf(
        MCC_AT,
        MCC_BE,
        MCC_BG,
        MCC_CY,
        MCC_HR,
        MCC_CZ,
        MCC_DK,
        MCC_EE,
        MCC_FI,
        MCC_FR,
        MCC_DE,
        MCC_GR,
        MCC_HU,
        MCC_IE,
        MCC_IT,
        MCC_LV,
        MCC_LT,
        MCC_LU,
        MCC_MT,
        MCC_NL,
        MCC_PL,
        MCC_PT,
        MCC_RO,
        MCC_SK,
        MCC_SI,
        MCC_ES,
        MCC_SE,
        MCC_GB,
        MCC_GB_235,
        MCC_RU,
        MCC_BY,
        MCC_UA
    )

    /**
     * This array has 14 entries, and its order is replaced by the sort in init.
     */
    val MCC_AP: Array<String> = arrayOf(
        MCC_TW,
        MCC_VN,
        MCC_LA,
        MCC_KH,
        MCC_TH,
        MCC_MM,
        MCC_MY,
        MCC_SG,
        MCC_ID,
        MCC_BN,
        MCC_PH,
        MCC_TL,
        MCC_IN,
        MCC_IN_405
    )

    /**
     * This array has 36 entries. Like the MCC arrays, it is sorted in place by init, so any caller
     * that edits it must keep it sorted.
     */
    val LOCALE_EU: Array<String> = arrayOf(
        LOCALE_DE_AT,
        LOCALE_FR_BE,
        LOCALE_NL_BE,
        LOCALE_BG_BG,
        LOCALE_EL_CY,
        LOCALE_HR_HR,
        LOCALE_CS_CZ,
        LOCALE_DA_DK,
        LOCALE_ET_EE,
        LOCALE_FI_FI,
        LOCALE_FR_FR,
        LOCALE_DE_DE,
        LOCALE_EL_GR,
        LOCALE_HU_HU,
        LOCALE_EN_IE,
        LOCALE_GA_IE,
        LOCALE_IT_IT,
        LOCALE_LV_LV,
        LOCALE_LT_LT,
        LOCALE_FR_LU,
        LOCALE_DE_LU,
        LOCALE_EN_MT,
        LOCALE_MT_MT,
        LOCALE_NL_NL,
        LOCALE_PL_PL,
        LOCALE_PT_PT,
        LOCALE_RO_RO,
        LOCALE_SK_SK,
        LOCALE_SL_SI,
        LOCALE_CA_ES,
        LOCALE_ES_ES,
        LOCALE_SV_SE,
        LOCALE_EN_GB,
        LOCALE_RU_RU,
        LOCALE_BE_BY,
        LOCALE_UK_UA
    )

    /**
     * This array has 14 entries, covering the AP values, including both SG and both IN languages.
     */
    val LOCALE_AP: Array<String> = arrayOf(
        LOCALE_ZH_TW,
        LOCALE_VI_VN,
        LOCALE_LO_LA,
        LOCALE_KM_KH,
        LOCALE_TH_TH,
        LOCALE_MY_MM,
        LOCALE_MS_MY,
        LOCALE_EN_SG,
        LOCALE_ZH_SG,
        LOCALE_IN_ID,
        LOCALE_MS_BN,
        LOCALE_EN_PH,
        LOCALE_EN_IN,
        LOCALE_HI_IN
    )

    // Sorted so the lists can be searched with a binary search.
    init {
        // Kotlin runs property initializers and init blocks in source order, so this block must
        // stay below the four array declarations, or it would read arrays that are not yet
        // assigned. Arrays.sort uses the natural String order, so a binary search must use the
        // same ordering, with no custom comparator.
        MCC_EU.sort()
        MCC_AP.sort()

        LOCALE_EU.sort()
        LOCALE_AP.sort()
    }
}
