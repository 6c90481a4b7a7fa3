package com.android.fluyt.api;

/**
 * The switches the user has set in the host app.
 */
public interface IUserSwitches {
}
