package com.milavia.sdk.base.widget.interfaces;

/**
 * 最顶层控制
 */
public interface ITopView {

}
