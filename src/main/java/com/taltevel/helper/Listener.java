/*
 * Groups the callback interfaces the game passes to PlatformState, one per operation. InitListener
 * also receives the logout and account-switch events that can arrive after init.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * The callbacks the game hands to PlatformState.
 */
public interface Listener {

    /**
     * Stays registered after init: in PluginExample, the account switch is reported through this
     * listener.
     */
    interface InitListener {
        void onInitSuccess(InitInfo initInfo);

        void onLogoutSuccess();

        void onSwitchAccountSuccess(AuthInfo authInfo);

        void onSwitchAccountFailed(String reason);
    }

    interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);

        void onloginFailed(String reason);

        void onLoginCancel();
    }

    interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String reason);
    }

    interface LogoutListener {
        void onLogoutSuccess();
    }

    interface ExitListener {
        void onExitSuccess();
    }
}
