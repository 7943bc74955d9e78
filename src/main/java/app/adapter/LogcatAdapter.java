/*
 * Shows the system log as one row per line. The constructor calls readLog, which runs logcat once
 * and collects its whole output before the adapter exists. convert writes each line into the row's
 * tv_log view. The rows are never re-read, so the list stays as it was when the adapter was built.
 */
package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnonex.smarklocking.R;

import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志列表: the lines the system log holds for this app, read once when the list is made.
 */
public final class LogcatAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public LogcatAdapter(int layoutResId) {
        super(layoutResId, readLog());
    }

    private static List<String> readLog() {
        List<String> lines = new ArrayList<>();
        try {
            // With -d, logcat dumps its buffer and exits, which is what lets readLine reach null
            // and end the loop.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // A failure still yields a list: one row holding the exception message, or the text
            // null when the exception has none.
            lines.add(String.valueOf(e.getMessage()));
        }
        return lines;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_log, item);
    }
}
