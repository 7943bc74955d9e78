/*
 * Logs whether an error-question upload succeeded or failed, letting BaseObserver's failure
 * handling run before the message is logged.
 */
package app.answer;

import com.core.network.BaseObserver;
import com.core.utils.LogUtils;

public final class ErrorQuestionObserver extends BaseObserver<Object> {

    @Override
    public void onSuccess(Object t) {
        LogUtils.INSTANCE.i("AnswerActivity", "requestErrorQuestion 成功");
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);
        LogUtils.INSTANCE.i("AnswerActivity", "requestErrorQuestion 失败：" + msg);
    }
}
