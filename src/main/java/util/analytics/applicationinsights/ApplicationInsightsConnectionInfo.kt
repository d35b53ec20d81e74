/*
 * Turns a connection string into its four known fields. Keys are matched in lower case, keys and
 * values are trimmed, and unknown keys are dropped.
 */
package util.analytics.applicationinsights

/**
 * The fields of an Application Insights connection string; a field the string lacks is "".
 */
internal data class ApplicationInsightsConnectionInfo(
    val instrumentationKey: String,
    val ingestionEndpoint: String,
    val liveEndpoint: String,
    val applicationId: String,
) {
    companion object {
        /**
         * Parses "Key=value;Key=value" pairs; keys match without regard to case.
         */
        fun from(connectionString: String): ApplicationInsightsConnectionInfo {
            // Only the first '=' splits a pair, so a value may itself contain '=': " A = b=c "
            // gives key "a" with value "b=c". A later duplicate key overwrites an earlier one in
            // toMap.
            val fields = connectionString.split(';')
                .mapNotNull { part ->
                    val separator = part.indexOf('=')
                    // Parts without '=', such as the empty part after a trailing ';', are skipped.
                    if (separator < 0) null
                    else part.substring(0, separator).trim().lowercase() to part.substring(separator + 1).trim()
                }
                .toMap()
            return ApplicationInsightsConnectionInfo(
                instrumentationKey = fields["instrumentationkey"].orEmpty(),
                ingestionEndpoint = fields["ingestionendpoint"].orEmpty(),
                liveEndpoint = fields["liveendpoint"].orEmpty(),
                applicationId = fields["applicationid"].orEmpty(),
            )
        }
    }
}
