/*
 * Keeps one shared registry of repeating tasks keyed by string, so each key has at most one
 * registered task until cancelTask removes and cancels it.
 */
package com.`milavia`.sdk.base.utils

import java.util.concurrent.ConcurrentHashMap

class CyclicTasks {

    companion object {
        private val tasks: ConcurrentHashMap<String, Task> = ConcurrentHashMap<String, Task>()

        @Synchronized
        @JvmStatic
        fun startTask(
            taskKey: String, taskInterval: Int, inUI: Boolean = true,
            taskAction: (Int) -> Boolean, errAction: ((Throwable) -> Unit)? = null
        ) {
            // A duplicate key is ignored while its task is still registered. The interval is
            // converted from seconds to milliseconds, so 5 becomes 5000.
            if (!tasks.containsKey(taskKey)) {
                // taskInterval is given in seconds
                val task = Task(
                    taskKey,
                    taskInterval * 1000L, taskAction, inUI, errAction
                )
                task.execute()
                tasks[taskKey] = task
            }
        }


        @Synchronized
        @JvmStatic
        fun cancelTask(taskKey: String) {
            tasks.remove(taskKey)?.cancel()
        }
    }

}
