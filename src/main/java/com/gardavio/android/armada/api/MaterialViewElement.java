package com.gardavio.android.armada.api;

/**
 * Clickable element of an embedded material: call to action, media, title, description, icon.
 */
public enum MaterialViewElement {
    CTA, MV, TT, DCRT, IC
}
