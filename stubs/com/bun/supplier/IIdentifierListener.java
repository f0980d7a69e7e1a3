// Stand-in for the device identifier SDK (a device, not rebuilt): how it answers.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
