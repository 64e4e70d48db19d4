/*
 * Base of the SDK's fragments: a platform Fragment with the require accessors and a back-key hook
 * the host activity calls.
 */
package com.so.oa.base

import android.app.Activity
import android.app.Fragment
import android.content.Context

open class BaseFragment : Fragment() {

    fun requireContext(): Context {
        return context ?: throw IllegalStateException("Fragment $this not attached to a context.")
    }

    fun requireActivity(): Activity {
        return activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")
    }

    /**
     * Returns true when the fragment handled the back key itself; false lets the host pop it.
     */
    open fun onBackPressed(): Boolean = false
}
