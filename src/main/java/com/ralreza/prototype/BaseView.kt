package com.ralreza.prototype

/**
 *
 * MVP模式下的View的基类，作为View接口的顶级父类。
 *
 * @param<T> Presenter类型，对应MVP模式下的Presenter
 * @see BasePresenter
 */
interface BaseView<T>
