package com.elrotro.mgarden.utils.platform;

/**
 * The platform the app runs on, as the shared code sees it.
 */
public class Platform {
    /**
     * One shared instance; its AppManager is made once with it.
     */
    private static final Platform instance = new Platform();
    private final AppManager appManager = new AppManager();

    public static Platform get() {
        return instance;
    }

    public AppManager getAppManager() {
        return appManager;
    }
}
