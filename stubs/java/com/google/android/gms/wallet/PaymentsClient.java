// Stand-in for Google Play services' Wallet (Google Pay; not served): no card is set up for Google
// Pay on this device, so every readiness request answers false.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {
    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Always false, whatever the request, while Google Play services answers from the device
        // and account.
        return Tasks.forResult(false);
    }
}
