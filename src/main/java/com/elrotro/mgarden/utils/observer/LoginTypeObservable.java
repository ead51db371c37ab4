package com.elrotro.mgarden.utils.observer;

import java.util.Observable;

/**
 * Tells its observers which one-key login to use ("1" or "2", as a String).
 */
public class LoginTypeObservable extends Observable {
    private static final LoginTypeObservable instance = new LoginTypeObservable();

    public static LoginTypeObservable getInstance() {
        return instance;
    }

    @Override
    public void notifyObservers(Object arg) {
        // Setting changed on each call makes even a repeated login type reach the observers.
        setChanged();
        super.notifyObservers(arg);
    }
}
