/*
 * Base of the SDK's screens: each one is recorded in ActivityRegistry so the SDK can close them all.
 */
package com.so.oa.base

import android.app.Activity
import android.os.Bundle
import com.so.oa.impl.ActivityRegistry

open class BaseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRegistry.add(this)
    }
}
