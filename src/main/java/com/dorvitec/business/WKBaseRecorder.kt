/*
 * Implements Recorder by passing each key and parameter map unchanged to
 * wwkk.dp().recordNoFireBase.
 */
package com.dorvitec.business

import com.zgg.check.permission.usage.Recorder

/**
 * 将记录转发给DPManager（不经过Firebase）
 */
internal object WKBaseRecorder : Recorder {
    override fun record(key: String, params: Map<String, Any>) {
        wwkk.dp().recordNoFireBase(key, params)
    }
}
