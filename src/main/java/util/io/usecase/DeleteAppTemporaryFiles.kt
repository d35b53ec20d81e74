/*
 * Suspendable action called like a function, implemented by DefaultDeleteAppTemporaryFiles.
 */
package util.io.usecase

interface DeleteAppTemporaryFiles {
    suspend operator fun invoke()
}
