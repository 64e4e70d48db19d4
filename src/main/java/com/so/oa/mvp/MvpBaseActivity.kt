/*
 * Base of the screens that talk to a presenter: creates it in onCreate and owns the loading
 * indicator shown while a request runs.
 */
package com.so.oa.mvp

import android.app.ProgressDialog
import android.os.Bundle
import com.so.oa.base.BaseActivity

abstract class MvpBaseActivity<P : Any> : BaseActivity() {

    lateinit var presenter: P
    private var loadingDialog: ProgressDialog? = null

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    // A second call while the indicator is up only replaces its message.
    fun showLoading(msg: String) {
        val dialog = loadingDialog ?: ProgressDialog(this).apply { setCancelable(false) }
        loadingDialog = dialog
        dialog.setMessage(msg)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }
}
