/*
 * Default privacy pop view: a 40-unit title bar, with a backdrop color from a resource applied
 * after the base view builds its children.
 */
package com.lorlabex.privacy.impl.view;

import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.tools.UIUtil;

public class KGLocalPrivacyPopView extends BasePrivacyPopView {

    @Override
    protected int getTitleHeight() {
        return realSize(40);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__transparent_150"));
    }
}
