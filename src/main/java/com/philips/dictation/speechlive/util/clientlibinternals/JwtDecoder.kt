package com.philips.dictation.speechlive.util.clientlibinternals

import com.auth0.android.jwt.JWT

import timber.log.Timber

import util.network.jwt.JsonWebToken

class JwtDecoder: util.network.jwt.JwtDecoder {
    override fun decode(jwtString: String): JsonWebToken? {
        Timber.d("Decode JWT")
        // Any parse failure is logged and returns null instead of throwing.
        val jwt = try {
            JWT(jwtString)
        } catch (error: Throwable) {
            Timber.e(error, "Could not decode JWT from string")
            return null
        }

        val claims = HashMap<String, String>()
        jwt.claims.forEach {
            // Every claim is stored as text. Claim.asString() gives the text of any JSON
            // primitive, numbers included, and null for arrays and objects, which become "null".
            claims[it.key] = it.value.asString().toString()
        }
        val headers = jwt.header
        val signature = jwt.signature
        return JsonWebToken(headers, claims, signature)
    }
}
