package com.gardavio.android.armada.api;

/**
 * The function config of a space.
 */
public interface IFunctionConfig {
}
