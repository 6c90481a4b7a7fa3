/*
 * Keeps one started HandlerThread per loader type name and creates it on first request. The method
 * is synchronized, so concurrent callers for the same name receive the same thread. Threads are
 * never stopped or removed from the map.
 */
package com.gardavio.android.armada.loader

import android.os.HandlerThread

import com.gardavio.android.armada.api.IMaterialLoaderType

import java.util.HashMap

object HandlerThreadCache {

  private val threads = HashMap<String, HandlerThread>()

  @Synchronized
  fun getHandlerThread(type: IMaterialLoaderType): HandlerThread {
    val name = type.typeName
    var thread = threads[name]
    if (thread != null) {
      return thread
    }

    thread = HandlerThread(name).run { start(); this }
    threads[name] = thread
    return thread
  }
}
