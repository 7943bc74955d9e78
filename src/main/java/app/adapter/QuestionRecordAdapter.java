package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.bean.response.QuestionRecord;

import org.jetbrains.annotations.NotNull;

import e.d.a.c.a.i.f_2;
import e.d.a.c.a.i.i_2;
import e.d.a.c.a.i.j_2;

@SuppressWarnings("all")
public final class QuestionRecordAdapter extends BaseQuickAdapter<QuestionRecord, BaseViewHolder> implements j_2 {
    public QuestionRecordAdapter() {
        super(R.layout.include_question_record, null);
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, @NotNull QuestionRecord item) {
        holder.setText(R.id.tvDeviceName, item.getTerminalName())
                .setText(R.id.tvRecordDetail, "" + item.getCorrectCount() + "" + item.getWrongCount() + "")
                .setText(R.id.tvDate, item.getCreateTime()).setText(R.id.tvTime, "" + item.getTime() + "")
                .setText(R.id.tvScore, "" + item.getScore());
    }

    @Override
    public f_2 a(BaseQuickAdapter adapter) {
        return i_2.a(this, adapter);
    }
}
