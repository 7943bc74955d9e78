/*
 * Creates the three tab fragments once and switches among them with hide and show, so each keeps
 * its state. Two RxBus subscriptions, disposed in onDestroy, react on the main thread: one selects
 * the Control tab, and the other writes the unlock entries into MMKV.
 */
package com.melnonex.smarklocking.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.db.LockConfigEntity;
import com.melnonex.smarklocking.rxbus.event.PsdUnlockMainEvent;
import com.melnonex.smarklocking.rxbus.event.SwitchControlTabEvent;
import com.melnonex.smartlocking.greendao.LockConfigEntityDao;

import app.device.stats.HomeFragment;
import app.mine.MineFragment;
import app.rxbus.RxBus;
import app.ui.BaseActivity;
import app.ui.picker.ControlFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * 主页: Home, Control and Mine as tabs that are hidden and shown. A SwitchControlTabEvent opens
 * the Control tab; a PsdUnlockMainEvent (the manager password given on this phone) unlocks it for
 * the terminal's use time.
 */
public class MainActivity extends BaseActivity {
    /**
     * fragments and tabs share indexes: 0 is Home, 1 is Control and 2 is Mine.
     */
    private final Fragment[] fragments = new Fragment[3];
    private final View[] tabs = new View[3];
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * -1 means no tab has been shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments[0] = new HomeFragment();
        fragments[1] = new ControlFragment();
        fragments[2] = new MineFragment();
        tabs[0] = findViewById(R.id.tab_home);
        tabs[1] = findViewById(R.id.tab_control);
        tabs[2] = findViewById(R.id.tab_mine);
        for (int i = 0; i < tabs.length; i++) {
            // A fresh local on each pass gives every listener its own index for the lambda.
            int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        showTab(0);
        disposables.add(RxBus.getDefault().toObservable(SwitchControlTabEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> showTab(1)));
        disposables.add(RxBus.getDefault().toObservable(PsdUnlockMainEvent.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(event -> unlock()));
    }

    public void showTab(int index) {
        // Tapping the current tab again commits nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        // Each fragment is added on its first visit only and shown afterwards, so Home is added at
        // start and Control on its first tap.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_container, fragments[index]);
        }
        // Allows a commit after the state is saved, since an event may arrive while the activity
        // is stopped; such a change may be lost on restore.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    /** Unlocks this phone for the use time its lock config gives, as a right answer does. */
    private void unlock() {
        String terminalId = APP.Companion.getApp().getMmkv().decodeString("TERMINAL_ID");
        LockConfigEntity config = terminalId == null ? null : APP.Companion.getDaoSession().getLockConfigEntityDao()
                .queryBuilder().where(LockConfigEntityDao.Properties.TerminalId.eq(terminalId)).unique();
        // For example, useTime "30" gives 30. No terminal id, no row or a null useTime gives 0,
        // and text that is not an integer throws NumberFormatException.
        int useTime = config == null || config.getUseTime() == null ? 0 : Integer.parseInt(config.getUseTime());
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TIME", useTime);
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TIME_START", System.currentTimeMillis());
        APP.Companion.getApp().getMmkv().encode("KEY_LOCK_TYPE", 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both subscriptions so they no longer hold this activity.
        disposables.dispose();
    }
}
