/*
 * Supplies the performance monitor with method names to watch and passes its usage events to the
 * non-Firebase recording path, with every parameter turned into a string.
 */
package com.dorvitec.business.config

import com.space.common.performance.IMonitorConfig
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class BMonitorConfig : IMonitorConfig {
    override fun getMonitorMethodList(): MutableList<String> {
        val list = mutableListOf<String>().apply {
            add(StringFog.decrypt(""))
        }
        // The manifest package is added only when it is non-null, so the list holds one or two
        // entries.
        wwkk.account().manifestPkg?.apply {
            list.add(this)
        }
        return list
    }

    override fun recordUsage(eventName: String, params: Map<*, *>) {
        val values = mutableMapOf<String,Any>()
        for(item in params){
            values[item.key.toString()] = item.value.toString()
        }
        wwkk.dp().recordNoFireBase(eventName,values)
    }
}
