/*
 * Supplies stored log output as a flow of strings.
 */
package util.log

import kotlinx.coroutines.flow.Flow

interface LogReader {
    suspend fun read(): Flow<String>
}
