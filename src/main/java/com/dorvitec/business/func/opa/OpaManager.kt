package com.dorvitec.business.func.opa

import android.content.Intent

/**
 * OPA 推送组件
 */
interface OpaManager {
    /**
     * 处理 FCM 通知点击时带入 Intent 的 OPA 数据
     */
    fun processFCMMixData(intent: Intent)
}
