// Stand-in for the closed MIIT device-id SDK: the supplier of the device ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
