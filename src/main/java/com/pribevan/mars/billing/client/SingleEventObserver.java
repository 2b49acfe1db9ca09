/*
 * Forwards a change to the wrapped observer only when the gate's pending flag is true, clearing it
 * in the same step so each pending event is delivered once.
 */
package com.pribevan.mars.billing.client;

import androidx.lifecycle.Observer;

class SingleEventObserver implements Observer {
    final EventGate gate;
    final Observer observer;

    SingleEventObserver(EventGate gate, Observer observer) {
        this.gate = gate;
        this.observer = observer;
    }

    @Override
    public void onChanged(Object t) {
        if (this.gate.pending.compareAndSet(true, false)) {
            this.observer.onChanged(t);
        }
    }
}
