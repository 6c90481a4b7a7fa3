package com.dorvitec.business.func.firebase.push

/**
 * 实现此接口的 WKBaseActivity 即使不是启动页，也处理启动它的 Intent
 */
interface Handleable
