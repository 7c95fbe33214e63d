/*
 * Declares the contract between the red-packet list view and its presenter, where each presenter
 * request returns an Int and answers through a matching View callback.
 */
package com.ralreza.prototype.hongbaolist

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto.HongBao
import com.ralreza.prototype.data.proto.HongBaoProto.QiangHongBaoResponse

interface HongBaoListContact {
    interface Presenter : BasePresenter<View> {
        /**获取红包列表*/
        fun getList(groupId: Int, refresh: Boolean): Int

        /**抢红包*/
        fun qiang(hongbaoId: Int): Int

        /**获取最新红包*/
        fun getLatest(groupId: Int, latestId: Int): Int
    }

    /**
     * Each callback pairs a nullable result with a nullable exception, so one method reports both
     * success and failure.
     */
    interface View : BaseView<Presenter> {
        /**获取列表结果*/
        fun onGetList(append: Boolean, hongBaoList: List<HongBao>?, exception: Exception?)

        /**抢红包*/
        fun onQiangResult(response: QiangHongBaoResponse?, exception: Exception?)

        /**拉取最新红包*/
        fun onGetLatestHongBao(hongbao: HongBao?, exception: Exception?)
    }
}
