/*
 * Fixed strings passed as data-point keys to DPManager and DataPointCollector. Changing one
 * renames the event that the back ends receive.
 */
package com.dorvitec.business.func.record.dp

/**
 * Names of the business data points.
 */
object DPConst {
    const val DL_OPEN_HANDLER = "dl_open_handler"
    const val DL_OPEN_SUCCESS = "dl_open_success"
    const val DL_OPEN_FAILED = "dl_open_failed"

    const val FIREBASE_NOTIFICATION_SHOW_FOREGROUND = "firebase_notification_show_foreground"
    const val FIREBASE_REFRESH_TOKEN_CALLBACK = "firebase_refresh_token_callback"
    const val FIREBASE_TRIGGER_REFRESH_TOKEN = "firebase_trigger_refresh_token"

    const val GAID_UPLOAD_PRECONDITION = "gaid_upload_precondition"
    const val GAID_UPLOAD_REQUEST = "gaid_upload_request"

    const val PREFIX_COMMERCIAL = "commercial_"
    const val INSTALL_REFERRER_PREFIX = "install_referrer"
    const val REFERRER_PREFIX = "referrer"

    const val SEND_DATA_STATE = "send_data_state"

    /**
     * OPEN_ACTIVE goes through record, which sends to DPRecorder and Firebase. OPEN_RDAU_ACTIVE
     * goes through recordNoFireBase, at most once per page per day.
     */
    const val OPEN_ACTIVE = "open_active"
    const val OPEN_RDAU_ACTIVE = "open_rdau_active"

    /**
     * These are the keys used by DPManager's recordAD helpers.
     */
    const val AD_CLICK = "ad_click"
    const val AD_CLOSE = "ad_close"
    const val AD_SHOWN = "ad_shown"
    const val AD_FEATURE_PV = "ad_feature_pv"
    const val AD_SHOULD_SHOW = "ad_should_show"

    /** The DPRecorder type of records that name none, and of the R data. */
    const val TYPE_DEFAULT = "business"
    /**
     * DPManager.recordForR records under this type instead of the account's dpType.
     */
    const val TYPE_R = "r_data"
}
