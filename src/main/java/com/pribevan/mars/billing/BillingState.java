package com.pribevan.mars.billing;

/**
 * The billing setup flags as one bit set, starting empty.
 */
class BillingState {
    private int status = 0;

    int getStatus() {
        return status;
    }

    boolean hasFlag(int flag) {
        return (status & flag) == flag;
    }

    void addFlag(int flag) {
        status |= flag;
    }

    void removeFlag(int flag) {
        status &= ~flag;
    }
}
