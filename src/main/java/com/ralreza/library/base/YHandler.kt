/*
 * Posts messages onto the main thread and hands each one to a single replaceable Callback. While
 * no callback is set, incoming messages are dropped, so a listener detaches by clearing it.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {
    private var callback: Callback? = null

    fun send(what: Int, obj: Any?) = obtainMessage(what, obj).sendToTarget()

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun removeCallback() {
        callback = null
    }

    override fun handleMessage(msg: Message) {
        callback?.handleMessage(msg)
    }

    interface Callback {
        fun handleMessage(msg: Message)
    }
}
