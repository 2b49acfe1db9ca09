/*
 * Bridges store order requests to the network layer and routes the replies back to a single
 * listener. Each Request method sends a string array to the MarsAgent through AgentMessenger. The
 * matching Pass…Result method is called with the reply and forwards it to the static Callback. An
 * error code of 0 selects the success handler and any other code selects the failure handler.
 * Create-order calls keep the design ID between request and result so that a failure can report
 * it.
 */
package com.pribevan.mars.OneStore;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.AgentMessenger;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

public class UJOneStoreInterface {

    /**
     * Set by RequestCreateOrder and read by PassCreateOrderResult; it keeps its value after a
     * result, so it holds the ID of the most recent create request.
     */
    private String _designID = "";

    private static UJOneStoreInterface _instance;
    /**
     * Shared by every instance, and results are dropped silently while it is null.
     */
    public static MessageProcess Callback;

    public interface MessageProcess {
        void doOneStoreEventCreateOrderSucceeded(String[] data);
        void doOneStoreEventVerifyOrderSucceeded(String[] data);
        void doOneStoreEventRequestUJOrderListSucceeded(String[] data);
        void doOneStoreEventRequestAllProductIDSucceeded(String[] data);
        void doOneStoreEventCreateOrderFailed(String[] data);
        void doOneStoreEventVerifyOrderFailed(String[] data);
        void doOneStoreEventRequestUJOrderListFailed(String[] data);
        void doOneStoreEventRequestAllProductIDFailed(String[] data);
    }

    /**
     * Lazily creates one shared instance, but the constructor is public, so other instances can
     * exist; they all share Callback.
     */
    public static UJOneStoreInterface Instance() {
        if (_instance == null) {
            _instance = new UJOneStoreInterface();
        }
        return _instance;
    }

    public UJOneStoreInterface(){

    }

    public void RequestCreateOrder(final String designID, final String productID, final String date, final String sign, final String purchaseSign){
        _designID = designID;
        // A return of -1 from send is treated as an immediate failure: the ID is cleared first, so
        // the failure callback receives {"-1", ""}.
        if(AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ONESTORE_CREATE_ORDER, new String[] {designID, productID, date, sign, purchaseSign}) == -1) {
            _designID = "";
            PassCreateOrderResult(-1, new String[] {"-1"});
        }
    }

    public void PassCreateOrderResult(int errorcode, String data[]){
        if(Callback != null){
            if(errorcode == 0){
                Callback.doOneStoreEventCreateOrderSucceeded(data);
            }else {
                // Failure data is rebuilt as {code, designID}, so data must have at least one
                // element and any further elements are dropped.
                String[] new_data = { data[0], _designID};
                Callback.doOneStoreEventCreateOrderFailed(new_data);
            }
        }
    }

    public void RequestVerifyOrder(final String purchaseID, final String productID){
        // Like create-order, a -1 from send is reported at once as a failure with data {"-1"},
        // without waiting for a reply.
        if(AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, 42, new String[] {purchaseID, productID}) == -1){
            PassVerifyOrderResult(-1, new String[] {"-1"});
        }
    }

    public void PassVerifyOrderResult(int errorcode, String data[]){
        if(Callback != null){
            if(errorcode == 0){
                Callback.doOneStoreEventVerifyOrderSucceeded(data);
            }else {
                Callback.doOneStoreEventVerifyOrderFailed(data);
            }
        }
    }

    public void RequestUJOrderList(final String designID, final String sign, final String purchaseSign){
        // The return value of send is not checked here, so this request only ever reports back
        // through PassRequestUJOrderListResult.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST, new String[] {designID, sign, purchaseSign});
    }

    public void PassRequestUJOrderListResult(int errorcode, String data[]){
        if(Callback != null){
            if(errorcode == 0){
                Callback.doOneStoreEventRequestUJOrderListSucceeded(data);
            }else {
                Callback.doOneStoreEventRequestUJOrderListFailed(data);
            }
        }
    }

    public void RequestAllProductID(){
        // Sends an empty payload, and as with the order list, results arrive only through
        // PassRequestAllProductIDResult.
        AgentMessenger.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID, new String[] {});
    }

    public void PassRequestAllProductIDResult(int errorcode,String data[]){
        if(Callback != null){
            if(errorcode == 0){
                Callback.doOneStoreEventRequestAllProductIDSucceeded(data);
            }else {
                Callback.doOneStoreEventRequestAllProductIDFailed(data);
            }
        }
    }
}
