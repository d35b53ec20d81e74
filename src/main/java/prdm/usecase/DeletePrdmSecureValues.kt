package prdm.usecase

/**
 * Delete the PRDM values saved as secure.
 */
internal fun interface DeletePrdmSecureValues {
    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend operator fun invoke()
}
