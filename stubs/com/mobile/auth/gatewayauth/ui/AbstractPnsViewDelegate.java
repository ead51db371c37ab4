package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Stand-in for the gateway phone-number auth SDK's hook that gets the app's own layout on the login page. */
public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
