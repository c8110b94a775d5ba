/*
 * Robolectric tests of the texts OrderStatusFormatter gives for OrderStateInfo values built by
 * order(). Its arguments are, in order, status, paid, delivered, delivery, receiving, created time
 * and server time.
 */
package com.zallavia.client.utils;

import static org.junit.Assert.assertEquals;

import com.zallavia.client.model.OrderStateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrderStatusFormatterTest {

    private static OrderStateInfo order(String status, String paid, String delivered, String delivery,
                                        String receiving, String created, String now) {
        OrderStateInfo info = new OrderStateInfo();
        info.setStatus_str(status);
        info.setPaid_str(paid);
        info.setDelivered_str(delivered);
        info.setDelivery_str(delivery);
        info.setReceiving_str(receiving);
        info.setStatus_font("x");
        info.setCreatedTime(created);
        info.setServerTime(now);
        return info;
    }

    @Test
    public void paidOrdersFollowDeliveryAndReceipt() {
        OrderStatusFormatter f = new OrderStatusFormatter();
        // With status "0" and paid "1", delivered "0" gives 未发货, or 现场取 when delivery is "3";
        // delivered "1" gives 已发货.
        assertEquals("未发货", f.getStatusText(order("0", "1", "0", "1", "0", "1000", "1001")));
        assertEquals("现场取", f.getStatusText(order("0", "1", "0", "3", "0", "1000", "1001")));
        assertEquals("已发货", f.getStatusText(order("0", "1", "1", "1", "0", "1000", "1001")));
        // Receiving "2" is checked through getDisplayStatus, not getStatusText.
        assertEquals("已收货", f.getDisplayStatus(order("0", "1", "1", "1", "2", "1000", "1001")));
        assertEquals("已完成", f.getStatusText(order("1", "1", "1", "1", "1", "1000", "1001")));
        assertEquals("已取消", f.getStatusText(order("3", "0", "0", "1", "0", "1000", "1001")));
    }

    @Test
    public void unpaidOrderExpiresAfterTenMinutes() {
        OrderStatusFormatter f = new OrderStatusFormatter();
        // For an unpaid order, 1599 − 1000 = 599 s still gives 待支付, while 600 s already gives
        // empty text, so the ten minutes end inclusively.
        assertEquals("待支付", f.getStatusText(order("0", "0", "0", "1", "0", "1000", "1599")));
        assertEquals("", f.getStatusText(order("0", "0", "0", "1", "0", "1000", "1600")));
        // An empty created time also gives empty text.
        assertEquals("", f.getStatusText(order("0", "0", "0", "1", "0", "", "1600")));
    }
}
