/*
 * Makes a 32-character verifier from letters and digits drawn with SecureRandom, and turns a
 * verifier into a challenge by SHA-256 hashing it.
 */
package com.`milavia`.sdk.base.utils

import java.security.MessageDigest
import java.security.SecureRandom

object FunPKCEUtils {
    private const val BYTE_ARRAY_SIZE = 32;
    fun generateCodeVerifier(): String {
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = SecureRandom()
        return (1..BYTE_ARRAY_SIZE)
            .map { allowedChars[random.nextInt(allowedChars.size)] }
            .joinToString("")
    }

    internal fun generateCodeChallenge(codeVerifier: String): String {
        // The 32 digest bytes become 64 lowercase hex characters, two per byte.
        return MessageDigest.getInstance("SHA-256")
            .digest(codeVerifier.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
