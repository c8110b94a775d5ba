/*
 * Holds a seller's account summary as eight public String fields, each also reachable through a
 * getter and setter; no method converts or checks a value.
 */
package com.zallavia.client.model;

public class SellTicketModel {

    /**
     * amount_total : 258.75
     * deposit_account : 回票账户
     * income_total : 收益总计
     * sell_count : 0
     * server_time : 1466501978
     * upcoming_income : 257.69
     * user_account : 0.00
     * withdraw_amount : 可提现金额
     */

    public String amount_total;
    /**
     * In the example, deposit_account, income_total and withdraw_amount hold label text, while
     * amount_total, upcoming_income and user_account hold decimal text, so a field's name does not
     * show whether its content is numeric.
     */
    public String deposit_account;
    public String income_total;
    /**
     * sell_count and server_time are whole-number text; parse them before counting or comparing.
     */
    public String sell_count;
    public String server_time;
    /**
     * "0.00".equals("0") is false, so compare amounts after parsing them, not as text.
     */
    public String upcoming_income;
    public String user_account;
    public String withdraw_amount;

    /**
     * The accessors only read and assign, so reading user_account directly or through
     * getUser_account gives the same value.
     */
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

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }
}
