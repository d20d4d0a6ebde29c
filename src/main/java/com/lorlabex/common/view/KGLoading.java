/*
 * Abstract loading indicator built on a RelativeLayout; create returns a KGLoadingImpl, and the
 * subclass builds its views in initView, using SCALE for sizes.
 */
package com.lorlabex.common.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.impl.KGLoadingImpl;
import com.lorlabex.tools.ICalRealScale;

import kg.sdk.common.view.Version;

public abstract class KGLoading extends RelativeLayout implements ICalRealScale {

    static {
        Version.print();
    }

    static public KGLoading create(float size) {
        return new KGLoadingImpl(size);
    }

    private float SCALE;

    public KGLoading(Context context) {
        super(context);
        SCALE = calculateScale();
        initView();
    }

    public KGLoading(Context context, float size) {
        super(context);
        // A size of 0 falls back to the computed scale; any other value is used directly as the
        // scale factor, e.g. 2 doubles every realSize result.
        if (size == 0) {
            SCALE = calculateScale();
        } else {
            SCALE = size;
        }
        initView();
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        return (int)(SCALE * size);
    }

    @Override
    public float realSizeF(float size) {
        return SCALE * size;
    }

    protected abstract void initView();

}
