package brivomex.util;

import java.util.Observable;

/**
 * Observable that marks itself changed on every notification, so each call reaches the observers.
 */
@SuppressWarnings("deprecation")
public class SBObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        // Without setChanged, Observable drops the notification and no observer is called.
        setChanged();
        super.notifyObservers(arg);
    }
}
