/*
 * Runs a one-off cleanup of old chat SDK log files on external storage, then stops itself.
 * onStartCommand checks the storage write permission on Android M and later, stopping at once
 * without it. Otherwise it starts a worker thread that runs LogCleaner.clean and calls stopSelf
 * when that returns. clean lets only one run happen per process and hands off to cleanOldLogs.
 * cleanOldLogs groups matching files by the eight-digit date in their names and deletes groups it
 * judges old, each phase limited to about 3 seconds.
 */
package com.talretix.livechatting

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.text.TextUtils
import com.talretix.lexuelibrary.utils.LogUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

class LiveChattingService : Service() {

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (LogCleaner.isDebugEnabled) {
            LogUtils.verbose(LogCleaner.TAG, "清理服务正常关闭")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (LogCleaner.isDebugEnabled) {
            LogUtils.verbose(LogCleaner.TAG, "开启清理服务")
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            if (LogCleaner.isDebugEnabled) {
                LogUtils.error(LogCleaner.TAG, "不支持的权限，不进行清理工作")
            }
            stopSelf()
        } else {
            // File scanning and deletion happen off the main thread. stopSelf is reached even if
            // cleaning fails, because clean catches every Throwable.
            Thread(Runnable {
                val cleaner = LogCleaner()
                cleaner.clean()
                if (LogCleaner.isDebugEnabled) {
                    LogUtils.verbose(LogCleaner.TAG, "关闭清理服务")
                }
                stopSelf()
            }).start()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    class LogCleaner {

        companion object {
            /**
             * DEBUG is false, so all the debug-guarded logging stays off.
             */
            val isDebugEnabled: Boolean
                get() = DEBUG

            const val TAG = "TbsCleaner"
            private val DEBUG = false

            /**
             * Process-wide flag guarded by the class lock. Nothing resets it, so once a clean has
             * begun, later calls in the same process return early.
             */
            private var isCleaning = false
        }

        fun clean() {
            // The check and the setting of the flag are both inside the lock.
            synchronized(LogCleaner::class.java) {
                if (isCleaning) {
                    if (DEBUG) {
                        LogUtils.error(TAG, "清理已执行")
                    }
                    return
                }
                isCleaning = true
            }
            try {
                LogUtils.verbose(TAG, "开始清理工作")
                cleanOldLogs()
            } catch (e: Throwable) {
                if (DEBUG) {
                    LogUtils.error(TAG, "清理发生异常退出: $e")
                }
                e.printStackTrace()
            }
        }

        private fun cleanOldLogs() {
            val stime = System.currentTimeMillis()
            val sdcard = Environment.getExternalStorageDirectory()
            val log_dir = File(sdcard, "tencent/imsdklogs/com/talretix/lexue/")
            if (!log_dir.exists() || !log_dir.isDirectory) {
                return
            }

            // listFiles returns null when the directory cannot be read.
            val files: Array<File> = log_dir.listFiles() ?: run {
                if (DEBUG) {
                    LogUtils.error(TAG, "无法获取文件")
                }
                return
            }
            val logMap = HashMap<Long, MutableList<File>>()
            for (it in files) {
                if (it != null) {
                    var prefix = ""
                    if (it.name.startsWith("QAVSDK_")) {
                        prefix = "QAVSDK_"
                    } else if (it.name.startsWith("ilivesdk_")) {
                        prefix = "ilivesdk_"
                    } else if (it.name.startsWith("imsdk_")) {
                        prefix = "imsdk_"
                    }

                    // A name must be a known prefix, eight characters, a dot, and at least one
                    // more character. For imsdk_ plus eight digits plus .log, the prefix length is
                    // 6, index 14 must be the dot, and length 18 exceeds 15.
                    if (!TextUtils.isEmpty(prefix) && it.name.length > (prefix.length + 9) && it.name[prefix.length + 8] == '.') {
                        val day = it.name.substring(prefix.length, prefix.length + 8).toLong()
                        // Files sharing the same eight-digit key are grouped so each date is
                        // judged once.
                        var dataList = logMap[day]
                        if (dataList == null) {
                            dataList = ArrayList()
                            logMap[day] = dataList
                        }
                        if (DEBUG) {
                            LogUtils.verbose(TAG, "待清理文件: ${it.name}")
                        }
                        dataList.add(it)
                    }
                }
                // Scanning stops after about 3 seconds; files not yet reached are left alone.
                if (System.currentTimeMillis() - stime > 3000) {
                    break
                }
            }

            // 删除往年、往月或同月10天前的日志
            val deleteStartTime = System.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyyMMdd")
            val dateStr = sdf.format(System.currentTimeMillis())
            val currentYear = dateStr.substring(0, 4).toInt()
            val currentMonth = dateStr.substring(4, 6).toInt()
            val currentDay = dateStr.substring(6, 8).toInt()
            logMap.entries.forEach { entry ->
                val logDate = entry.key.toString()
                val year = logDate.substring(0, 4).toInt()
                val month = logDate.substring(4, 6).toInt()
                val day = logDate.substring(6, 8).toInt()

                // Year and month are compared separately. Any earlier year, any earlier month
                // number, or a gap of more than 10 days deletes the group. Example: on day 25,
                // logs from day 14 (gap 11) go and logs from day 15 (gap 10) stay.
                if (currentYear - year > 0 || currentMonth - month > 0 || (currentDay - day > 10)) {
                    for (it in entry.value) {
                        if (it.exists()) {
                            if (DEBUG) {
                                LogUtils.verbose(TAG, "清理文件: ${it.name}")
                            }
                            it.delete()
                        } else {
                            if (DEBUG) {
                                LogUtils.verbose(TAG, "文件不存在: ${it.name}")
                            }
                        }

                        // The deletion budget is measured from deleteStartTime, separately from
                        // the scan budget.
                        if (System.currentTimeMillis() - deleteStartTime > 3000) {
                            // Stops all deletion once the time limit is passed.
                            return
                        }
                    }
                }
            }
            if (DEBUG) {
                // Reports the whole run measured from stime, covering both the scan and the
                // deletions.
                LogUtils.verbose(TAG, "清理文件耗时: ${System.currentTimeMillis() - stime}")
            }
        }
    }
}
