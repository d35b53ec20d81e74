/*
 * Decoded JWT parts; email is the payload's "email" claim, or null.
 */
package util.network.jwt

data class JsonWebToken(
    val header: Map<String, String?>,
    val payloadClaims: Map<String, String?>,
    val signature: String
) {

    val email: String?
        get() = payloadClaims["email"]
}
