package com.elrotro.mgarden.utils.core;

public class WifiPrompt {

    /**
     * Whether to ask before downloading off Wi-Fi: AppState's wifiPrompt setting, on unless turned off.
     */
    public static boolean shouldPrompt() {
        // The first call loads AppState from disk; a read error throws.
        return AppState.getInstance().isWifiPrompt();
    }
}
