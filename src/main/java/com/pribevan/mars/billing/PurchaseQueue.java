/*
 * Holds purchases first in, first out, one entry per purchase token, with an integer state for
 * each token. enqueue appends a new token or only updates the state of one already queued, poll
 * removes the head and keeps it as currentPurchase, and canProceed reports false when any queued
 * token has state 5. States stay in consumeStates after poll, so getTokenState still answers for
 * polled tokens until clear.
 */
package com.pribevan.mars.billing;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PurchaseQueue {
    private List<Purchase> purchases = new ArrayList<>();
    private Map<String, Integer> consumeStates = new HashMap<>();
    private Purchase currentPurchase = null;

    public PurchaseQueue() {
        clear();
    }

    public int getTokenState(String token) {
        if (consumeStates.containsKey(token)) {
            return consumeStates.get(token);
        } else {
            // Unknown tokens read as state 0.
            return 0;
        }
    }

    public void clear() {
        consumeStates.clear();
        purchases.clear();
        currentPurchase = null;
    }

    public void enqueue(Purchase purchase, int state) {
        for(Purchase tmpPurchase : purchases)
        {
            // A known token keeps its queue position; only its state changes.
            if (tmpPurchase.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                UjLog.LogDebug("update new phase: " + state);
                consumeStates.put(purchase.getPurchaseToken(), state);
                return;
            }
        }

        purchases.add(purchase);
        consumeStates.put(purchase.getPurchaseToken(), state);
    }

    public Purchase poll() {
        if (purchases.size() <= 0) {
            currentPurchase = null;
            return null;
        }
        currentPurchase = purchases.get(0);
        purchases.remove(0);
        return currentPurchase;
    }

    public int size() {
        return purchases.size();
    }

    public boolean canProceed() {
        for (Purchase purchase: purchases) {
            String purchaseToken = purchase.getPurchaseToken();
            if (getTokenState(purchaseToken) == 5) {
                return false;
            }
        }

        return true;
    }
}
