package com.so.oa.impl

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The SDK's open screens, held weakly so a screen that is gone is never kept alive.
 */
object ActivityRegistry {

    private val activities = ArrayList<WeakReference<Activity>>()

    fun add(activity: Activity) {
        activities.add(WeakReference(activity))
    }

    fun remove(activity: Activity) {
        // Also drops entries whose screen has been collected.
        activities.removeAll { it.get() == null || it.get() === activity }
    }

    fun finishAll() {
        val open = activities.mapNotNull { it.get() }
        activities.clear()
        for (activity in open) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }
}
