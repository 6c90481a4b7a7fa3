/*
 * On confirm, writes the trimmed edited token as both the current and the old activation token. It
 * also writes the token into a separate preferences file, then refreshes the debug list.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatEditText
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

internal class TokenEditClickListener(private val editText: AppCompatEditText) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        // Unlike the custom server prompt, a blank token is not rejected and is stored as it is.
        val token = editText.text.toString().trim { it <= ' ' }
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, token)
        SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, token)
        wwkk.app()
            .getSharedPreferences(StringFog.decrypt(""), Context.MODE_PRIVATE)
            .edit()
            .putString(StringFog.decrypt(""), token)
            .apply()
        WKBLocalActivity.updateList()
    }
}
