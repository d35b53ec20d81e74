package util.network.jwt

/**
 * JWT operations
 */
interface JwtDecoder {
    /**
     * Decode a JWT.
     */
    fun decode(jwtString: String): JsonWebToken
}
