/*
 * Runs the list screen's three requests and turns the replies into view calls on the main thread.
 * request sends each call through netModel and keeps its Cancelable in the slot indexed by its
 * what code. The callback parses the body on the network thread and posts the result or exception
 * to the YHandler. handleMessage then passes it to the attached view and frees the slot.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(
        private val netModel: NetModel,
        private val handler: YHandler) : HongBaoListContact.Presenter {

    private val cancelables = arrayOfNulls<Cancelable>(3)
    private var view: HongBaoListContact.View? = null
    private var append = false
    /**
     * Id of the last row of the latest page, used as the cursor for the next older page.
     */
    private var lastId = 0

    override fun getList(groupId: Int, refresh: Boolean) = request(GET_LIST, "hongBao/getList", listRequest(groupId, if (refresh) 0 else lastId)) {
        HongBao.HongBaoList.parseFrom(it).hongBaosList
    }.also { if (it == 1) append = !refresh }

    override fun qiang(hongbaoId: Int) = request(QIANG, "hongBao/qiang", QiangHongBaoRequest.newBuilder().setId(hongbaoId).build().toByteArray()) {
        QiangHongBaoResponse.parseFrom(it)
    }

    override fun getLatest(groupId: Int, latestId: Int) = request(GET_LATEST, "hongBao/getLeast", listRequest(groupId, latestId)) {
        if (it.isEmpty()) null else HongBao.parseFrom(it)
    }

    private fun listRequest(groupId: Int, lastId: Int) =
            HongBaoListRequest.newBuilder().setGroupId(groupId).setLastId(lastId).build().toByteArray()

    private fun request(what: Int, path: String, data: ByteArray, parse: (ByteArray) -> Any?): Int {
        // A request of the same type still in flight makes this one a no-op returning 0; for
        // example, a double tap on a packet sends only one qiang.
        if (cancelables[what] != null) return 0
        cancelables[what] = netModel.request(path, data, object : NetCallback {
            override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) =
                    handler.send(what, if (code == 1) parse(data!!) else ApiException(code, msg))

            override fun onFailure(e: Exception?) = handler.send(what, e)
        })
        return 1
    }

    override fun handleMessage(msg: Message) {
        view?.let {
            val exception = msg.obj as? Exception
            when (msg.what) {
                GET_LIST -> {
                    val list = msg.obj as? List<HongBao>
                    list?.lastOrNull()?.let { lastId = it.id }
                    it.onGetList(append, list, exception)
                }
                QIANG -> it.onQiangResult(msg.obj as? QiangHongBaoResponse, exception)
                GET_LATEST -> it.onGetLatestHongBao(msg.obj as? HongBao, exception)
            }
            cancelables[msg.what] = null
        }
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.setCallback(this)
    }

    override fun detach() {
        handler.removeCallback()
        cancelables.forEach { it?.cancel() }
    }

    companion object {
        private const val GET_LIST = 0
        private const val QIANG = 1
        private const val GET_LATEST = 2
    }
}
