/*
 * Runs once as a Runnable that sets up signature checking, install referrer handling, optional
 * anti-cheat and network-change listening, then keeps its thread alive in a message loop.
 */
package com.dorvitec.business

import android.os.Looper
import com.dorvitec.business.atc.AntiCheatHelper
import com.dorvitec.business.func.referrer.InstallReferrer
import com.dorvitec.business.receiver.WKBaseNetworkConnectChangedReceiver
import com.dorvitec.business.verify.SignatureVerifier

internal object WKBaseStartupTask : Runnable {
    /**
     * 初始化business工作环境
     */
    override fun run() {
        // 在当前线程上运行消息循环
        Looper.prepare()
        //启动验签
        SignatureVerifier.checkSignatureValid(wwkk.app())

        //推荐人
        InstallReferrer.setup(wwkk.app())

        //防作弊
        if (wwkk.account().init!!.isAnticheat) {
            AntiCheatHelper.get()!!.init()
        }

        //网络改变监听
        WKBaseNetworkConnectChangedReceiver.register(wwkk.app().applicationContext)

        // Blocks here serving the looper prepared at the start of run, so run does not return
        // until that looper quits; since Looper.prepare throws on a thread that already has a
        // looper, this task needs a thread of its own.
        Looper.loop()
    }
}
