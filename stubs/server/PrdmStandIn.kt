// Stand-in for the remote device manager at `{prdmUrl}/api/MobileAppConfiguration`, as
// prdm/usecase/DefaultFetchLatestPrdmSettings calls it: it answers the configuration XML that the
// run's setup gave, which prdm parses.

package stubs.server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class PrdmStandIn {
    @Volatile
    var configuration: String? = null

    fun handle(request: RecordedRequest): MockResponse {
        if (request.requestUrl!!.pathSegments.takeLast(2) != listOf("api", "MobileAppConfiguration")) throw Refused(404)
        val xml = configuration ?: throw Refused(404)
        return MockResponse().setHeader("Content-Type", "application/xml; charset=utf-8").setBody(xml)
    }
}
