package com.android.fluyt.api;

/**
 * The host app's default switches.
 */
public interface IDefaultSwitches {
}
