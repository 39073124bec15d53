package com.valderia.ui.oversea;

/**
 * One entry of the login history list.
 */
public class Item {
    private final String account_name;

    public Item(String account_name) {
        this.account_name = account_name;
    }

    public String getAccount_name() {
        return account_name;
    }
}
