/*
 * Sends profile-loading and token-verification requests through UserApi and maps each result to
 * one of four TokenView calls, a success and a failure callback per request. The two requests
 * share no state.
 */
package account

import net.RequestCallback
import net.RequestError
import base.BasePresenter
import org.json.JSONObject
import api.UserApi

/**
 * Wraps profile loading and token verification; each callback uses get()?, so nothing is delivered
 * once the view is null.
 */
class TokenPresenter(view: TokenView) : BasePresenter<TokenPresenter.TokenView>(view) {

    interface TokenView {

        fun onProfileLoaded()
        fun onProfileFailed(message: String)
        fun onTokenVerified()
        fun onTokenFailed(message: String)
    }

    fun loadProfile() {
        UserApi.loadProfile(object : RequestCallback<JSONObject> {
            // Only the fact of success is signalled, and the profile JSON in result is neither
            // passed on nor stored.
            override fun onSuccess(result: JSONObject) {
                get()?.onProfileLoaded()
            }
            override fun onFailed(error: RequestError) {
                get()?.onProfileFailed(error.message)
            }
        })
    }

    fun verifyToken(token: String) {
        UserApi.verifyToken(token, object : RequestCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                get()?.onTokenVerified()
            }
            // Only error.message reaches the view, so any other RequestError details are not
            // passed on.
            override fun onFailed(error: RequestError) {
                get()?.onTokenFailed(error.message)
            }
        })
    }
}
