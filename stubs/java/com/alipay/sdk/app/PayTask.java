// Stand-in for Alipay's PayTask (com.alipay.sdk.app), billing that is not rebuilt here: only the
// members the app calls. It always answers unpaid (resultStatus "6001"); only a test, through
// setResultForTest, can make the next payment answer something else.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    private static final AtomicReference<Map<String, String>> NEXT_RESULT = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** For tests only: the next payV2 call answers {@code result} (e.g. resultStatus "9000"), once. */
    public static void setResultForTest(Map<String, String> result) {
        NEXT_RESULT.set(result == null ? null : new HashMap<>(result));
    }

    /**
     * Nothing is sent and no payment page or loading view appears; orderInfo and isShowPayLoading
     * are ignored, unlike Alipay's PayTask, which runs the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> forTest = NEXT_RESULT.getAndSet(null);
        if (forTest != null) {
            return forTest;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "unpaid (stand-in)");
        result.put("result", "");
        return result;
    }
}
