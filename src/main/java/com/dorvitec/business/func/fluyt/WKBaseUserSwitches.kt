package com.dorvitec.business.func.fluyt

import com.android.fluyt.api.IUserSwitches

/**
 * The switches the user has set in the host app, handed to Fluyt through FluytManager.userSwitches.
 */
open class WKBaseUserSwitches : IUserSwitches
