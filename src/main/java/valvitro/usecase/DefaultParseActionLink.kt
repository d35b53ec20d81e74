/*
 * Classifies an incoming link string. A URL on ParseActionLink.domain with path "dictations" and
 * an action parameter of newDictation becomes NewDictation carrying all query parameters. Any
 * other path or action on that host yields NoActionFound, and any other host yields
 * URLNotRecognized.
 */
package valvitro.usecase

import io.ktor.http.Url
import io.ktor.http.parseUrlEncodedParameters
import io.ktor.util.flattenEntries
import util.log.Logger

class DefaultParseActionLink(
    private val logger: Logger
) : ParseActionLink {

    override suspend fun invoke(url: String): ParseActionLink.Output {
        logger.i("Parsing url $url")
        val parsed = Url(url)
        if (parsed.host == ParseActionLink.domain) {
            // Only the leading slash is removed, so the path must be exactly "/dictations";
            // "/dictations/" or "/dictations/x" fall through to NoActionFound.
            parsed.encodedPath.removePrefix("/").let {
                when (it) {
                    ParseActionLink.dictationsSubdirectory -> {
                        // Keys are lowercased so that "?Action=NewDictation" still finds
                        // actionKey, while values keep their case. If a key repeats, toMap keeps
                        // the last value.
                        val params = parsed.encodedQuery
                            .parseUrlEncodedParameters()
                            .flattenEntries()
                            .map { it.first.lowercase() to it.second }
                            .toMap()
                        // Both sides are lowercased, so "NEWDICTATION" and "newdictation" match
                        // alike. A missing action gives null and falls to NoActionFound.
                        val action = params[ParseActionLink.actionKey]?.lowercase()
                        return when (action) {
                            ParseActionLink.newDictation.lowercase() -> ParseActionLink.Output.NewDictation(params)
                            else -> ParseActionLink.Output.NoActionFound
                        }
                    }
                    else -> {
                        return ParseActionLink.Output.NoActionFound
                    }
                }
            }
        } else {
            logger.i("Url $parsed is not a valid url")
            return ParseActionLink.Output.URLNotRecognized
        }
    }
}
