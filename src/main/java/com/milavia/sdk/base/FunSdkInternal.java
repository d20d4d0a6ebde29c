/*
 * Holds the state behind FunSdk: the application context, the current activity, the BI interface,
 * the foreground and global flags, and a HashMap of lifecycle callbacks keyed by caller-chosen
 * objects. Changes to the map are handed to ThreadUtil.runOnUI, while dispatch reads the map
 * directly. Each lifecycle method fetches the map's values, skips null entries and calls the
 * matching callback method; the order follows the HashMap, not registration order. Exceptions from
 * callbacks are caught only in onDestroyed and in the fold-state listener set up by init.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle.ILifecycleCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FPFoldUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 基础sdk
 */
final class FunSdkInternal {

    /**
     * Created eagerly when the class loads; every FunSdk call shares this instance.
     */
    final static FunSdkInternal sdk = new FunSdkInternal();

    private Context mAppContext;

    private Activity mActivity;

    private BIInterface mBiInterface;

    /**
     * Keys are chosen by the caller, for example an activity's hashCode; null values are allowed
     * and are skipped during dispatch.
     */
    private final HashMap<Object, ILifecycleCallback> mLifecycleCallbacks = new HashMap<>();

    /**
     * Stays false until the first onResumed.
     */
    private boolean isAppInForeground = false;

    private boolean isGlobal = true;

    /**
     * Stores the application context when one is available, so an Activity passed here is not
     * itself kept; a null argument is ignored.
     */
    void setAppContext(Context context) {
        if(context != null) {
            if(context.getApplicationContext() != null) {
                mAppContext = context.getApplicationContext();
            } else {
                mAppContext = context;
            }
        }
    }

    /**
     * Falls back lazily to the activity's application context and caches it; returns null if
     * neither a context nor an activity was ever provided.
     */
    Context getAppContext() {
        if(mAppContext == null) {
            if(mActivity != null) {
                mAppContext = mActivity.getApplicationContext();
            }
        }
        return mAppContext;
    }

    /**
     * 判断app在前台还是后台
     */
    Boolean isAppInForeground(){
        // Every query is logged, and the primitive flag is boxed into the Boolean return type.
        FunLog.d("isAppInForeground:" +isAppInForeground);
        return isAppInForeground;
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    Activity getActivity() {
        return mActivity;
    }

    void registerLifecycleCallback(Object key, ILifecycleCallback lifecycleCallback) {
        // put replaces any callback already stored under the same key.
        ThreadUtil.runOnUI(()->{
            mLifecycleCallbacks.put(key, lifecycleCallback);
        });
    }

    void unregisterLifecycleCallback(Object key) {
        ThreadUtil.runOnUI(()->{
            mLifecycleCallbacks.remove(key);
        });
    }

    //---------------------------------------------------------------------------------------
    //--------------------------------------生命周期回调-------------------------------------
    //---------------------------------------------------------------------------------------

    void onCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is stored before dispatch, so callbacks can already read it through
        // getActivity.
        mActivity = activity;
        // Returns null when the map is empty, which is why each loop is guarded by a null check.
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onCreated(savedInstanceState);
                }
            }
        }
    }

    void onNewIntent(Intent data) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onNewIntent(data);
                }
            }
        }
    }

    void onStarted() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onStarted();
                }
            }
        }
    }

    void onRestarted() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onRestarted();
                }
            }
        }
    }

    void onResumed() {
        // Set before dispatch, so callbacks querying isAppInForeground already see true.
        isAppInForeground =true;
        FunLog.d("onResumed isAppInForeground:" +isAppInForeground);
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onResumed();
                }
            }
        }
    }

    void onPaused() {
        // Cleared before dispatch, so callbacks already see false.
        isAppInForeground =false;
        FunLog.d("onPaused isAppInForeground:" +isAppInForeground);
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onPaused();
                }
            }
        }
    }

    void onStopped() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onStopped();
                }
            }
        }
    }

    void onDestroyed() {
        // The try surrounds the whole loop, so an exception from one callback stops the rest
        // without propagating: if the second of three throws, the third is never called.
        try {
            Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
            if (lifecycleCallbacks != null) {
                for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                    if (lifecycleCallback != null) {
                        lifecycleCallback.onDestroyed();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    void onConfigurationChanged(Configuration data) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onConfigurationChanged(data);
                }
            }
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if(lifecycleCallbacks != null) {
            for(ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if(lifecycleCallback != null) {
                    lifecycleCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Returns the map's live values view rather than a copy, or null when nothing is registered.
     */
    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        if (mLifecycleCallbacks.size() > 0) {
            return mLifecycleCallbacks.values();
        }
        return null;
    }

    public void setBiInterface(BIInterface biInterface) {
        this.mBiInterface = biInterface;
    }

    public BIInterface getBiInterface() {
        return mBiInterface;
    }

    /**
     * 是否为海外版本
     */
    @Deprecated
    public boolean isGlobal() {
        return isGlobal;
    }

    /**
     * 设置是否为海外版本
     */
    @Deprecated
    public void setGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    /**
     * 初始化sdk,注册折叠屏状态回调并转发给生命周期回调; param 未被使用
     */
    public void init(JSONObject param) {
        // FPFoldUtil is initialized first, then a listener is registered under this class's fully
        // qualified name, "com.milavia.sdk.base.FunSdkInternal".
        FPFoldUtil.getInstance().init();
        FPFoldUtil.getInstance().registerCallback(FunSdkInternal.this.getClass().getName(), foldState -> {
            Collection<ILifecycleCallback> lifecycleCallbacks = FunSdkInternal.this.collectLifecycleCallbacks();
            if (lifecycleCallbacks != null) {
                for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                    if (lifecycleCallback != null) {
                        // Each callback is guarded on its own, so one failure is logged and the
                        // remaining callbacks still receive the fold state.
                        try {
                            lifecycleCallback.onFoldStateChange(foldState);
                        } catch (Throwable e) {
                            FunLog.e("lifecycleCallback onFoldStateChange exception", e);
                        }
                    }
                }
            }

        });
    }
}
