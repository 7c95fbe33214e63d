package com.ralreza.prototype.hongbaogroups

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.HongBaoProto

/**
 * [HongBao群列表模块]
 * [HongBaoGroupPresenter]
 */
interface HongBaoGroupContact {
    /**
     * [HongBao群列表]模块[View]
     */
    interface View : BaseView<Presenter> {
        /**
         * [HongBao群列表返回]
         * @param groups [HongBao群]列表
         * @param exception [本次请求异常]
         */
        fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?)

        /**
         * [抢文号返回]
         * @param group [HongBao群]
         * @param exception 本次请求异常
         */
        fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?)
    }

    /**
     * [HongBao群列表]模块[Presenter]
     */
    interface Presenter : BasePresenter<View> {
        /**
         * [HongBao群列表请求]
         */
        fun getGroupList()

        /**
         * [抢文号请求]
         * @param group [HongBao群]
         */
        fun queryRight(group: HongBaoProto.HongBaoGroup)
    }
}
