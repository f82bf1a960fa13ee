// Stand-in for the MSA OAID SDK's result listener (not served by a registry): only the members this
// project calls.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
