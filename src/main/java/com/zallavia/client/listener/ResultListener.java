/*
 * Callback contract that carries an untyped object through send and receive.
 */
package com.zallavia.client.listener;

public interface ResultListener {
    void send(Object o);

    void receive(Object o);
}
