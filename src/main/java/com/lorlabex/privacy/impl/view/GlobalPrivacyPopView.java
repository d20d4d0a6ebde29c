package com.lorlabex.privacy.impl.view;

/**
 * 全球版本隐私条款展示基础UI
 */
public class GlobalPrivacyPopView extends KGLocalPrivacyPopView {

}
