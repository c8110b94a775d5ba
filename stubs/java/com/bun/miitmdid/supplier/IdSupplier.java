/*
 * Stand-in for the MSA OAID SDK's com.bun.miitmdid.supplier.IdSupplier, which no registry serves.
 * The identifiers a device's ID service offers.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
