package com.dorvitec.business.config

import android.content.Context

import com.dorvitec.business.BusinessCore
import com.dorvitec.business.locating.AbsServerLocatorAssist
import com.dorvitec.business.locating.IServerAddress
import com.dorvitec.business.locating.Region

//业务层服务器定位辅助类，按区域返回服务器地址
class ServerLocatorAssist(override val context: Context = BusinessCore.app().applicationContext) : AbsServerLocatorAssist() {

    override fun getServerAddress(region: Region): IServerAddress {
        return BusinessCore.ibc().getServerAddress(region)
    }

}
