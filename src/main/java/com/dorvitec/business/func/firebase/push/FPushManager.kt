package com.dorvitec.business.func.firebase.push

/**
 * Firebase 推送组件，宿主可设置 [firebasePushAssist] 自行展示通知
 */
interface FPushManager {
    var firebasePushAssist: FirebasePushAssist?
}
