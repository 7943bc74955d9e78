/*
 * Builds the result popup from strings the caller passes in. Each missing value shows as "-" and
 * the elapsed milliseconds become minutes and seconds. The unlocked flag picks the title, the
 * button text, and whether the button also closes the host page.
 */
package com.melnonex.smarklocking.ui.widget;

import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.ui.web.AnswerActivity;

/**
 * The verdict on a handed-in answer sheet, over the lock page. Unlocked: the button leaves the lock
 * page. Not reached: the button closes the dialog so the page's marked answers can be read.
 */
public final class AnswerResultDialog extends CenterPopupView {
    /**
     * Kept so that an unlocked result can close the lock page itself.
     */
    private final AnswerActivity activity;
    private final String score;
    private final String goal;
    private final String right;
    private final String wrong;
    private final String time;
    private final String elapsed;
    private final boolean unlocked;

    public AnswerResultDialog(AnswerActivity activity, String score, String goal, String right,
                              String wrong, String time, String elapsed, boolean unlocked) {
        super(activity);
        this.activity = activity;
        this.score = score;
        this.goal = goal;
        this.right = right;
        this.wrong = wrong;
        this.time = time;
        this.elapsed = elapsed;
        this.unlocked = unlocked;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.widget_answer_result;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // elapsed is a millisecond count given as text. For example, "125400" gives 125 s, which
        // the elapsed format receives as 125 / 60 = 2 and 125 % 60 = 5. A null value gives 0 and
        // 0.
        long seconds = elapsed == null ? 0 : Long.parseLong(elapsed) / 1000;
        ((TextView) findViewById(R.id.tvResultTitle)).setText(
                unlocked ? R.string.answer_result_unlocked : R.string.answer_result_locked);
        ((TextView) findViewById(R.id.tvResultScore)).setText(getContext().getString(R.string.answer_result_score, text(score)));
        ((TextView) findViewById(R.id.tvResultGoal)).setText(getContext().getString(R.string.answer_result_goal, text(goal)));
        ((TextView) findViewById(R.id.tvResultRight)).setText(getContext().getString(R.string.answer_result_right, text(right)));
        ((TextView) findViewById(R.id.tvResultWrong)).setText(getContext().getString(R.string.answer_result_wrong, text(wrong)));
        ((TextView) findViewById(R.id.tvResultTime)).setText(getContext().getString(R.string.answer_result_time, text(time)));
        ((TextView) findViewById(R.id.tvResultElapsed)).setText(
                getContext().getString(R.string.answer_result_elapsed, seconds / 60, seconds % 60));
        TextView button = findViewById(R.id.tvResultButton);
        button.setText(unlocked ? R.string.answer_result_enter : R.string.answer_result_review);
        // The popup is dismissed first, so it is taken down while its host activity still exists.
        button.setOnClickListener(v -> {
            dismiss();
            if (unlocked) {
                activity.finish();
            }
        });
    }

    private static String text(String value) {
        // Placeholder for values the caller did not have, so the format strings never show "null".
        return value == null ? "-" : value;
    }
}
