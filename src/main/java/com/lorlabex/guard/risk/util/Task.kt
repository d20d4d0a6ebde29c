/*
 * Runs taskAction repeatedly with a call count, first without a delay, then every taskInterval
 * milliseconds until it returns false, throws or cancel is called. With inUI the same runnable is
 * posted back through ThreadUtil with the interval as delay; otherwise one worker keeps looping
 * and sleeping.
 */
package com.lorlabex.guard.risk.util

import com.lorlabex.tools.KGLog
import com.lorlabex.tools.ThreadUtil

internal data class Task(
    val taskKey: String,
    val taskInterval: Long,
    val taskAction: (count: Int) -> Boolean,
    val inUI: Boolean = true,
    val errAction: ((error: Throwable) -> Unit)? = null
) {
    var count = 0

    @Volatile
    var run: Runnable? = null

    @Volatile
    var isStop = false
    fun execute() {
        run = object : Runnable {
            override fun run() {
                try {
                    if (!runAction()) {
                        cancel()
                        return
                    }

                    if (inUI) {
                        ThreadUtil.runOnUI(run, taskInterval)
                        return
                    }

                    Thread.sleep(taskInterval)
                    while (runAction()) {
                        Thread.sleep(taskInterval)
                    }

                    cancel()
                } catch (th: Throwable) {
                    KGLog.e("[sdk-log]", "CyclicTasks error: ", th)
                    errAction?.invoke(th)
                    cancel()
                }
            }

            fun runAction(): Boolean {
                // Returns false once cancel has cleared run or set isStop, so an already scheduled
                // run ends without calling the action; the first call receives count 0.
                return run?.takeIf { !isStop }?.let {
                    val isContinue = taskAction.invoke(count++)
                    isContinue
                } ?: false
            }
        }

        if (inUI) {
            ThreadUtil.runOnUI { run?.run() }
            return
        }
        run?.let { ThreadUtil.limitExec(it) }
    }

    fun cancel() {
        if (isStop) {
            return
        }

        if (inUI) {
            ThreadUtil.removeOnUI(run)
        }

        run = null
        isStop = true
        // That call re-enters cancel through the registry, which returns at once because isStop is
        // already true.
        CyclicTasks.cancelTask(taskKey)
    }
}
