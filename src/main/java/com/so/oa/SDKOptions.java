/*
 * Plain holder of four boolean flags that the game sets and SDKImpl hands out through
 * getInitConfig; QuickGameManager.login reads noAutoLogin to decide whether the login screen
 * starts with auto-login.
 */
package com.so.oa;

/**
 * The game's init options; every option is off unless the game sets it.
 */
public class SDKOptions {

    private boolean noLoginView;
    /**
     * When true, login opens the screen with auto-login off; left false, auto-login is requested.
     */
    private boolean noAutoLogin;
    private boolean showServicesAndPrivacyPolicy;
    private boolean showLoginServicesAndPrivacyPolicy;

    public boolean isNoLoginView() {
        return noLoginView;
    }

    public void setNoLoginView(boolean noLoginView) {
        this.noLoginView = noLoginView;
    }

    /**
     * Named without the is prefix, unlike isNoLoginView, so callers use noAutoLogin(), as
     * QuickGameManager.login does.
     */
    public boolean noAutoLogin() {
        return noAutoLogin;
    }

    public void setNoAutoLogin(boolean noAutoLogin) {
        this.noAutoLogin = noAutoLogin;
    }

    public boolean showServicesAndPrivacyPolicy() {
        return showServicesAndPrivacyPolicy;
    }

    public void setShowServicesAndPrivacyPolicy(boolean showServicesAndPrivacyPolicy) {
        this.showServicesAndPrivacyPolicy = showServicesAndPrivacyPolicy;
    }

    public boolean showLoginServicesAndPrivacyPolicy() {
        return showLoginServicesAndPrivacyPolicy;
    }

    public void setShowLoginServicesAndPrivacyPolicy(boolean showLoginServicesAndPrivacyPolicy) {
        this.showLoginServicesAndPrivacyPolicy = showLoginServicesAndPrivacyPolicy;
    }
}
