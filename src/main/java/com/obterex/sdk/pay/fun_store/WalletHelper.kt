/*
 * Checks whether the device can pay by card with Google Pay. Google Play services availability is
 * checked on a worker thread, then the main thread builds an IsReadyToPay request and sends it
 * through a lazily created production PaymentsClient. The request JSON uses API version 2.0 and
 * one CARD method allowing PAN_ONLY and CRYPTOGRAM_3DS, the eight listed networks and a FULL
 * billing address. The JSON helpers build fresh objects on each call, so the request string is
 * built twice per check. envReady runs only when the readiness task succeeds; unavailable
 * services, a thrown error or a null request only log.
 */
package com.obterex.sdk.pay.fun_store

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.ExtUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONObject

object WalletHelper {

    private val mCardNetworks = listOf(
        "VISA", "MASTERCARD", "AMEX", "DISCOVER", "JCB", "INTERAC", "ELO",
        "MIR"
    )

    /**
     * Built once on first access, and synchronized so concurrent first callers share one client;
     * FunSdk's app context must be available by then.
     */
    private val client: PaymentsClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val walletOptions = Wallet.WalletOptions.Builder()
            .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
            .build()
        Wallet.getPaymentsClient(FunSdk.getAppContext(), walletOptions)
    }

    private fun getBaseRequest(): JSONObject {
        return JSONObject().apply {
            put("apiVersion", 2)
            put("apiVersionMinor", 0)
        }
    }

    private fun getAllowedCardAuthMethods(): JSONArray {
        return JSONArray().apply {
            put("PAN_ONLY")
            put("CRYPTOGRAM_3DS")
        }
    }

    private fun getAllowedCardNetworks(): JSONArray {
        // Built from the list on each call, keeping the list's order.
        return JSONArray(mCardNetworks)
    }

    private fun getBaseCardPaymentMethod(): JSONObject {
        return JSONObject().apply {
            put("type", "CARD")
            put("parameters", JSONObject().apply {
                put("allowedAuthMethods", getAllowedCardAuthMethods())
                put("allowedCardNetworks", getAllowedCardNetworks())
                put("billingAddressRequired", true)
                put(
                    "billingAddressParameters", JSONObject().apply {
                        put("format", "FULL")
                    }
                )
            })
        }
    }

    private fun isReadyToPayRequestJson(): String {
        // Adds allowedPaymentMethods to the base version object, so the result holds apiVersion,
        // apiVersionMinor and a one-element card array.
        return getBaseRequest().apply {
            put(
                "allowedPaymentMethods",
                JSONArray().put(
                    getBaseCardPaymentMethod()
                )
            )
        }.toString()
    }

    // The lazy property's getter already has the JVM name getClient.
    @JvmName("paymentsClient")
    private fun getClient(): PaymentsClient {
        return client
    }

    internal fun checkWalletEnv(envReady: (isReady: Boolean) -> Unit) {
        ExtUtils.workThread {
            // a failed availability check counts as not available
            val status = runCatching {
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(ExtUtils.sdkAppContext())
            }.onFailure {
                ExtUtils.logW(
                    "[funStore] >> WalletHelper::checkWalletEnv > checkGooglePlayServicesFail",
                    it
                )
            }.getOrDefault(-1)
            // Any status other than SUCCESS, including the -1 default, ends the check here without
            // calling envReady.
            if (status != ConnectionResult.SUCCESS) {
                ExtUtils.logW("[funStore] >> WalletHelper::checkWalletEnv > GooglePlayServicesNotAvailable: $status")
                return@workThread
            }

            // Building and sending the request happen on the main thread after the worker-thread
            // status check has passed.
            ExtUtils.mainThread {
                runCatching {
                    ExtUtils.logD("[funStore] >> WalletHelper::checkWalletEnv > reqJson: ${isReadyToPayRequestJson()}")
                    // If fromJson gives null, nothing is sent and envReady is never called.
                    IsReadyToPayRequest.fromJson(isReadyToPayRequestJson())?.let {
                        // Only a successful task reaches envReady, with true or false; no failure
                        // listener is attached, so a failed task leaves the caller without an
                        // answer.
                        getClient().isReadyToPay(it).addOnSuccessListener { isReady ->
                            ExtUtils.logI("[funStore] >> WalletHelper::checkWalletEnv > isReady: $isReady")
                            envReady(isReady)
                        }
                    }
                }.onFailure {
                    ExtUtils.logE(
                        "[funStore] >> WalletHelper::checkWalletEnv > fail",
                        it
                    )
                }
            }
        }
    }
}
