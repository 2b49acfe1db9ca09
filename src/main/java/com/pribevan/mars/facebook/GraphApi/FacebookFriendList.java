/*
 * Keeps a static cache of the user's Facebook friends from the Graph API "/me/friends" request,
 * asking for id and name. RequestFriendList starts the request asynchronously. Its callback fills
 * totalFriends, the id list and the id-to-name map, then sends a success or error message on
 * channel "4" tagged FRIENDLIST_API. The getters only read the cache, so they return meaningful
 * data once a request has completed successfully.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendList {
    private static int totalFriends;
    /**
     * Both collections grow across repeated requests, since entries already present are skipped.
     * This class never clears them.
     */
    private static Map<String,String> friendNames = new HashMap<String ,String >();
    private static List<String> friendIds = new ArrayList<String>();

    public static List<String> GetFriendList()
    {
        // Callers get the live list, so they see later additions.
        return friendIds;
    }

    public static String GetFriendName(String id)
    {
        return friendNames.get(id);
    }

    public static int InGameFriendCount()
    {
        return GetFriendList().size();
    }

    /**
     * If total_count is 120 and data held 15 ids, this returns 105. The result depends on the
     * accumulated list, not only on the last response.
     */
    public static int NotInGameFriendsCount()
    {
        return TotalFriends() - InGameFriendCount() ;
    }

    public static void RequestFriendList() {
        Bundle parameters = new Bundle();
        parameters.putString("fields","id,name");

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),// 需要認證 token
                "/me/friends", // 自定義路徑
                parameters, // 參數
                HttpMethod.GET, // HTTP 方法
                new GraphRequest.Callback() { // 即為 callback 函式
                    public void onCompleted(GraphResponse response) {
                        if(response.getError() == null) {
                            try {
                                // total_count is read from the response summary. It can differ
                                // from the number of entries in data, and NotInGameFriendsCount
                                // reports that difference.
                                totalFriends = response.getJSONObject().getJSONObject("summary").getInt("total_count");
                                JSONArray list = response.getJSONObject().getJSONArray("data");
                                UjLog.LogInfo("[Total Friends : " + TotalFriends()+"]");

                                for (int i=0;i<list.length();i++) {
                                    // If an id repeats, the first name seen for it is kept.
                                    if (!friendNames.containsKey(list.getJSONObject(i).getString("id"))) {
                                        friendNames.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("name"));
                                    }

                                    if (!friendIds.contains(list.getJSONObject(i).getString("id"))) {
                                        friendIds.add(list.getJSONObject(i).getString("id"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            finally {
                                // The finally block sends success with "0" even when parsing
                                // throws. Entries stored before the failure remain in the cache.
                                MarsMain.Instance().SendMessage(
                                        "4",
                                        FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG,
                                        new String[]{
                                                FacebookPlatform.FRIENDLIST_API,
                                                Integer.toString(0)
                                        }
                                );
                            }
                        }
                        else {
                            // The Graph error code is shown appended to a localized string and
                            // also sent in the error message.
                            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode")+Integer.toString(response.getError().getErrorCode()));

                            MarsMain.Instance().SendMessage(
                                    "4",
                                    FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG,
                                    new String[]{
                                            FacebookPlatform.FRIENDLIST_API,
                                            Integer.toString(response.getError().getErrorCode())
                                    }
                            );
                        }
                    }
                });
        // This returns at once; the cache is filled later, when onCompleted runs.
        request.executeAsync(); //正式開始 request
    }

    public static int TotalFriends() {
        return totalFriends;
    }
}
