package com.dorvitec.business.func.material

/**
 * The host's provider of the screen in which a resumed app shows its material; set on
 * MaterialManager.resumeFragmentProvider.
 */
interface MaterialFragmentProvider
