/*
 * Finds the running-process entry whose pid matches this process. It returns the part of that
 * entry's name after the last occurrence of a decrypted separator. It returns null when the
 * service, the process list or a matching entry is unavailable.
 */
package com.android.fluyt.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.TextUtils

import com.yz.fortune.runner.StringFog

public object Utility {
  /*
      To get the current process name
     */
  fun getCurrentProcessShortName(context: Context): String? {
    val manager = context.getSystemService(StringFog.decrypt(
    "")) as ActivityManager ?: return null
    var processes: List<ActivityManager.RunningAppProcessInfo>? = null
    // runningAppProcesses may throw or return null, and both cases end in a null result.
    try {
      processes = manager.runningAppProcesses
    } catch (e: Exception) {

    }

    if (processes == null) {
      return null
    }

    for (processDesc in processes) {
      if (processDesc.pid == Process.myPid() && !TextUtils.isEmpty(processDesc.processName)) {
        val index = processDesc.processName.lastIndexOf(StringFog.decrypt(""))
        // When the name contains no separator, a fixed decrypted fallback is returned instead of
        // the full process name.
        return if (index >= 0) processDesc.processName.substring(index + 1) else StringFog.decrypt(
            "")
      }
    }
    return null
  }
}
