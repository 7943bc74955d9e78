/*
 * Shows the splash screen with a three-second countdown on a skip label, then routes to either
 * MainActivity or the guide. startCountdown emits one tick per second, shows ticks 0, 1 and 2 as
 * 3, 2 and 1, and calls enterApp when the count finishes; tapping the label calls enterApp early.
 * Each countdown subscription goes into the shared disposables, and enterApp disposes them first,
 * so a skip cancels the timer and the countdown cannot navigate a second time.
 */
package com.melnonex.smarklocking.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import com.melnonex.smarklocking.APP;
import com.melnonex.smarklocking.R;
import com.melnonex.smarklocking.utils.OSUtils;

import app.ui.styleables.ViewIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

public final class SplashActivity extends AppCompatActivity {
    public static final SplashActivity.SplashCompanion companion = new SplashActivity.SplashCompanion();
    /**
     * Holds the countdown subscription. enterApp disposes it and onDestroy disposes it again, and
     * the second dispose of a CompositeDisposable has no further effect.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public static final void onCountdownFinished(SplashActivity activity) {
        activity.enterApp();
    }

    public static final CompositeDisposable getDisposables(SplashActivity activity) {
        return activity.disposables;
    }

    public static final void showSkipButton(SplashActivity activity, Disposable disposable) {
        TextView textView = (AppCompatTextView)activity.findViewById(ViewIds.tv_skip);
        if (textView != null) {
            // The skip label appears as soon as the countdown is subscribed.
            textView.setVisibility(View.VISIBLE);
        }

    }

    public static final void onSkipClicked(SplashActivity activity, View view) {
        activity.enterApp();
    }

    /**
     * Converts a tick index into seconds remaining: 0 gives 3, 1 gives 2 and 2 gives 1, and a null
     * tick counts as 0.
     */
    public static final Long countdownValue(Long v) {
        return 3 - (v == null ? 0L : v);
    }

    public final void enterApp() {
        this.disposables.dispose();

        //初始化设备ID
        APP.companion.getApp().getMmkv().putString("DEVICE_ID", OSUtils.INSTANCE.getAndroidId());


        //检测版本更新
        String clientVersion = APP.companion.getApp().getMmkv().decodeString("CLIENT_VERSION");
        // Only a stored CLIENT_VERSION equal to the current version literal goes straight to
        // MainActivity. A missing, empty or different value opens the guide, whose promotion
        // observers then store the version.
        if (clientVersion != null && clientVersion.length() != 0 && Intrinsics.areEqual(clientVersion, "1.0.3.4") ) {
            this.startActivity(new Intent(this, MainActivity.class));
        } else {
            GuideActivity.launcher.start(this);
        }
        // The splash is finished in both branches, so pressing back does not return to it.
        this.finish();
    }

    public final void startCountdown() {
        // Observable.interval emits on RxJava's computation scheduler, so observeOn moves the
        // label updates and onComplete to the main thread. take(3) stops after three ticks and
        // completes the stream.
        Observable.interval(0L, 1L, TimeUnit.SECONDS).take(3L).map( tick -> countdownValue(tick)).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe( d -> showSkipButton(SplashActivity.this, d) ).subscribe(new Observer() {
            public void updateCountdown(long remaining) {
                TextView textView = (AppCompatTextView)SplashActivity.this.findViewById(ViewIds.tv_skip);
                if (textView != null) {
                    textView.setText("跳过 " + remaining + "秒");
                }

            }

            @Override
            public void onComplete() {
                SplashActivity.onCountdownFinished(SplashActivity.this);
            }

            @Override
            public void onNext(Object o) {
                // Values arrive as the Long produced by countdownValue and are read through Number
                // because the observer is raw.
                this.updateCountdown(((Number)o).longValue());
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registering the subscription here lets enterApp and onDestroy cancel the timer.
                SplashActivity.getDisposables(SplashActivity.this).add(d);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // LAYOUT_STABLE, LAYOUT_FULLSCREEN and LAYOUT_HIDE_NAVIGATION together lay
        // the content out under the status and navigation bars. Color 0 makes the status bar
        // transparent.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        this.getWindow().setStatusBarColor(0);
        TextView textView = (AppCompatTextView)this.findViewById(ViewIds.tv_skip);
        if (textView != null) {
            textView.setOnClickListener( view -> onSkipClicked(SplashActivity.this, view) );
        }
        this.startCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the interval if the activity is destroyed before the countdown ends, so
        // onComplete cannot start an activity from a destroyed splash.
        this.disposables.dispose();
    }


    // 启动页伴生对象

    public static  final  class SplashCompanion {
        public SplashCompanion() {
        }

    }
}
