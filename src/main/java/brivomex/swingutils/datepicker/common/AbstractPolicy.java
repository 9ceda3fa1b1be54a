package brivomex.swingutils.datepicker.common;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Base of the date picker policies. A policy tells its listeners when its answers change, so a
 * calendar showing them can repaint.
 */
public abstract class AbstractPolicy {

    private final EventListenerList listenerList = new EventListenerList();

    public void addChangeListener(ChangeListener listener) {
        // EventListenerList keeps duplicates: a listener added twice is called twice, and each
        // remove takes away one.
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * To be called by a policy whenever the days it reports as holidays or weekends change.
     */
    protected void fireChangeEvent() {
        ChangeEvent event = new ChangeEvent(this);
        // getListeners returns a new array, so a listener may remove itself while the event is
        // delivered.
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
