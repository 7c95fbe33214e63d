/*
 * Runs the two network calls of the group list screen, fetching the group list and claiming a
 * number for one group, and passes their results to the attached view. NetModel callbacks wrap
 * each result or exception in a YHandler message, and handleMessage picks the view method by
 * message code. Each request kind has one Cancelable field, and while it is non-null further calls
 * of that kind are dropped. Only the matching result message clears it. attach must run before
 * requesting so that the handler routes messages here, and detach unregisters the handler and
 * cancels pending requests.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/**
 * [HongBao群列表模块Presenter]
 * [HongBaoGroupFragment]
 * @param netModel [网络能力]
 * @param handler [消息Handler]
 */
class HongBaoGroupPresenter(
        private val netModel: NetModel,
        private val handler: YHandler) : HongBaoGroupContact.Presenter {

    private var getGroupCancelable: Cancelable? = null
    private var queryRightCancelable: Cancelable? = null
    private var view: HongBaoGroupContact.View? = null

    override fun getGroupList() {
        // A request of this kind is still in flight, so this call is ignored.
        getGroupCancelable?.let {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        queryRightCancelable?.let {
            return
        }
        // The request body is only the group id, and the group itself travels in the callback so
        // the result can be tied back to it.
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", HongBaoProto.QiangWenHaoRequest.newBuilder()
                .setId(group.id)
                .build().toByteArray(), QueryRightCallback(group))
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while no view is attached are ignored.
        view?.let {
            when (msg.what) {
                GET_GROUP_LIST -> {
                    // A null obj, which onFailure sends when it gets a null exception, matches
                    // neither branch, so the view is not called, but the guard is still cleared.
                    when (msg.obj) {
                        is Exception -> it.onGroupList(null, msg.obj as Exception)
                        is List<*> -> it.onGroupList(msg.obj as List<HongBaoProto.HongBaoGroup>, null)
                    }
                    // Clearing the field lets the next getGroupList call go out.
                    getGroupCancelable = null
                }
                QUERY_RIGHT -> {
                    when (msg.obj) {
                        is Exception -> it.onQueryRight(null, msg.obj as Exception)
                        is HongBaoProto.HongBaoGroup -> it.onQueryRight(msg.obj as HongBaoProto.HongBaoGroup, null)
                    }
                    queryRightCancelable = null
                }
            }
        }
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        // Network callbacks post results through handler, which hands them to handleMessage on
        // this presenter.
        handler.setCallback(this)
    }

    override fun detach() {
        handler.removeCallback()
        getGroupCancelable?.cancel()
        queryRightCancelable?.cancel()
    }

    inner class GetGroupListCallback : NetCallback {
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // For this endpoint only code 1 is treated as success, and any other code becomes
                // an ApiException.
                1 -> {
                    try {
                        val groups = ArrayList<HongBaoProto.HongBaoGroup>()
                        val groupList = HongBaoProto.HongBaoGroup.HongBaoGroupList.parseFrom(data)
                        // Seconds since the epoch are narrowed to Int to match expireTime.
                        val now = (System.currentTimeMillis() / 1000).toInt()
                        // the server sends an absolute expire time; convert it to the seconds remaining
                        groupList.groupsList.forEach {
                            // For example, an expireTime of 1000 with now at 900 becomes 100
                            // seconds remaining.
                            groups.add(it.toBuilder().apply { expireTime = it.expireTime - now }.build())
                        }
                        handler.send(GET_GROUP_LIST, groups)
                    } catch (e: Exception) {
                        // A parse failure is reported under the same message code as a network
                        // failure.
                        onFailure(e)
                    }
                }
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(GET_GROUP_LIST, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // Code 0 returns a copy of the group with the parsed response attached, while code
                // 1 returns the group unchanged.
                0 -> handler.send(QUERY_RIGHT, group.toBuilder().setResponse(HongBaoProto.QiangWenHaoResponse.parseFrom(data)).build())
                1 -> handler.send(QUERY_RIGHT, group)
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.send(QUERY_RIGHT, e)
        }
    }

    companion object {
        /**
         * The message codes tell handleMessage which view callback and which in-flight field a
         * message belongs to.
         */
        private const val GET_GROUP_LIST = 1

        private const val QUERY_RIGHT = 2
    }
}
