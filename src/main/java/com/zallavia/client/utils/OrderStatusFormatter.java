/*
 * Turns the string flags of an OrderStateInfo into a Chinese status label for display. Both public
 * methods first require all eight fields to be non-empty, then branch on the status code. For
 * status 0 they check the paid, delivered, delivery-type and receiving flags, and unpaid orders
 * use a 600-unit window between creation time and server time. Any combination that matches no
 * rule, including an unknown status code, yields an empty string.
 */
package com.zallavia.client.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zallavia.client.model.OrderStateInfo;

/**
 * 格式化订单状态
 */
public class OrderStatusFormatter {


    /**
     * Codes are compared as exact strings, so an unlisted code such as "5" or " 1" reaches the
     * final empty return.
     */
    private static final String STATUS_CODE_0 = "0";
    private static final String STATUS_CODE_1 = "1";
    private static final String STATUS_CODE_2 = "2";
    private static final String STATUS_CODE_3 = "3";
    private static final String STATUS_CODE_4 = "4";

    private static final String LABEL_UNSHIPPED = "未发货";
    private static final String LABEL_PICKUP = "现场取";
    private static final String LABEL_COMPLETED = "已完成";
    private static final String LABEL_RECEIVED = "已收货";
    private static final String LABEL_UNPAID = "待支付";
    private static final String LABEL_SHIPPED = "已发货";
    private static final String LABEL_CANCELLED = "已取消";


    /**
     * Flags are matched with equals on the raw field, so "01" is not treated as "1".
     */
    private static final String PAID_FLAG_PAID = "1";
    private static final String DELIVERED_FLAG_NO = "0";
    private static final String DELIVERY_TYPE_SHIP = "1";
    private static final String DELIVERY_TYPE_ELECTRONIC = "2";
    private static final String DELIVERY_TYPE_ONSITE = "3";
    private static final String RECEIVING_FLAG_ONE = "1";
    private static final String RECEIVING_FLAG_TWO = "2";

    /**
     * 根据状态码转换为展示文本
     * <p>
     * 状态 0 时，按优先级判断：
     * 1. 已支付 且 未发货 且 delivery_str=1 → "未发货"
     * 2. 已支付 且 未发货 且 delivery_str=2/3 → "现场取"
     * 3. 已支付 且 已发货 且 receiving_str=0 → "已发货"
     * 4. 已支付 且 已发货 且 receiving_str=1/2 → "已收货"
     * 5. 未支付 → 由 creatTime + 600 与 server_time 决定（未超时→待支付，超时→空）
     * <p>
     * 状态 1 → 已完成
     * 状态 2/3/4 → 已取消
     */
    public String getStatusText(OrderStateInfo orderStateInfo) {
        // The argument must be non-null; its getters are called without a check.
        String statusCode = orderStateInfo.getStatus_str();

        String paidStr = orderStateInfo.getPaid_str();
        String deliveredStr = orderStateInfo.getDelivered_str();
        String deliveryStr = orderStateInfo.getDelivery_str();
        String receivingStr = orderStateInfo.getReceiving_str();
        String statusFont = orderStateInfo.getStatus_font();

        //订单创建时间
        String creatTime = orderStateInfo.getCreatedTime();
        String serverTime = orderStateInfo.getServerTime();

        //数据是否为空
        if (!allNonEmpty(statusCode, paidStr, deliveredStr, deliveryStr,
                receivingStr, statusFont, creatTime, serverTime)) {
            return "";
        }

        // statusCode is non-null by this point, so the string switch cannot throw on null.
        switch (statusCode) {
            case STATUS_CODE_0:
                // Only exactly "1" counts as paid; any other value, e.g. "2", takes the unpaid
                // timeout path.
                if (paidStr.equals(PAID_FLAG_PAID)) {
                    if (deliveredStr.equals(DELIVERED_FLAG_NO)) {
                        if (deliveryStr.equals(DELIVERY_TYPE_SHIP)) {
                            return LABEL_UNSHIPPED;
                        } else if (deliveryStr.equals(DELIVERY_TYPE_ELECTRONIC) || deliveryStr.equals(DELIVERY_TYPE_ONSITE)) {
                            Log.d("MSG","ELEC"+deliveryStr);
                            return LABEL_PICKUP;
                        }
                    } else {
                        // Receiving values other than "0", "1" or "2", e.g. "3", match nothing and
                        // give "".
                        if (receivingStr.equals("0")) {
                            return LABEL_SHIPPED;
                        } else if (receivingStr.equals(RECEIVING_FLAG_ONE) || receivingStr.equals(RECEIVING_FLAG_TWO)) {
                            return LABEL_RECEIVED;
                        }
                    }

                } else {
                    // With created 1000: server 1599 is not timed out and returns 待支付, while
                    // server 1600 is timed out and falls to "".
                    if (!isTimedOut(serverTime, creatTime)) {
                        return LABEL_UNPAID;
                    }
                }
                // Status-0 cases that matched no rule leave the switch here and return "".
                break;
            case STATUS_CODE_1:
                return LABEL_COMPLETED;
            case STATUS_CODE_2:
            case STATUS_CODE_3:
            case STATUS_CODE_4:
                return LABEL_CANCELLED;
        }
        return "";
    }

    /**
     * Runs the same checks in the same order as getStatusText without its log line, so both give
     * the same label for the same input.
     */
    public String getDisplayStatus(OrderStateInfo orderStateInfo) {
        String statusCode = orderStateInfo.getStatus_str();

        String paidStr = orderStateInfo.getPaid_str();
        String deliveredStr = orderStateInfo.getDelivered_str();
        String deliveryStr = orderStateInfo.getDelivery_str();
        String receivingStr = orderStateInfo.getReceiving_str();
        String statusFont = orderStateInfo.getStatus_font();

        //订单创建时间
        String creatTime = orderStateInfo.getCreatedTime();
        String serverTime = orderStateInfo.getServerTime();

        //数据是否为空
        if (!allNonEmpty(statusCode, paidStr, deliveredStr, deliveryStr,
                receivingStr, statusFont, creatTime, serverTime)) {
            return "";
        }

        switch (statusCode) {
            case STATUS_CODE_0:
                if (paidStr.equals(PAID_FLAG_PAID)) {
                    if (deliveredStr.equals(DELIVERED_FLAG_NO)) {
                        if (deliveryStr.equals(DELIVERY_TYPE_SHIP)) {
                            return LABEL_UNSHIPPED;
                        } else if (deliveryStr.equals(DELIVERY_TYPE_ELECTRONIC) || deliveryStr.equals(DELIVERY_TYPE_ONSITE)) {
                            return LABEL_PICKUP;
                        }
                    } else {
                        if (receivingStr.equals("0")) {
                            return LABEL_SHIPPED;
                        } else
                            if (receivingStr.equals(RECEIVING_FLAG_ONE) || receivingStr.equals(RECEIVING_FLAG_TWO)) {
                                return LABEL_RECEIVED;
                            }
                    }

                } else {
                    if (!isTimedOut(serverTime, creatTime)) {
                        return LABEL_UNPAID;
                    }
                }
                break;
            case STATUS_CODE_1:
                return LABEL_COMPLETED;
            case STATUS_CODE_2:
            case STATUS_CODE_3:
            case STATUS_CODE_4:
                return LABEL_CANCELLED;
        }
        return "";
    }

    /**
     * Scans every argument without stopping early; one null or empty string makes the result
     * false.
     */
    private boolean allNonEmpty(String... strings) {
        boolean allHaveValues = true;
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                allHaveValues = false;
            }
        }
        return allHaveValues;
    }




    /**
     * Callers pass server time first. Both strings must parse as long; non-numeric text throws
     * NumberFormatException, which neither caller catches.
     */
    private boolean isTimedOut(String nowTime, String creatTime) {
        Long long_now_time = Long.parseLong(nowTime);
        Long long_creat_time = Long.parseLong(creatTime);

        // Exactly 600 after creation already counts as timed out: created 1000 plus 600 gives
        // 1600, and 1600 is at most now 1600, so the result is true.
        return (long_creat_time + 600L <= long_now_time) ? true : false;
    }
}
