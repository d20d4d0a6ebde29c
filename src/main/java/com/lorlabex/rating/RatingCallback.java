package com.lorlabex.rating;

import org.json.JSONObject;

/**
 * Receives both final results (1000, 1001, 1002) and intermediate bi events (code 0), all on the
 * same method. A 1002 result can be sent without any commit request having been made.
 */
public interface RatingCallback {
    //1. 正常结束（完成评分流程）
    //返回数据：{
    //            code: 1000,
    //            message: ""
    //        }
    //
    //2. 异常结束（评分流程异常结束：如：评分提交网络请求失败等）
    //返回数据：{
    //            code: 1001,
    //            message: ""
    //        }
    //
    //3. 用户取消（用户点击关闭按钮）
    //返回数据：{
    //            code: 1002,
    //            message: ""
    //        }
    //
    //4.埋点上报数据格式（type 只会有：bi；data 是具体埋点）
    //返回数据：{
    //            code: 0,
    //            data:{
    //                "type":"bi",
    //                "version": "", // evaluation2.2a 或 evaluation2.2b
    //                ...具体的埋点上报数据
    //            }
    //        }
    void onResult(JSONObject json);
}
