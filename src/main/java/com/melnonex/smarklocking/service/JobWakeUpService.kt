package com.melnonex.smarklocking.service

import android.app.ActivityManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.core.utils.LogUtils

class JobWakeUpService : JobService() {


    fun scheduleJob() {
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Fixed job id 1: scheduling again replaces the existing job instead of adding another.
        val jobInfo = JobInfo.Builder(
            1,
            ComponentName(this, JobWakeUpService::class.java)
        ).setPersisted(true)    //重起手机依然有效
            .setPeriodic((10 * 60 * 1000 * 1).toLong()).build()
        jobScheduler.schedule(jobInfo)
    }

    fun isServiceRunning(serviceName: String?): Boolean {
        var isWork = false
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices =
            activityManager.getRunningServices(Int.MAX_VALUE)
        if (runningServices == null || runningServices.isEmpty()) {
            return false
        }
        for (taskInfo in runningServices) {
            if (serviceName == taskInfo.service.className) {
                isWork = true
            }
        }
        return isWork
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scheduleJob()
        return START_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {

        val isServiceRunning = isServiceRunning(CoreService::class.java.name)
        LogUtils.e(TAG, "JobWakeUpService：$isServiceRunning")
        if (!isServiceRunning) {
            // 在这里启动服务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(Intent(this, CoreService::class.java))
            } else {
                startService(Intent(this, CoreService::class.java))
            }
        }
        // The work is done synchronously, so the job is finished here; the periodic schedule
        // repeats without a reschedule request.
        jobFinished(params, false)
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // True asks the scheduler to retry if the job is stopped early.
        return true
    }

    companion object {
        private const val TAG = "JobWakeUpService"
    }
}
