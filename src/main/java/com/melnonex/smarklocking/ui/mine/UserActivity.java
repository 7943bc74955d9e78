/*
 * Profile screen showing the stored user name and the device brand, with a back button that closes
 * it.
 */
package com.melnonex.smarklocking.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.utils.SharedPreferencesUtil;
import com.core.utils.StatusBarUtil;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;

import app.ui.styleables.ViewIds;

public final class UserActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        public final void start(Context ctx) {
            if (ctx != null) {
                ctx.startActivity(new Intent(ctx, UserActivity.class));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Light status-bar mode is set before super.onCreate, and the status-bar colour after it.
        StatusBarUtil.setLightMode(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mine_09d0b2), 0);
        setContentView(R.layout.activity_user);
        ImageView back = findViewById(ViewIds.ivBack);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView userName = findViewById(ViewIds.tvUserName);
        if (userName != null) {
            // Reads "USER_NAME" from the "SLS" preferences with a null default; a TextView shows
            // null text as empty.
            userName.setText(SharedPreferencesUtil.INSTANCE.getString(this, "SLS", "USER_NAME", null));
        }
        TextView brand = findViewById(ViewIds.tvBrand);
        if (brand != null) {
            // Build.BRAND is the brand string the device's build reports.
            brand.setText(Build.BRAND);
        }
    }
}
