/*
 * Handles a choice by closing the calling dialog and opening an editable prompt prefilled with the
 * saved custom server address. On confirm, a non-blank address is saved and copied into the
 * account's davinci domain. The stored activation tokens and one separately stored value are then
 * cleared, the exit dialog is shown, and a token check starts.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.config.SettingId
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

internal class ServerCustomClickListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val editText = AppCompatEditText(context)
        // Prefills with the last saved address, or with no text if none was saved.
        editText.setText(SharePreUtils.getInstance().getString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, ""))
        editText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        val padding = Utils.dp2px(context, 16f)
        editText.setPadding(padding, padding, padding, padding)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(StringFog.decrypt(""))
        builder.setView(editText)
        builder.setPositiveButton(StringFog.decrypt(""), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                // Trims every character up to and including space, so "  host\n" becomes "host".
                val text = editText.text.toString().trim { it <= ' ' }
                // Blank input leaves the saved address, the domain and the tokens untouched, and
                // the prompt still closes.
                if (TextUtils.isEmpty(text)) {
                    return
                }
                SharePreUtils.getInstance().putString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, text)
                // Creates the davinci bean when it is absent so the domain assignment below always
                // has a target.
                if (wwkk.account().davinci == null) {
                    wwkk.account().davinci = AccountConfig.DavinciBean()
                }
                wwkk.account().davinci?.domain = text
                // The tokens are cleared before TokenProvider.checkToken runs, so the check starts
                // with no stored token.
                SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, null)
                SharePreUtils.getInstance(context).setStringValue(SettingId.ACTIVATE_TOKEN, null)
                wwkk.app()
                    .getSharedPreferences(StringFog.decrypt(""), Context.MODE_PRIVATE)
                    .edit()
                    .putString(StringFog.decrypt(""), null)
                    .apply()
                WKBLocalActivity.showExitDialog(context)
                TokenProvider.checkToken(context)
                dialog.dismiss()
            }
        })
        builder.show()
    }
}
