/*
 * Defines the network contract and an HTTP version that runs each request on a new thread. The
 * body is POSTed to baseUrl plus path, and the reply is parsed as a Response. Its code, msg and
 * data reach the callback on that worker thread. The Cancelable is the thread itself; cancel
 * interrupts it, and after that no callback is made.
 */
package com.ralreza.prototype.network

import com.ralreza.prototype.data.proto.ResponseProto.Response
import java.net.URL

interface NetModel {
    fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable
}

interface Cancelable {
    fun cancel()
}

interface NetCallback {
    fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?)

    fun onFailure(e: Exception?)
}

class HttpNetModel : NetModel {
    /**
     * Read once for each instance, so hongbao.server must be set before the instance is built.
     */
    private val baseUrl = System.getProperty("hongbao.server", "http://localhost:8080/")

    override fun request(path: String, data: ByteArray?, callback: NetCallback): Cancelable = object : Thread(), Cancelable {
        override fun cancel() = interrupt()

        override fun run() {
            try {
                val response = URL(baseUrl + path).openConnection().run {
                    doOutput = true
                    outputStream.use { it.write(data ?: ByteArray(0)) }
                    inputStream.use { Response.parseFrom(it) }
                }
                if (!isInterrupted) callback.onSuccess(response.code, response.msg, response.data.toByteArray(), null)
            } catch (e: Exception) {
                if (!isInterrupted) callback.onFailure(e)
            }
        }
    }.apply { start() }
}
