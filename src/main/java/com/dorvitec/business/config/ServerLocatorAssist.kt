/*
 * Adapts the locating base class to the business layer. It supplies a context and hands each
 * region's address lookup to wwkk.ibc().
 */
package com.dorvitec.business.config

import android.content.Context

import com.dorvitec.business.wwkk
import com.dorvitec.business.locating.AbsServerLocatorAssist
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region

//业务层服务器定位辅助类，按区域返回服务器地址
class ServerLocatorAssist(private val context: Context = wwkk.app().applicationContext) : AbsServerLocatorAssist() {

    /**
     * Without a constructor argument, this is the application context taken from wwkk.app() when
     * the object is built.
     */
    override fun getContext(): Context = context

    override fun getServerAddress(region: Region): IServerAddress {
        return wwkk.ibc().getServerAddress(region)
    }

}
