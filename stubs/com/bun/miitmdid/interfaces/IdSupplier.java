// Stand-in for the MSA OAID SDK's id supplier (not served by a registry): only the members this
// project calls.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
