// Stand-in for the channel SDK's billing service (the channel's sign-in and billing SDK). Every
// order is answered unpaid; only a test's own call makes the next one paid.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment instance = new Payment();

    private boolean payNext = false;
    private OrderInfo orderInfo;
    private GameRoleInfo gameRoleInfo;

    public static Payment getInstance() {
        return instance;
    }

    public void payNext() {
        payNext = true;
    }

    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        this.orderInfo = orderInfo;
        this.gameRoleInfo = roleInfo;
        final boolean paid = payNext;
        payNext = false;
        QuickSDK.post(() -> {
            if (paid) {
                QuickSDK.getInstance().payNotifier.onSuccess(UUID.randomUUID().toString(),
                        orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
            } else {
                QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "not paid", "no billing service");
            }
        });
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
