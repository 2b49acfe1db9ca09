/*
 * Keeps, per store order id, the data of a purchase whose consume result was recorded (original
 * JSON, signature, UJ order id, result code) and mirrors the whole map as one JSON object in
 * LocalStorage under "Billing_Consume_Backup". saveConsumeResult and removeOrder rewrite the
 * stored copy after each change. After a restart the map holds earlier orders only once
 * restoreBackup has rebuilt it from that copy.
 */
package com.pribevan.mars.billing;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStore {
    /**
     * Store order id -> field name -> value; this is the only state saveBackup writes out.
     */
    private final Map<String, Map<String, String>> backups = new HashMap<>();
    private String pendingError = "";
    private final List<String> orderIds = new ArrayList<>();

    public Map<String, Map<String, String>> getUnfinishedConsumes() {
        // A new outer map, so callers cannot add or remove orders through it; the inner maps are
        // the same objects held in backups.
        return new HashMap<>(backups);
    }

    public Map<String, String> getBackup(String orderId) {
        if (backups.containsKey(orderId)) {
            return backups.get(orderId);
        }

        return null;
    }

    public void saveConsumeResult(String ujOrderId, Purchase purchase, String consumeResultCode) {
        Map<String, String> data = new HashMap<>();
        data.put("OriginalJson", purchase.getOriginalJson());
        data.put("Signature", purchase.getSignature());
        data.put("UJOrderID", ujOrderId);
        data.put("consumeResultCode", consumeResultCode);
        // Keyed by the store's order id, not by ujOrderId; a second result for the same order
        // replaces the first and is saved at once.
        backups.put(purchase.getOrderId(), data);

        saveBackup();
    }

    public void saveBackup() {
        try {
            // An empty map is stored as "", which restoreBackup treats as nothing to load.
            if (backups.isEmpty()) {
                LocalStorage.getInstance().putString("Billing_Consume_Backup", "");
            } else {
                JSONObject jsonBackups = new JSONObject();
                for (String orderId: backups.keySet()) {
                    JSONObject backupItem = new JSONObject();
                    Map<String, String> orderData = getBackup(orderId);
                    for (String valKey: orderData.keySet()) {
                        backupItem.put(valKey, orderData.get(valKey));
                    }

                    jsonBackups.put(orderId, backupItem);
                }
                LocalStorage.getInstance().putString("Billing_Consume_Backup", jsonBackups.toString());
            }
        } catch (JSONException e) {
            // On a JSON error putString is never reached, so the stored copy keeps its earlier
            // content.
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void removeOrder(String orderId) {
        if (backups.containsKey(orderId)) {
            UjLog.LogDebug("remove consume order data ...=>"+orderId);
            backups.remove(orderId);
            saveBackup();
        }
    }

    public String getConsumeResult(String orderId) {
        Map<String, String> orderData = getBackup(orderId);
        if (orderData != null) {
            return orderData.get("consumeResultCode");
        }

        // An order with no backup gives an empty string.
        return "";
    }

    public void restoreBackup() {
        String strBackup = LocalStorage.getInstance().getString("Billing_Consume_Backup", "");

        // Nothing stored: the in-memory map is left as it is, not cleared.
        if (strBackup.equals("")) {
            LocalStorage.getInstance().putString("Billing_Consume_Backup", "");
            return ;
        }

        // Entries already in memory are dropped; on a JSON error only the orders read before it
        // remain.
        backups.clear();
        try {
            strBackup = LocalStorage.getInstance().getString("Billing_Consume_Backup", new JSONObject().toString());
            JSONObject jsonBackups = new JSONObject(strBackup);
            for (Iterator<String> it = jsonBackups.keys(); it.hasNext();) {
                String orderId = it.next();
                JSONObject orderData = jsonBackups.getJSONObject(orderId);
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> subIt = orderData.keys(); subIt.hasNext();) {
                    String key = subIt.next();
                    // Every value comes back as a string, as saveBackup wrote it.
                    data.put(key, orderData.optString(key));
                }

                backups.put(orderId, data);
            }
        } catch (JSONException e) {
            UjLog.LogWarn(e.getMessage());
        }
    }
}
