/*
 * Repeats taskAction with a call count that starts at 0, until it returns false, throws or cancel
 * is called, and hands any throw to errAction. With inUI each pass posts the next one to the UI
 * thread after taskInterval ms, otherwise one worker thread loops, sleeping between passes.
 */
package com.`milavia`.sdk.base.utils

import com.`milavia`.sdk.base.utils.thread.ThreadUtil

internal data class Task(
    val taskKey: String,
    val taskInterval: Long,
    val taskAction: (Int) -> Boolean,
    val inUI: Boolean = true,
    val errAction: ((Throwable) -> Unit)? = null,
) {
    var count = 0
    var isStop = false
    var run: Runnable? = null

    fun execute() {
        val task = this
        run = object : Runnable {
            override fun run() {
                try {
                    if (runAction()) {
                        if (task.inUI) {
                            ThreadUtil.runOnUI(task.taskInterval) { task.run?.run() }
                        } else {
                            Thread.sleep(taskInterval)
                            while (runAction()) {
                                Thread.sleep(taskInterval)
                            }
                        }
                    }

                } catch (e: Throwable) {
                    task.errAction?.invoke(e)
                }
            }

            private fun runAction(): Boolean {
                // count grows only when taskAction is reached, and a null run or isStop ends the
                // repeats before taskAction runs.
                return run != null && !isStop && task.taskAction.invoke(count++)
            }
        }

        if (task.inUI) {
            ThreadUtil.runOnUI {
                run?.run()
            }
        } else {
            ThreadUtil.exec(run)
        }
    }

    fun cancel() {
        if (inUI) {
            ThreadUtil.removeOnUI(run)
        }
        isStop = true
        // A UI pass already posted still fires, but it calls run?.run() and so does nothing once
        // run is null.
        run = null
    }
}
