/*
 * Displays a fixed uninstall layout; onCreate does nothing except inflate it.
 */
package com.melnonex.smarklocking.ui.setting;

import android.os.Bundle;

import com.melnonex.smarklocking.R;

public final class UninstallerActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
    }

}
