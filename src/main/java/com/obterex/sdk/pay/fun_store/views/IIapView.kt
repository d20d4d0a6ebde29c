/*
 * Declares close-button visibility, closing and hiding loading for a pay view.
 */
package com.obterex.sdk.pay.fun_store.views

interface IIapView {
    fun setCloseVisibility(visibility: Int)
    fun closeCurrentView()

    fun hideLoading()
}
