package com.gardavio.android.armada.core

import com.gardavio.android.armada.api.IMaterialViewStyle

/**
 * The template style a material view is wrapped in; null keeps the layout's own look.
 */
class BannerStyle(val style: IMaterialViewStyle?)
