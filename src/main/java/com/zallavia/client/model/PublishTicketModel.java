/*
 * Holds the result of publishing a ticket as six public String fields, each also with a getter and
 * setter. Code may read the fields directly or through the accessors; both reach the same storage.
 */
package com.zallavia.client.model;

public class PublishTicketModel {


    /**
     * ticket_id : 464431
     * deposit : 8222
     * deposit_amount : 0
     * user_account : 267
     * deposit_account : 12
     * settle : 0
     */

    public String ticket_id;
    /**
     * Amounts and ids are text, so callers parse them before doing arithmetic; Integer.parseInt on
     * a null field throws NumberFormatException.
     */
    public String deposit;
    public String deposit_amount;
    public String user_account;
    public String deposit_account;
    public String settle;

    /**
     * Setters only assign, so writing a field directly and calling its setter have the same
     * effect.
     */
    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getDeposit_amount() {
        return deposit_amount;
    }

    public void setDeposit_amount(String deposit_amount) {
        this.deposit_amount = deposit_amount;
    }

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

    public String getSettle() {
        return settle;
    }

    public void setSettle(String settle) {
        this.settle = settle;
    }
}
