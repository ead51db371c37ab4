package com.elrotro.mgarden.placeholder;

/**
 * The outcome of one payment, whichever way it was paid.
 */
public class PayResultEvent {
    /**
     * Any int is kept as given; these two are the values this class names.
     */
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    private final int status;

    public PayResultEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
