package com.melnonex.smarklocking.ui.setting;

import android.os.Bundle;

import com.melnonex.smarklocking.R;

public final class UninstallerActivity extends d.b.k.c_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
    }

}
