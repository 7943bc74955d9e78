// Stand-in for Baidu action (com.baidu.mobads.action), ad attribution that is not rebuilt here:
// only the members the app calls, and they do nothing.
package com.baidu.mobads.action;

import org.json.JSONObject;

public final class BaiduAction {

    private BaiduAction() {
    }

    /**
     * Empty here; Baidu's SDK reports the action.
     */
    public static void logAction(String actionType) {
    }

    public static void logAction(String actionType, JSONObject actionParam) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
