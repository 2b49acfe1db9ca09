/*
 * Builds one purchase's JSON object. create fills productID, orderID and developerPayload and sets
 * flowLaunched to false. setFlowLaunched can change that flag later, and toJsonString serializes
 * the fields as they are at that moment.
 */
package com.pribevan.mars.googlebilling.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of the purchase in progress, as the game receives it in PURCHASE_UPDATED.
 */
public class PurchaseOrder {
    private final JSONObject json = new JSONObject();

    public static PurchaseOrder create(String productID, String orderID, String developerPayload) {
        PurchaseOrder order = new PurchaseOrder();
        order.put("productID", productID);
        order.put("orderID", orderID);
        order.put("developerPayload", developerPayload);
        order.setFlowLaunched(false);
        return order;
    }

    /**
     * Wraps JSONObject.put so callers need not handle a checked exception; a JSONException comes
     * out as IllegalArgumentException.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setFlowLaunched(boolean launched) {
        // Each call overwrites the same key, so the last value set is the one serialized.
        put("flowLaunched", launched);
    }

    public String toJsonString() {
        return json.toString();
    }
}
