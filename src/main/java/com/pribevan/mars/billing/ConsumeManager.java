/*
 * Carries Google Play purchases through server checks and consumption, all state held in one
 * lazily created instance. addNewPurchase collects purchases, sendNewPurchases reports them as an
 * order-to-product JSON map, and classifyPurchases splits them by the server's per-order result
 * codes. Orders whose code is 100 or 60 go straight to
 * GoogleBillingManager.processPendingPurchases; the rest become verified, and their order info
 * goes out through MarsMain. onOrdersConsumed or consumeAll then move verified purchases into
 * pendingConsume, which consumeNext drains one at a time into current, while finishCurrent records
 * current, advances, and hands the finished batch over once the queue is empty.
 */
package com.pribevan.mars.billing;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeManager {
    static private ConsumeManager instance = null;
    private List<Purchase> newPurchases = new ArrayList<>();
    private List<Purchase> consumedPurchases = new ArrayList<>();
    private List<Purchase> verifiedPurchases = new ArrayList<>();
    private List<Purchase> pendingConsume = new ArrayList<>();
    /**
     * Design ids filled by classifyPurchases, keyed by order id, and read by buildOrderInfoJson.
     */
    private Map<String, String> designIds = new HashMap<>();
    /**
     * The purchase whose consume message was last sent; set by consumeNext and cleared by
     * finishCurrent.
     */
    private Purchase current = null;

    /**
     * Builds an object keyed by order id with productID and designID for each verified purchase,
     * e.g. verified order A with first SKU s and design d gives
     * {"A":{"productID":"s","designID":"d"}}; only the first SKU of a purchase is used.
     */
    private String buildOrderInfoJson()
    {
        String json;
        JSONObject orderInfo = new JSONObject();
        try {
            for (int i=0;i<verifiedPurchases.size();i++) {
                Purchase purchase = verifiedPurchases.get(i);
                if (designIds.containsKey(purchase.getOrderId())) {
                    JSONObject info = new JSONObject();

                    info.put("productID", purchase.getSkus().get(0));
                    info.put("designID", designIds.get(purchase.getOrderId()));

                    orderInfo.put(purchase.getOrderId(), info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            // Built in finally, so a JSONException still returns the entries added before it.
            json= orderInfo.toString();
        }
        return json;
    }

    static public ConsumeManager getInstance() {
        if (instance == null) {
            instance = new ConsumeManager();
        }

        return instance;
    }

    public void consumeNext() {
        if (pendingConsume.size() <= 0) {
            return;
        }
        // Takes the oldest queued purchase, so purchases are consumed in the order they were
        // queued.
        current = pendingConsume.remove(0);

        String platform = GoogleBillingManager.getInstance().getUserId();
        String serverID = GoogleBillingManager.getInstance().getProductId();
        String accountID = GoogleBillingManager.getInstance().getOrderId();
        // Sends the three GoogleBillingManager fields followed by the purchase's signature and
        // original JSON.
        AgentMessenger.getInstance().send(
                NetworkDefine.AgentID.MarsAgent,
                38,
                new String[]{
                        platform,
                        serverID,
                        accountID,
                        current.getSignature(),
                        current.getOriginalJson()
                });
    }

    public void sendNewPurchases() {
        if (newPurchases.size() <= 0) {
            return;
        }

        // order id -> product id
        Map<String, String> orderInfo = new HashMap<>();
        // Duplicate order ids collapse to one map entry; newPurchases is not cleared here, so
        // classifyPurchases can still match the server's answer against it.
        for (int i=0;i<newPurchases.size();i++) {
            Purchase purchase = newPurchases.get(i);
            orderInfo.put(purchase.getOrderId(), purchase.getSkus().get(0));
        }

        JSONObject json = new JSONObject(orderInfo);
        AgentMessenger.getInstance().send(
                NetworkDefine.AgentID.MarsAgent,
                37,
                new String[]{
                        json.toString()
                }
        );
    }

    public void addNewPurchase(Purchase purchase) {
        newPurchases.add(purchase);
    }

    public void classifyPurchases(Map<String, String> purchaseResults, Map<String, String> orderDesignIDs) {
        // Each round starts from empty lists, dropping verified or pending purchases left from an
        // earlier round.
        verifiedPurchases.clear();
        consumedPurchases.clear();
        pendingConsume.clear();
        designIds.clear();

        for (int i=0;i<newPurchases.size();i++) {
            Purchase purchase = newPurchases.get(i);
            if (purchaseResults.containsKey(purchase.getOrderId())) {
                String purchaseResult = purchaseResults.get(purchase.getOrderId());
                // A non-numeric result throws NumberFormatException out of this method before
                // newPurchases is cleared.
                int result = Integer.parseInt(purchaseResult);
                // Any code other than 100 or 60 marks the purchase verified, e.g. 0 is verified
                // while 60 is routed as consumed.
                if (result != 100 && result != 60) {
                    verifiedPurchases.add(purchase);
                    designIds.put(purchase.getOrderId(), orderDesignIDs.get(purchase.getOrderId()));
                }
                else {
                    consumedPurchases.add(purchase);
                }
            }
            else {
                // A purchase with no result is logged and then dropped, since newPurchases is
                // cleared below.
                UjLog.LogWarn("can't find " + purchase.getOrderId() + " info");
            }
        }

        newPurchases.clear();

        // process already consumed purchases
        if (consumedPurchases.size() > 0) {
            // Passed as a copy because the list is cleared on the next line.
            GoogleBillingManager.getInstance().processPendingPurchases(new ArrayList<Purchase>(consumedPurchases));
        }
        consumedPurchases.clear();

        // process verified purchases
        if (verifiedPurchases.size() > 0) {
            MarsMain.Instance().SendMessage(
                    "2",
                    GooglePlatform.GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO,
                    new String[]{buildOrderInfoJson()});
        }
    }

    public void onOrdersConsumed(String[] orderIds) {
        if (verifiedPurchases.size() <= 0) {
            return;
        }

        // Replaces any purchases still queued from an earlier call.
        pendingConsume.clear();
        // Ids not found among verified purchases are ignored; a repeated id queues the same
        // purchase twice, since verifiedPurchases is only pruned after the loop.
        for (int i=0;i<orderIds.length;i++) {
            for (int j = 0; j < verifiedPurchases.size(); j++) {
                Purchase purchase = verifiedPurchases.get(j);
                if (purchase.getOrderId().equals(orderIds[i])) {
                    pendingConsume.add(purchase);
                    break;
                }
            }
        }

        verifiedPurchases.removeAll(pendingConsume);

        consumeNext();
    }

    public int getConsumeCount() {
        return pendingConsume.size();
    }

    /**
     * Records current as consumed, then starts the next purchase or, when none remain, hands the
     * whole consumed batch to GoogleBillingManager.
     */
    public void finishCurrent() {
        if (current != null) {
            consumedPurchases.add(current);
            current = null;
        }
        if (pendingConsume.size() > 0) {
            consumeNext();
        }
        else {
            // A copy is passed because consumedPurchases is cleared right after.
            GoogleBillingManager.getInstance().processPendingPurchases(new ArrayList<Purchase>(consumedPurchases));
            consumedPurchases.clear();
        }
    }

    /**
     * Unlike onOrdersConsumed, queues every verified purchase without matching order ids.
     */
    public void consumeAll() {
        if (verifiedPurchases.size() <= 0) {
            return;
        }

        pendingConsume.clear();
        pendingConsume.addAll(verifiedPurchases);
        verifiedPurchases.clear();
        consumeNext();
    }
}
