// Stand-in for the MSA MDID SDK's identifier supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
