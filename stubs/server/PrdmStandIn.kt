// Stand-in for the remote device manager at `{prdmUrl}/api/MobileAppConfiguration`, as
// prdm/usecase/DefaultFetchLatestPrdmSettings calls it: it keeps what the app sends (its device
// report) and answers the configuration XML that the run's setup gave, which prdm parses.

package stubs.server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class PrdmStandIn {
    @Volatile
    var configuration: String? = null

    /** The device reports the app sent, oldest first. */
    val reports: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun handle(request: RecordedRequest): MockResponse {
        if (request.requestUrl!!.pathSegments.takeLast(2) != listOf("api", "MobileAppConfiguration")) throw Refused(404)
        request.body.readUtf8().takeIf { it.isNotBlank() }?.let { reports += it }
        val xml = configuration ?: throw Refused(404)
        return MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8").setBody(xml)
    }
}
