/*
 * Forwards each purchase list the manager's LiveData emits to
 * GoogleBillingManager.onPurchaseQueue, reaching the manager through the registrar that created
 * it.
 */
package com.pribevan.mars.billing;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;

import java.util.List;

class PurchaseObserver implements Observer<List<Purchase>> {
    final ObserverRegistrar registrar;

    PurchaseObserver(ObserverRegistrar registrar0) {
        registrar = registrar0;
    }

    @Override
    public void onChanged(List<Purchase> purchases) {
        registrar.manager.onPurchaseQueue(purchases);
    }
}
