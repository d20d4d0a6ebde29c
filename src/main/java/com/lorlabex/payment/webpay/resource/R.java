package com.lorlabex.payment.webpay.resource;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int kg_pay__bg = 2131231052;
        public static int kg_pay__close = 2131231053;

        private drawable() {
        }
    }
}
