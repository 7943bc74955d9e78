/*
 * Binds QuestionRecord items to include_question_record rows with load-more paging. One chained
 * call writes the terminal name, correct and wrong counts, creation time, time and score into
 * their text views.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.QuestionRecord;

import org.jetbrains.annotations.NotNull;

import com.chad.library.adapter.base.module.LoadMoreModule;

@SuppressWarnings("all")
public final class QuestionRecordAdapter extends BaseQuickAdapter<QuestionRecord, BaseViewHolder> implements LoadMoreModule {
    public QuestionRecordAdapter() {
        super(R.layout.include_question_record, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull QuestionRecord item) {
        // Numeric fields are turned into text by string concatenation. The correct and wrong
        // counts share the single tvRecordDetail view.
        holder.setText(R.id.tvDeviceName, item.getTerminalName())
                .setText(R.id.tvRecordDetail, "" + item.getCorrectCount() + "" + item.getWrongCount() + "")
                .setText(R.id.tvDate, item.getCreateTime()).setText(R.id.tvTime, "" + item.getTime() + "")
                .setText(R.id.tvScore, "" + item.getScore());
    }
}
