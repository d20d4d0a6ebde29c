package com.lorlabex.privacy.impl.view;

/**
 * 韩国隐私条款展示UI，使用默认UI
 */
public class KR_PrivacyPopView extends KGLocalPrivacyPopView {

}
