package com.melnonex.smarklocking.ui.mine;

import android.app.Activity;
import android.os.Bundle;

import com.melnonex.smarklocking.R;

/**
 * Plain Activity that only inflates activity_message and wires no views.
 */
public final class MessageActivity extends Activity {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }
}
