/*
 * Forces a fresh FCM token when subscribed: it records a trigger stat, deletes the Firebase
 * instance ID, then asks the new instance for a token.
 */
package com.dorvitec.business.func.firebase.push

import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal object RefreshFirebaseTokenSubscriber :
    ObservableOnSubscribe<Any?> {
    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        wwkk.dp()
            .recordNoFireBase(DPConst.FIREBASE_TRIGGER_REFRESH_TOKEN, "")
        val instance = FirebaseInstanceId.getInstance()
        // This is a blocking call, so the Observable should be subscribed off the main thread.
        instance.deleteInstanceId()
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // Reading the token starts generating a new one.
        firebaseInstanceId.token
    }
}
