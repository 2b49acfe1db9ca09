/*
 * Attaches one PurchaseObserver to the manager's purchase LiveData under the process lifecycle,
 * skipping the attach when an observer exists, so repeated runs register once.
 */
package com.pribevan.mars.billing;

import androidx.lifecycle.ProcessLifecycleOwner;

class ObserverRegistrar implements Runnable {
    final GoogleBillingManager manager;

    ObserverRegistrar(GoogleBillingManager googleBillingManager) {
        manager = googleBillingManager;
    }

    @Override
    public void run() {
        if(!manager.purchaseLiveData.hasObservers()) {
            manager.purchaseLiveData.observe(ProcessLifecycleOwner.get(), new PurchaseObserver(this));
        }
    }
}
