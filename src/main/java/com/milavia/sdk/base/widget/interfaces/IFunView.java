package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * A page managed as a group member, with its own design-size scaling and back-key handling.
 */
public interface IFunView {

    /**
     * 在未对用户可见前, 尝试关闭
     */
    void closeCurrentView();

    /**
     * @return 是否需要拦截返回键
     */
    boolean onBackPressed(Object object);

    /**
     * @return 分组id
     */
    String getGroupId();

    /**
     * 设置分组id和页面id
     */
    IFunView setGroupAndViewId(String groupId, String viewId);

    /**
     * @return 当前页面id
     */
    String getViewId();

    /**
     * 是否支持一键关闭所有页面
     */
    boolean canByCleanAllViews();

    /**
     * 前提 {@code canByCleanAllViews()} 为true
     *
     * @return 是否支持取消显示
     */
    boolean isCancelable();

    /**
     * @see #isCancelable()
     */
    IFunView setCancelable(boolean cancelable);

    /**
     * @return WindowManager.width
     */
    int scWidth();

    /**
     * @return WindowManager.height
     */
    int scHeight();

    /**
     * 视图显示(由FunViewManager统一控制)
     */
    void show();

    /**
     * 适配接口的Size
     * 战操一定要判空
     */
    FunSizeAdapter getSizeAdapter();

    /**
     * 设置适配专用的Size
     *
     * @see FunSizeAdapter
     * @see #setDesignSize(int, int)
     * @see #setDesignSize(int, int, int, int)
     */
    void setSizeAdapter(FunSizeAdapter sizeAdapter);

    /**
     * 设置适配专用的Size
     *
     * @param w 宽
     * @param h 高
     * @see FunSizeAdapter
     */
    @Deprecated
    void setAxureSize(int w, int h);

    /**
     * 设置适配专用的Size
     *
     * @param w 宽
     * @param h 高
     * @see FunSizeAdapter
     */
    void setDesignSize(int w, int h);

    /**
     * 设置适配专用的Size 绝对适配, 所有的尺寸绘制都依赖于此参数
     *
     * @param docWidth  文档适配宽
     * @param docHeight 文档适配高
     * @param w         宽
     * @param h         高
     * @see FunSizeAdapter#obtain(int, int, int, int)
     */
    void setDesignSize(int docWidth, int docHeight, int w, int h);

    /**
     * 获取适配后的px
     */
    float toPxf(float p);

    /**
     * 获取适配后的px
     */
    int toPx(float p);

    /**
     * @return 缩放的比例; px 可根据比例乘或除
     */
    float scaleFactor();

    /**
     * @param n 设计 px
     * @deprecated 会存在精度误差
     */
    @Deprecated
    int realSize(float n);

    /**
     * @param n 设计 px
     * @deprecated
     */
    @Deprecated
    float realSizeF(float n);

    /**
     * Pairs with the deprecated realSize and realSizeF methods; nothing shown here defines how it
     * relates to scaleFactor.
     */
    float realScale();

    /**
     * 关闭监听
     */
    IFunView setOnCloseListener(OnFunViewCloseListener onFunViewCloseListener);

    /**
     * Fired once a view has been closed; the closed view itself is passed in so one listener can
     * serve several views.
     */
    interface OnFunViewCloseListener {
        void onClosed(IFunView funView);
    }

    /**
     * @return 视图实现 View
     */
    View viewImpl();

    /**
     * isAttached and isDetached are separate queries, so a view that was never attached may report
     * false for both.
     */
    boolean isAttached();

    boolean isDetached();

    /**
     * hideInvisible keeps the view's layout space while hidden; hideGone below releases it.
     */
    void hideInvisible();

    void hideGone();
}
