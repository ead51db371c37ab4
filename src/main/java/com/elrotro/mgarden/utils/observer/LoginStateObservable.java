package com.elrotro.mgarden.utils.observer;

import java.util.Observable;

/**
 * Tells its observers that a user has logged in.
 */
public class LoginStateObservable extends Observable {
    private static final LoginStateObservable instance = new LoginStateObservable();

    public static LoginStateObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Observable delivers only after setChanged, so every call reaches the observers.
        setChanged();
        super.notifyObservers(arg);
    }
}
