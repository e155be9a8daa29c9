package com.miroria.api.framework.jobmanage;

/**
 * built as simple class to wait for an object to reach a certain state before getting to work
 */
public class WakeupCondition<T> {

    private final Object lock = new Object();
    T result = null;
    boolean conditionMet = false;

    public void setConditionMet(T result) {
        //this is purely to make sure that no one else can change anything while this is being dealt with.
        synchronized (lock) {
            synchronized (this) {
                this.result = result;
                //indicate that it's met now.
                conditionMet = true;
                //wake up a thread waiting for this.
                notify();
            }
        }
    }

    public T getResult() {
        //again to make sure the object's not been modified while it's being given out.
        synchronized (lock) {
            return result;
        }
    }

    /**
     * returns true if and only if the condition has been met.
     * <p>
     * if this returns true, a thread calling wait() on this has been notified.
     *
     * @return true if the condition has been met
     */
    public boolean met() {
        //again to make sure that nothing else can communicate with it while this is being processed.
        synchronized (lock) {
            return conditionMet;
        }
    }
}
