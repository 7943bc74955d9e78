/*
 * Shows a fixed layout whose back arrow closes the screen. start() opens it from any Context
 * without extras, and the status bar is switched to light mode once the layout is set.
 */
package com.melnonex.smarklocking.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.ui.BaseActivity
import com.core.utils.StatusBarUtil
import com.melnonex.smarklocking.R

/** 商务合作: how to reach the business team. */
class CooperationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cooperation)
        StatusBarUtil.setLightMode(this)
        // If the layout has no ivBack, no handler is attached and only the system back key leaves.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CooperationActivity::class.java))
        }
    }
}
