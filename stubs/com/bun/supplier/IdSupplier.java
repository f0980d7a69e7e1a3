// Stand-in for the device identifier SDK (a device, not rebuilt): the identifiers it hands out.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
