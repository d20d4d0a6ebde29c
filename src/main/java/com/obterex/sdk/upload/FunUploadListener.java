package com.obterex.sdk.upload;

import com.obterex.sdk.upload.bean.FPUploadFile;

import java.util.List;

/**
 * 上传结果回调接口
 */
public interface FunUploadListener {
    /**
     * 全部上传完成后的回调
     *
     * @param list 上传文件的结果集合
     */
    void onComplete(List<FPUploadFile> list);

    /**
     * 全部上传失败后的回调
     *
     * @param errorMessage 失败详情信息，用于开发定位问题使用
     */
    void onFail(String errorMessage);

    /**
     * 上传进度回调
     */
    void process(double process);

}
