/*
 * Holds a string map from image keys to values parsed from a JSON object. It exposes accessors for
 * key groups prefixed buy_n_send_m, single_group_sales, optional_package, accumulated_spend_n,
 * first_charge, daily_package, supply_package and growth_fund. parseJsonObject must run before the
 * accessors can return anything. Until then, and for any key the JSON lacked, each accessor
 * returns null. The four box accessors bundle an open key and a close key into a two-element
 * array, and giftBackgroundAtBuyNSendM picks one of three keys by index.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class BaseImgSource {
    /**
     * Starts empty and is only ever added to. Nothing in this class removes a key.
     */
    private Map<String, String> imgSource = new HashMap<>();

    /**
     * Copies every top-level key of the object. Values pass through optString, so numbers and
     * booleans are stored as their text form. Calling this again merges the new keys into the
     * existing map, and a repeated key takes the later value.
     */
    public void parseJsonObject(JSONObject imgSourceObj) {
        Iterator<String> keys = imgSourceObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            imgSource.put(key, imgSourceObj.optString(key));
        }
    }

    /**
     * Returns the live map rather than a copy. A caller's put or remove therefore changes what
     * every accessor below returns.
     */
    public Map<String, String> getImgSource() {
        return imgSource;
    }

    public String giftBackgroundAtBuyNSendM(int giftIndex) {

        // Cycles through three keys by remainder. Indexes 0, 3 and 6 give background_0, indexes 1
        // and 4 give background_1, and indexes 2 and 5 give background_2. A negative index gives a
        // negative remainder in Java, so -1 % 3 is -1 and -2 % 3 is -2. Both land in default and
        // return background_0.
        switch (giftIndex % 3) {
            case 0:
                return imgSource.get("buy_n_send_m_gift_background_0");
            case 1:
                return imgSource.get("buy_n_send_m_gift_background_1");
            case 2:
                return imgSource.get("buy_n_send_m_gift_background_2");
            default:
                return imgSource.get("buy_n_send_m_gift_background_0");
        }
    }

    /**
     * 按钮背景
     */
    public String buy_n_send_m_button_bg() {
        // Each buy_n_send_m accessor reads the key spelled exactly like its method name. A key
        // absent from the JSON yields null.
        return imgSource.get("buy_n_send_m_button_bg");
    }

    /**
     * 大背景图
     */
    public String buy_n_send_m_big_background() {
        return imgSource.get("buy_n_send_m_big_background");
    }


    /**
     * 大遮罩图层
     */
    public String buy_n_send_m_big_mask_layer() {
        return imgSource.get("buy_n_send_m_big_mask_layer");
    }

    /**
     * 剩余时间背景
     */
    public String buy_n_send_m_time_background() {
        return imgSource.get("buy_n_send_m_time_background");
    }

    /**
     * 沙漏
     */
    public String buy_n_send_m_time_hourglass() {
        return imgSource.get("buy_n_send_m_time_hourglass");
    }

    /**
     * 问号
     */
    public String buy_n_send_m_question_mark() {
        return imgSource.get("buy_n_send_m_question_mark");
    }

    /**
     * 礼包底背景图
     */
    public String buy_n_send_m_small_mask_layer() {
        return imgSource.get("buy_n_send_m_small_mask_layer");
    }

    /**
     * 礼包品质
     */
    public String buy_n_send_m_small_mask_layer_1() {
        // A key separate from buy_n_send_m_small_mask_layer. Each of the two is looked up on its
        // own, and either may be missing independently.
        return imgSource.get("buy_n_send_m_small_mask_layer_1");
    }

    /**
     * 返回按钮
     */
    public String buy_n_send_m_back_button() {
        return imgSource.get("buy_n_send_m_back_button");
    }

    /**
     * 顶部标题背景
     */
    public String buy_n_send_m_banner() {
        return imgSource.get("buy_n_send_m_banner");
    }

    /**
     * Read from its own key, distinct from buy_n_send_m_banner, so the two can hold different
     * values.
     */
    public String buy_n_send_m_banner_bg() {
        return imgSource.get("buy_n_send_m_banner_bg");
    }

    /**
     * 按钮
     */
    public String buy_n_send_m_button() {
        return imgSource.get("buy_n_send_m_button");
    }

    /**
     * 底部礼包背景层
     */
    public String buy_n_send_m_package_background() {
        return imgSource.get("buy_n_send_m_package_background");
    }

    /**
     * 边框
     */
    public String single_group_sales_background_border() {
        // The single_group_sales accessors follow the same rule: the key equals the method name,
        // and the result is null when the key is absent.
        return imgSource.get("single_group_sales_background_border");
    }

    /**
     * 大背景
     */
    public String single_group_sales_big_background() {
        return imgSource.get("single_group_sales_big_background");
    }

    /**
     * 礼包背景
     */
    public String single_group_sales_gift_background_0() {
        // Only the _0 gift background has an accessor in this group, and no method here picks a
        // background by index.
        return imgSource.get("single_group_sales_gift_background_0");
    }

    /**
     * 礼包底层背景
     */
    public String single_group_sales_package_background() {
        return imgSource.get("single_group_sales_package_background");
    }

    /**
     * 折扣
     */
    public String single_group_sales_discount_background() {
        return imgSource.get("single_group_sales_discount_background");
    }

    /**
     * 按钮背景
     */
    public String single_group_sales_button_bg() {
        return imgSource.get("single_group_sales_button_bg");
    }

    /**
     * 按钮箭头
     */
    public String single_group_sales_button_left() {
        return imgSource.get("single_group_sales_button_left");
    }

    /**
     * The right-arrow counterpart of single_group_sales_button_left, read from its own key.
     */
    public String single_group_sales_button_right() {
        return imgSource.get("single_group_sales_button_right");
    }

    /**
     * 沙漏
     */
    public String single_group_sales_time_hourglass() {
        return imgSource.get("single_group_sales_time_hourglass");
    }

    /**
     * 宝箱
     * 返回数组,0：宝箱开启 1：宝箱关闭
     */
    public String[] optional_package_good_box() {
        // Element 0 holds the open key and element 1 the close key. A new array is built on every
        // call. Its length is always 2, and either element is null when its key is absent.
        return new String[]{
                imgSource.get("optional_package_good_box_open"),
                imgSource.get("optional_package_good_box_close")
        };
    }

    public String[] optional_package_excellent_box() {
        // Same open/close layout as optional_package_good_box, built from the excellent keys.
        return new String[]{
                imgSource.get("optional_package_excellent_box_open"),
                imgSource.get("optional_package_excellent_box_close")
        };
    }

    public String[] optional_package_epic_box() {
        // Same open/close layout, built from the epic keys.
        return new String[]{
                imgSource.get("optional_package_epic_box_open"),
                imgSource.get("optional_package_epic_box_close")
        };
    }

    public String[] optional_package_legend_box() {
        // Same open/close layout, built from the legend keys.
        return new String[]{
                imgSource.get("optional_package_legend_box_open"),
                imgSource.get("optional_package_legend_box_close")
        };
    }

    /**
     * 按钮背景
     */
    public String optional_package_button_bg() {
        // From here on, the optional_package accessors return single strings, each from a key
        // matching the method name.
        return imgSource.get("optional_package_button_bg");
    }

    /**
     * 选择框
     */
    public String optional_package_box_selected() {
        return imgSource.get("optional_package_box_selected");
    }


    /**
     * 界面背景
     */
    public String optional_package_big_background() {
        return imgSource.get("optional_package_big_background");
    }

    /**
     * 加号
     */
    public String optional_package_plus() {
        return imgSource.get("optional_package_plus");
    }

    /**
     * 金币
     */
    public String optional_package_glod() {
        // The key is spelled exactly as in the method name, "optional_package_glod". A JSON key
        // with any other spelling will not be found.
        return imgSource.get("optional_package_glod");
    }

    /**
     * 可领取状态的宝箱
     */
    public String optional_package_free_box_receive() {
        return imgSource.get("optional_package_free_box_receive");
    }

    /**
     * 已领取状态的宝箱
     */
    public String optional_package_free_box_received() {
        return imgSource.get("optional_package_free_box_received");
    }

    /**
     * 可领取状态(宝箱)的底板
     */
    public String optional_package_free_box_receive_bg() {
        return imgSource.get("optional_package_free_box_receive_bg");
    }

    /**
     * 可领取状态(标题文本)的底板
     */
    public String optional_package_free_txt_receive_bg() {
        return imgSource.get("optional_package_free_txt_receive_bg");
    }

    /**
     * 分割线
     */
    public String optional_package_line() {
        return imgSource.get("optional_package_line");
    }

    /**
     * 折扣文字背景
     */
    public String optional_package_discount_background() {
        return imgSource.get("optional_package_discount_background");
    }

    /**
     * 物品选择：红色背景图
     */
    public String optional_package_option_red_bg() {
        // The red, blue and orange option backgrounds are three independent keys, and no accessor
        // chooses among them.
        return imgSource.get("optional_package_option_red_bg");
    }

    /**
     * 物品选择：蓝色背景图
     */
    public String optional_package_option_blue_bg() {
        return imgSource.get("optional_package_option_blue_bg");
    }

    /**
     * 物品选择：橘色背景图
     */
    public String optional_package_option_orange_bg() {
        return imgSource.get("optional_package_option_orange_bg");
    }

    /**
     * 已购买的背景图
     */
    public String optional_package_purchased_bg() {
        return imgSource.get("optional_package_purchased_bg");
    }

    /**
     * 优良宝箱文字背景
     */
    public String optional_package_goog_txt_bg() {
        // The key "optional_package_goog_txt_bg" matches this method name, not the "good" spelling
        // used by the box keys above.
        return imgSource.get("optional_package_goog_txt_bg");
    }

    /**
     * 精良宝箱文字背景
     */
    public String optional_package_excellent_txt_bg() {
        return imgSource.get("optional_package_excellent_txt_bg");
    }

    /**
     * 史诗宝箱文字背景
     */
    public String optional_package_epic_txt_bg() {
        return imgSource.get("optional_package_epic_txt_bg");
    }

    /**
     * 传说宝箱文字背景
     */
    public String optional_package_legend_txt_bg() {
        return imgSource.get("optional_package_legend_txt_bg");
    }


    /**
     * 沙漏
     */
    public String optional_package_time_hourglass() {
        return imgSource.get("optional_package_time_hourglass");
    }

    /**
     * 按钮背景
     */
    public String accumulated_spend_n_button_bg() {
        // The accumulated_spend_n accessors also read keys equal to their method names, with one
        // exception further down.
        return imgSource.get("accumulated_spend_n_button_bg");
    }

    /**
     * 底部背景图层
     */
    public String accumulated_spend_n_bottom_bg() {
        return imgSource.get("accumulated_spend_n_bottom_bg");
    }

    /**
     * 宝箱开启状态
     */
    public String accumulated_spend_n_box_open() {
        // Only an open-state key exists in this group. There is no matching close-state accessor.
        return imgSource.get("accumulated_spend_n_box_open");
    }

    /**
     * 进度条背景
     */
    public String accumulated_spend_n_progress_bar_bg() {
        return imgSource.get("accumulated_spend_n_progress_bar_bg");
    }

    /**
     * 进度条
     */
    public String accumulated_spend_n_progress_bar_top() {
        return imgSource.get("accumulated_spend_n_progress_bar_top");
    }

    /**
     * 可领取状态的宝箱
     */
    public String accumulated_spend_n_free_box_receive() {
        return imgSource.get("accumulated_spend_n_free_box_receive");
    }

    /**
     * 已领取状态的宝箱
     */
    public String accumulated_spend_n_free_box_received() {
        return imgSource.get("accumulated_spend_n_free_box_received");
    }

    /**
     * 可领取状态(宝箱)的底板
     */
    public String accumulated_spend_n_free_box_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_box_receive_bg");
    }

    /**
     * 可领取状态(标题文本)的底板
     */
    public String accumulated_spend_n_free_txt_receive_bg() {
        return imgSource.get("accumulated_spend_n_free_txt_receive_bg");
    }

    /**
     * 沙漏
     */
    public String accumulated_spend_n_time_hourglass() {
        return imgSource.get("accumulated_spend_n_time_hourglass");
    }

    /**
     * 问号
     */
    public String accumulated_spend_n_question_mark() {
        return imgSource.get("accumulated_spend_n_question_mark");
    }

    /**
     * 常规状态的盒子
     */
    public String accumulated_spend_n_selected_box_normal() {
        return imgSource.get("accumulated_spend_n_selected_box_normal");
    }

    /**
     * 选中状态的盒子
     */
    public String accumulated_spend_n_selected_box_light() {
        return imgSource.get("accumulated_spend_n_selected_box_light");
    }

    /**
     * 选中物品的底板
     */
    public String accumulated_spend_n_selected_box_bg() {
        return imgSource.get("accumulated_spend_n_selected_box_bg");
    }

    /**
     * 未选中状态的边框
     */
    public String accumulated_spend_n_middle_item_border() {
        return imgSource.get("accumulated_spend_n_middle_item_border");
    }

    /**
     * 中间物品背景
     */
    public String accumulated_spend_n_middle_middle_item_bg() {
        // Reads "accumulated_spend_n_middle_item_bg", with a single "middle". The key therefore
        // differs from the method name, and renaming one side alone breaks the lookup.
        return imgSource.get("accumulated_spend_n_middle_item_bg");
    }

    /**
     * 大遮罩图层
     */
    public String accumulated_spend_n_big_mask_layer() {
        return imgSource.get("accumulated_spend_n_big_mask_layer");
    }

    /**
     * 物品提示图层
     */
    public String accumulated_spend_n_item_tips() {
        return imgSource.get("accumulated_spend_n_item_tips");
    }

    /**
     * 选中状态的盒子
     */
    public String accumulated_spend_n_box_selected() {
        // A different key from accumulated_spend_n_selected_box_light, even though both are
        // documented as the selected box.
        return imgSource.get("accumulated_spend_n_box_selected");
    }

    /**
     * 返回按钮
     */
    public String accumulated_spend_n_back_button() {
        return imgSource.get("accumulated_spend_n_back_button");
    }

    /**
     * 按钮背景图
     */
    public String first_charge_button_bg() {
        // The first_charge accessors read keys identical to their method names.
        return imgSource.get("first_charge_button_bg");
    }

    /**
     * 大背景图
     */
    public String first_charge_big_background() {
        return imgSource.get("first_charge_big_background");
    }

    /**
     * 物品底板
     */
    public String first_charge_item_bg() {
        return imgSource.get("first_charge_item_bg");
    }

    /**
     * 英雄名称
     */
    public String first_charge_hero_name() {
        return imgSource.get("first_charge_hero_name");
    }

    /**
     * 奖品底板
     */
    public String first_charge_package_background() {
        return imgSource.get("first_charge_package_background");
    }

    /**
     * 加号
     */
    public String first_charge_plus_sign() {
        return imgSource.get("first_charge_plus_sign");
    }

    /**
     * 推荐文本框
     */
    public String first_charge_recommend_box() {
        return imgSource.get("first_charge_recommend_box");
    }

    /**
     * 商品底部遮罩图层
     */
    public String first_charge_bottom_cover() {
        return imgSource.get("first_charge_bottom_cover");
    }

    /**
     * 提示框背景
     */
    public String first_charge_tips_bg() {
        return imgSource.get("first_charge_tips_bg");
    }

    /**
     * 按钮箭头
     */
    public String first_charge_button_right() {
        // The left and right arrows are separate keys and may be missing independently.
        return imgSource.get("first_charge_button_right");
    }

    /**
     * 按钮箭头
     */
    public String first_charge_button_left() {
        return imgSource.get("first_charge_button_left");
    }

    /**
     * 边框高亮效果
     */
    public String first_charge_light() {
        return imgSource.get("first_charge_light");
    }

    /**
     * 英雄公告背景图
     */
    public String daily_package_banner() {
        // The daily_package accessors read keys identical to their method names.
        return imgSource.get("daily_package_banner");
    }

    /**
     * 骑兵
     */
    public String daily_package_cavalry() {
        return imgSource.get("daily_package_cavalry");
    }

    /**
     * 倒计时背景
     */
    public String daily_package_countdown() {
        return imgSource.get("daily_package_countdown");
    }

    /**
     * 折扣文本
     */
    public String daily_package_discount() {
        return imgSource.get("daily_package_discount");
    }

    /**
     * 免费宝箱关闭状态
     */
    public String daily_package_free_box_close() {
        // The close and open states come back as two separate strings here, unlike the two-element
        // arrays used for the optional_package boxes.
        return imgSource.get("daily_package_free_box_close");
    }

    /**
     * 免费宝箱开启状态
     */
    public String daily_package_free_box_open() {
        return imgSource.get("daily_package_free_box_open");
    }

    /**
     * 英雄背景
     */
    public String daily_package_hero_bg() {
        return imgSource.get("daily_package_hero_bg");
    }

    /**
     * 英雄名称底部
     */
    public String daily_package_hero_txt_bg() {
        return imgSource.get("daily_package_hero_txt_bg");
    }

    /**
     * 英雄图片
     */
    public String daily_package_hero() {
        return imgSource.get("daily_package_hero");
    }

    /**
     * 数量背景(蓝色)
     */
    public String daily_package_item_blue_bg() {
        // The blue, green and red count backgrounds are independent keys with no selection logic
        // between them.
        return imgSource.get("daily_package_item_blue_bg");
    }

    /**
     * 数量背景(绿色)
     */
    public String daily_package_item_green_bg() {
        return imgSource.get("daily_package_item_green_bg");
    }

    /**
     * 数量背景(红色)
     */
    public String daily_package_item_red_bg() {
        return imgSource.get("daily_package_item_red_bg");
    }

    /**
     * 技能图标
     */
    public String daily_package_skill_icon() {
        return imgSource.get("daily_package_skill_icon");
    }

    /**
     * 技能底部文本背景
     */
    public String daily_package_txt_bg() {
        return imgSource.get("daily_package_txt_bg");
    }

    /**
     * 物资补给包公告背景
     */
    public String supply_package_banner() {
        // The supply_package accessors read keys identical to their method names.
        return imgSource.get("supply_package_banner");
    }

    /**
     * 按钮(购买)
     */
    public String supply_package_button_buy() {
        return imgSource.get("supply_package_button_buy");
    }


    public String supply_package_button_send() {
        // The send-button counterpart of supply_package_button_buy, read from its own key.
        return imgSource.get("supply_package_button_send");
    }

    /**
     * 惊叹号
     */
    public String supply_package_exc_point() {
        return imgSource.get("supply_package_exc_point");
    }

    /**
     * 底部小物品边框
     */
    public String supply_package_small_item_bg() {
        return imgSource.get("supply_package_small_item_bg");
    }

    /**
     * 底部中间背景
     */
    public String supply_package_small_middle_bg() {
        return imgSource.get("supply_package_small_middle_bg");
    }

    /**
     * 金币
     */
    public String supply_package_gold() {
        return imgSource.get("supply_package_gold");
    }

    /**
     * 沙漏
     */
    public String supply_package_hourglass() {
        return imgSource.get("supply_package_hourglass");
    }

    /**
     * 提示背景
     */
    public String supply_package_tips_bg() {
        return imgSource.get("supply_package_tips_bg");
    }

    /**
     * 成长基金公告背景
     */
    public String growth_fund_banner() {
        // The growth_fund accessors read keys identical to their method names.
        return imgSource.get("growth_fund_banner");
    }

    /**
     * 按钮背景
     */
    public String growth_fund_button_bg() {
        return imgSource.get("growth_fund_button_bg");
    }

    /**
     * 边框
     */
    public String growth_fund_border() {
        return imgSource.get("growth_fund_border");
    }

    /**
     * 顶部渐变遮罩层
     */
    public String growth_fund_cover() {
        return imgSource.get("growth_fund_cover");
    }

    /**
     * 左箭头(高亮)
     */
    public String growth_fund_left_bright() {
        // Bright and dark left arrows are separate keys. This class has no right-arrow accessor
        // for growth_fund.
        return imgSource.get("growth_fund_left_bright");
    }

    /**
     * 左箭头(暗)
     */
    public String growth_fund_left_dark() {
        return imgSource.get("growth_fund_left_dark");
    }

    /**
     * 奖励可领状态(领取)
     */
    public String growth_fund_button_receive() {
        // The receive and done button states are separate keys.
        return imgSource.get("growth_fund_button_receive");
    }

    /**
     * 奖励不可领状态(完成)
     */
    public String growth_fund_button_done() {
        return imgSource.get("growth_fund_button_done");
    }

    /**
     * 礼包底背景
     */
    public String growth_fund_package_background() {
        return imgSource.get("growth_fund_package_background");
    }

    /**
     * 中间滚动条背景
     */
    public String growth_fund_middle_bg() {
        return imgSource.get("growth_fund_middle_bg");
    }

    /**
     * 金币
     */
    public String growth_fund_gold() {
        // This is the last accessor. Any other key from the JSON can be reached only through
        // getImgSource.
        return imgSource.get("growth_fund_gold");
    }

}
