// Stand-in for the MSA OAID SDK's listener (see MdidSdkHelper): the ids, once the service has them.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
