/*
 * Activity base that hands subclasses one shared navigateClickListener field.
 */
package com.dorvitec.webcomponent;

import android.app.Activity;
import android.view.View;

public class BaseActivity extends Activity {
    protected View.OnClickListener navigateClickListener;
}
