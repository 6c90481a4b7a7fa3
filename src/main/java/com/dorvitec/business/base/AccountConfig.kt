package com.dorvitec.business.base

import com.google.gson.annotations.SerializedName
import com.yz.fortune.runner.StringFog

class AccountConfig {
    companion object {
        fun isMaterialCanUse(materialBean: MaterialBean?): Boolean {
            if (materialBean == null) {
                return false
            }
            return try {
                materialBean.davinciId != 0
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    class MaterialDataBean {
        @SerializedName("enter")
        var enter: MaterialBean? = null

        @SerializedName("enterskip")
        var enterskip: MaterialBean? = null

        @SerializedName("exit")
        var exit: MaterialBean? = null

        @SerializedName("resume")
        var resume: MaterialBean? = null

        @SerializedName("others")
        var others: List<MaterialBean>? = null
    }

    class AppsflyerBean {
        @SerializedName("devKey")
        var devKey: String? = null

        @SerializedName("gcmId")
        var gcmId: String? = null
    }

    class DavinciBean {
        @SerializedName("domain")
        var domain: String? = null

        @SerializedName("sspstatUrl")
        var sspstatUrl: String? = null
    }

    class InitBean {
        @SerializedName("abtest")
        var isABTest = false

        @SerializedName("switches")
        var isSwitches = false

        @SerializedName("applink")
        var isApplink = false

        @SerializedName("anticheat")
        var isAnticheat = false

        @SerializedName("opa")
        var isOpa = true
    }

    class TrustBean {
        @SerializedName("file_path")
        var filePath = StringFog.decrypt("")

        @SerializedName("password")
        var password: String? = null

        @SerializedName("path_type")
        var pathType: String? = null

        @SerializedName("disable_for_debug")
        var disableForDebug = false
    }

    @SerializedName("init")
    var init: InitBean? = null

    @SerializedName("pkg")
    var pkg: String? = null

    @SerializedName("manifestPkg")
    var manifestPkg: String? = null

    @SerializedName("davinci")
    var davinci: DavinciBean? = null

    @SerializedName("dp")
    var dp: DpBean? = null

    @SerializedName("appsflyer")
    var appsflyer: AppsflyerBean? = null

    @SerializedName("material")
    var material: MaterialDataBean? = null

    @SerializedName("abtest")
    var abtest: ABTestBean? = null

    @SerializedName("opa")
    var opa = OpaBean.defaultOpaBean()

    @SerializedName("trust")
    var trust: TrustBean? = null

    class ABTestBean {
        @SerializedName("auto_trigger_divs")
        var autoTriggerDivs: ArrayList<String>? = null
    }

    class MaterialBean {
        @SerializedName("type")
        var type: String? = null

        @SerializedName("davinciId")
        var davinciId = 0

        @SerializedName("loadCount")
        var loadCount: String? = null

        @SerializedName("bannerSize")
        var bannerSize: String? = null
    }

    class OpaBean {
        @SerializedName("opa_pull_switch")
        var isOpaPullSwitch = false

        companion object {
            internal fun defaultOpaBean(): OpaBean {
                return OpaBean().apply {
                    isOpaPullSwitch = true
                }
            }
        }
    }

    class DpBean {
        @SerializedName("dp_type")
        var dp_type: String? = null
    }
}
