package com.ralreza.prototype

import com.ralreza.library.base.YHandler

/**
 *
 * MVP模式下的Presenter基类， 所有Presenter都需要实现此接口
 *
 * @param<T> View类型，对应MVP中的View
 */
interface BasePresenter<T> : YHandler.Callback {
    /**
     * 绑定View，初始化依赖关系
     */
    fun attach(view: T)

    /**
     * 解除绑定关系， 清理依赖关系
     */
    fun detach()
}
