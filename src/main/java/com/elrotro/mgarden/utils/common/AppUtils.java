package com.elrotro.mgarden.utils.common;

import java.util.Observable;

/**
 * App-wide notice that a purchase went through; every notifyObservers call reaches the observers.
 */
public class AppUtils extends Observable {
    private static final AppUtils instance = new AppUtils();

    public static AppUtils getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable delivers nothing unless changed, so this makes every call reach observers,
        // repeats too.
        setChanged();
        super.notifyObservers(arg);
    }
}
