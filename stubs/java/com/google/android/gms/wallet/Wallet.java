// Stand-in for Google Play services' Wallet (Google Pay; not served): the payments client of a
// device without Google Pay, see PaymentsClient.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            public Builder setEnvironment(int environment) {
                // The environment is dropped, while the real options keep it.
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
