package util.network.jwt

/**
 * JWT operations
 */
interface JwtDecoder {
    /**
     * Decode a JWT; null when the string is no valid JWT.
     */
    fun decode(jwtString: String): JsonWebToken?
}
