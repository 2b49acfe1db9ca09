/*
 * Bridges ecoin and purchase traffic in two directions. The request methods pack their arguments
 * into string arrays and send them through AgentMessenger to the MarsAgent. The result handlers
 * turn outcomes into tagged arrays sent to the engine with MarsMain.SendExtendMessage on channel
 * "105". Every array sent on "105" starts with an ErolabsPlatform constant that names the case,
 * and the values after it are strings. The handlers branch on result 0 first, and the class holds
 * no state besides its lazily created single instance.
 */
package com.pribevan.mars.cast;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.external.ErolabsPlatform;

public class EcoinPurchaseManager {
    private static EcoinPurchaseManager instance;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static EcoinPurchaseManager getInstance(){
        if(instance == null){
            instance = new EcoinPurchaseManager();
        }
        return instance;
    }

    public void queryOrderList(int page){
        //value(0): ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST
        //value(1): order page number
        MarsMain.Instance().SendExtendMessage("105", new String[]{
                ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST,
                ""+page
        });
    }

    /**
     * A result of 0 reports curEcoin. Any other result is forwarded as its decimal string together
     * with errStr, and curEcoin is then ignored.
     */
    public void updateEcoin(int result, String errStr, int curEcoin){
        if(result == 0 ){
            //value(0): ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED
            //value(1): current ecoin
            MarsMain.Instance().SendExtendMessage("105", new String[]{
                    ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_SUCCEEDED,
                    ""+curEcoin
            });
        }else{
            //value(0): ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED
            //value(1): error code string
            //value(2): error msg string
            MarsMain.Instance().SendExtendMessage("105", new String[]{
                    ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED,
                    "" + result,
                    errStr

            });
        }
    }

    public void checkEcoin(int result, String errStr, int curEcoin, String ordUlid, int costEcoin){
        if(result == 0 ){
            // The check is strict, so equal amounts count as enough. For example, curEcoin 50 and
            // costEcoin 80 gives NOT_ENOUGH, while 80 and 80 gives ENOUGH. Both branches send the
            // same four values and differ only in the tag.
            if (curEcoin < costEcoin) {
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH
                //value(1): current ecoin
                //value(2): ord ulid
                //value(3): cost ecoin
                MarsMain.Instance().SendExtendMessage("105", new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_NOT_ENOUGH,
                        "" + curEcoin,
                        ordUlid,
                        "" + costEcoin
                });
            }else{
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH
                //value(1): current ecoin
                //value(2): ord ulid
                //value(3): cost ecoin
                MarsMain.Instance().SendExtendMessage("105", new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_CHECK_ECOIN_ENOUGH,
                        "" + curEcoin,
                        ordUlid,
                        "" + costEcoin
                });
            }
        }else{
            //value(0): ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED
            //value(1): error code string
            //value(2): error msg string
            MarsMain.Instance().SendExtendMessage("105", new String[]{
                    ErolabsPlatform.EROLABS_PLATFORM_UPDATE_ECOIN_FAILED,
                    "" + result,
                    errStr

            });
        }
    }

    /**
     * Routes an outcome four ways: result 0 with errMsg "0000", result 0 with any other errMsg,
     * result 67041, and any other nonzero result. The failure paths also show a toast built from
     * the "PurchaseFail" string resource.
     */
    public void onPurchaseResult(int result, String errMsg, String product_id, int curEcoin) {
        if (result == 0) {
            // When result is 0, errMsg must not be null, or equals throws a NullPointerException.
            if (errMsg.equals("0000")) {
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST
                //value(1): ecoin
                MarsMain.Instance().SendExtendMessage("105", new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_GET_ORDER_LIST,
                        "" + curEcoin
                });
            } else {
                // Joins result and errMsg so the receiver sees both. For example, errMsg "1234"
                // gives "0_1234".
                String value = result + "_" + errMsg;
                UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + value);
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED
                //value(1): result of this purchase
                MarsMain.Instance().SendExtendMessage("105", new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                        value
                });
            }
        }else{
            // Only this exact code takes the lost-gold path. That path sends the product id
            // instead of an error value and shows no toast.
            if( result == 67041 ){
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT
                //value(1): SKUproductid
                MarsMain.Instance().SendExtendMessage("105", new String[] {
                        ErolabsPlatform.EROLABS_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT,
                        product_id
                });
            }else{
                // Here the value is the bare code. For example, result 500 gives "500".
                String value = ""+result;
                UjTools.SafeToast(UjTools.GetStringResource("PurchaseFail") + value);
                //value(0): ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED
                //value(1): result of this purchase
                MarsMain.Instance().SendExtendMessage("105", new String[]{
                        ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                        value
                });
            }
        }
    }

    /**
     * Uses the same protocol as requestUpdateAndPurchase. The second element, "Update" here, tells
     * the two requests apart.
     */
    public void requestUpdate(String productID) {
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_EROLABS_UPDATE_ECOIN, new String[]{ productID, "Update" });
    }

    /**
     * The mode string sits second, between payload1 and payload2, so the payload order is not the
     * parameter order.
     */
    public void requestUpdateAndPurchase(String payload1, String payload2, String payload3) {
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_EROLABS_UPDATE_ECOIN,
                new String[]{
                        payload1,
                        "Update_And_Purchase",
                        payload2,
                        payload3
                });
    }

    /**
     * json goes first in the array, ahead of memoid, buyorderid and price_str, so the order
     * differs from the parameter list.
     */
    public void requestOrder(String memoid, String buyorderid, String price_str, String json) {
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_EROLABS_CONFIRM_ORDER,
                new String[]{
                        json,
                        memoid,
                        buyorderid,
                        price_str
                });
    }

    /**
     * intPrice is moved to second place in the array. Only a send return value of -1 produces a
     * message back to the engine, as PURCHASE_FAILED with "-1". Any other return value is left
     * silent here.
     */
    public void requestEcoinCheck(String idOrd, String idTf, String strOrd, String allMemo, String intPrice, String sCurrencyCode) {
        int result = AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_PURCHASE,
                new String[]{
                        idOrd,
                        intPrice,
                        idTf,
                        strOrd,
                        allMemo,
                        sCurrencyCode

                });

        if (result == -1) {
                    MarsMain.Instance().SendExtendMessage("105", new String[]{
                            ErolabsPlatform.EROLABS_PLATFORM_PURCHASE_FAILED,
                            ""+result
                    });
        }
    }

    /**
     * Always reports success status. No check is made before sending.
     */
    public void onBillingInit(){
        //EROLABS_PLATFORM_BILLING_INIT_MSG
        MarsMain.Instance().SendExtendMessage("105", new String[]{
                ErolabsPlatform.EROLABS_PLATFORM_BILLING_INIT_MSG,
                ErolabsPlatform.EROLABS_PLATFORM_STATUS_SUCCESS
        });

    }

    /**
     * Passes the three parameters through unchanged and in order, under the order-list request
     * protocol.
     */
    public void queryEcoin(String param1, String param2, String param3){
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent,
                MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_ORDER_LIST,
                new String[]{
                        param1,
                        param2,
                        param3
                });
    }
}
