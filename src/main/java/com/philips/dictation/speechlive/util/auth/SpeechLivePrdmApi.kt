/*
 * Implements the client library's PrdmApi over a Ktor client: downloadPrdmFiles posts the
 * out-file's text as XML to the given URL and, on a success status, writes the response body over
 * the in-file. Failures go to the logger set with setLogger, if any, and end as false.
 */
package com.philips.dictation.speechlive.util.auth

import io.ktor.client.HttpClient
import io.ktor.client.request.basicAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import prdm.prdmApi.PrdmApi
import util.httpEngine
import util.io.File
import util.log.Logger

/**
 * Talks to the remote device manager over HTTP: posts the device report (the out-file) to
 * the server's configuration endpoint and keeps the configuration it answers in the in-file.
 */
class SpeechLivePrdmApi : PrdmApi {

    /**
     * Stays null until setLogger is called; errors before that are not logged.
     */
    private var logger: Logger? = null
    /**
     * Built on first use from the shared engine and reused for every later download.
     */
    private val client by lazy { HttpClient(httpEngine) }

    /**
     * Signs in with basic authentication as `domain\userName` (or `userName` without a domain) when
     * a user name is given. False on any failure, with the in-file left as it was.
     */
    override suspend fun downloadPrdmFiles(
        outFile: File,
        inFile: File,
        url: String,
        domain: String?,
        userName: String?,
        password: String?
    ): Boolean {
        return try {
            val response = client.post(url) {
                if (!userName.isNullOrBlank()) {
                    // A domain and user are joined with a backslash; a missing password is sent as
                    // an empty one.
                    basicAuth(if (domain.isNullOrBlank()) userName else "$domain\\$userName", password ?: "")
                }
                contentType(ContentType.Application.Xml)
                setBody(outFile.readText())
            }
            if (!response.status.isSuccess()) {
                logger?.e("PRDM server answered ${response.status}")
                false
            } else {
                // The result of overwrite becomes the function's result.
                inFile.overwrite(response.bodyAsText())
            }
        } catch (e: Exception) {
            logger?.e("PRDM download failed: ${e.message}")
            false
        }
    }

    override fun setLogger(logger: Logger) {
        this.logger = logger
    }
}
