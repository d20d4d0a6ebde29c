/*
 * Keeps one running Task per key: startTask ignores a key already present, and cancelTask removes
 * the key and cancels its task. Task.cancel also calls cancelTask, so a finished task frees its
 * key.
 */
package com.lorlabex.guard.risk.util

import java.util.concurrent.ConcurrentHashMap

class CyclicTasks {
    companion object {
        private val tasks = ConcurrentHashMap<String, Task>()

        /**
         * @param taskInterval seconds
         */
        @Synchronized
        @JvmStatic
        fun startTask(taskKey: String,
                      taskInterval: Int,
                      inUI: Boolean = true,
                      taskAction: (count: Int) -> Boolean,
                      errAction: ((error: Throwable) -> Unit)? = null) {
            if (!tasks.containsKey(taskKey)) {
                // The interval is given in seconds, so 5 becomes 5000 ms.
                val intervalMs = taskInterval * 1000L
                val task = Task(taskKey, intervalMs, taskAction, inUI, errAction)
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
