/*
 * Holds a user's account figures (balance, deposit, total amount, total income, withdrawn amount,
 * upcoming income and sold ticket count) as public string fields that are also reachable through
 * getters and setters.
 */
package com.zallavia.client.model;

/**
 * 用户帐户实体类
 */
public class UserAccountModel {
    /**
     * These fields are public, so they can be set directly without the setters. Amounts and counts
     * are strings, so callers must parse them before doing arithmetic, and any field left unset
     * reads as null.
     */
    public String user_account;//余额
    public String deposit_account;//押金
    public String amount_total;//总金额
    public String income_total;//总收入
    public String withdraw_amount;//已提现金额
    public String upcoming_income;//即将到账
    public String sell_count;//出售票数

    public String getUser_account() {
        return user_account;
    }

    public void setUser_account(String user_account) {
        this.user_account = user_account;
    }

    public String getDeposit_account() {
        return deposit_account;
    }

    public void setDeposit_account(String deposit_account) {
        this.deposit_account = deposit_account;
    }

    public String getAmount_total() {
        return amount_total;
    }

    public void setAmount_total(String amount_total) {
        this.amount_total = amount_total;
    }

    public String getIncome_total() {
        return income_total;
    }

    public void setIncome_total(String income_total) {
        this.income_total = income_total;
    }

    public String getWithdraw_amount() {
        return withdraw_amount;
    }

    public void setWithdraw_amount(String withdraw_amount) {
        this.withdraw_amount = withdraw_amount;
    }

    public String getUpcoming_income() {
        return upcoming_income;
    }

    public void setUpcoming_income(String upcoming_income) {
        this.upcoming_income = upcoming_income;
    }

    public String getSell_count() {
        return sell_count;
    }

    public void setSell_count(String sell_count) {
        this.sell_count = sell_count;
    }
}
