/*
 * Base of the presenters: keeps its view weakly, so a result that arrives after the screen is gone
 * is dropped.
 */
package base

import java.lang.ref.WeakReference

open class BasePresenter<V>(view: V) {
    private val viewRef = WeakReference(view)

    fun get(): V? {
        return viewRef.get()
    }
}
