package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Mi game-center SDK's order: the app's order id is what a payment answers with.
 */
public class MiBuyInfo {
    private String cpOrderId;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    /**
     * The product code is dropped in this stub, unlike the SDK's MiBuyInfo, which keeps it for the
     * order.
     */
    public void setProductCode(String productCode) {
    }

    public void setQuantity(int quantity) {
    }
}
