// Stand-in for citypicker (com.lljjcoder), not served on Maven Central: only the members the app
// calls, handing the work to Android. Instead of wheels it shows an AlertDialog listing the
// provinces from the configured data, then the chosen province's cities (then districts, for
// PRO_CITY_DIS), and reports the choice to the listener.
package com.lljjcoder.style.citycustome;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;

import java.util.List;

public class CustomCityPicker {

    private final Context context;
    private CustomConfig config;
    private OnCustomCityPickerItemClickListener listener;

    public CustomCityPicker(Context context) {
        this.context = context;
    }

    public void setCustomConfig(CustomConfig config) {
        this.config = config;
    }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        if (config == null) {
            config = new CustomConfig.Builder().build();
        }
        List<CustomCityData> provinces = config.getCityDataList();
        if (provinces == null || provinces.isEmpty()) {
            return;
        }
        showLevel(0, provinces, new CustomCityData[3]);
    }

    private int levels() {
        switch (config.getWheelType()) {
            case PRO:
                return 1;
            case PRO_CITY:
                return 2;
            default:
                return 3;
        }
    }

    private String defaultName(int level) {
        if (level == 0) {
            return config.getDefaultProvinceName();
        }
        if (level == 1) {
            return config.getDefaultCityName();
        }
        return null;
    }

    /**
     * Each level is a separate dialog, opened only when the previous one is confirmed, while the
     * library shows the province, city and district wheels together in one popup.
     */
    private void showLevel(int level, List<CustomCityData> items, CustomCityData[] chosen) {
        String[] names = new String[items.size()];
        int checked = 0;
        String wanted = defaultName(level);
        for (int i = 0; i < names.length; i++) {
            CustomCityData item = items.get(i);
            names[i] = item == null || item.getName() == null ? "" : item.getName();
            if (wanted != null && wanted.equals(names[i])) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(makeTitle());
        Integer itemLayout = config.getCustomItemLayout();
        Integer itemTextViewId = config.getCustomItemTextViewId();
        if (itemLayout != null && itemTextViewId != null) {
            ListAdapter adapter = new ArrayAdapter<>(context, itemLayout, itemTextViewId, names);
            builder.setSingleChoiceItems(adapter, checked, null);
        } else {
            builder.setSingleChoiceItems(names, checked, null);
        }
        builder.setNegativeButton("取消", (dialog, which) -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        builder.setPositiveButton("确定", (dialog, which) -> {
            int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            CustomCityData picked = items.get(position);
            chosen[level] = picked;
            List<CustomCityData> children = picked == null ? null : picked.getList();
            if (level + 1 < levels() && children != null && !children.isEmpty()) {
                showLevel(level + 1, children, chosen);
            } else if (listener != null) {
                listener.onSelected(chosen[0], chosen[1], chosen[2]);
            }
        });
        builder.setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            colorButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), config.getConfirmTextColorStr());
            colorButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE), config.getCancelTextColorStr());
        });
        dialog.show();
    }

    private TextView makeTitle() {
        TextView title = new TextView(context);
        title.setText(config.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        String background = config.getTitleBackgroundColorStr();
        if (!TextUtils.isEmpty(background)) {
            title.setBackgroundColor(Color.parseColor(background));
        }
        return title;
    }

    private static void colorButton(Button button, String color) {
        if (button != null && !TextUtils.isEmpty(color)) {
            button.setTextColor(Color.parseColor(color));
        }
    }
}
