/*
 * Reports whether the package manager knows an app with a given package name, with a shortcut for
 * one fixed name.
 */
package com.dorvitec.business.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

import com.yz.fortune.runner.StringFog

object CheckApkExist
{
    private val facebookPkgName = StringFog.decrypt("")

    fun checkApkExist(context: Context, pkgName: String): Boolean
    {
        // An empty name returns false without a lookup.
        if (TextUtils.isEmpty(pkgName)) return false
        try {
            // GET_UNINSTALLED_PACKAGES also finds apps removed with their data kept; only
            // NameNotFoundException maps to false.
            context.packageManager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES)
            return true
        }
        catch (e: PackageManager.NameNotFoundException)
        {
        }
        return false
    }

    fun checkFacebookExist(context: Context): Boolean
            = checkApkExist(context, facebookPkgName)
}
