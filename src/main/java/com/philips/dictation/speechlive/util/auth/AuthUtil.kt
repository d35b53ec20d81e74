/*
 * Wraps an MSAL single-account client for Azure AD B2C sign-in, ID-token lookup and sign-out. The
 * constructor reads a JSON config chosen by server environment. From its default B2C authority
 * URL, or a system-property override, it derives host, tenant, policy and scope, then creates the
 * MSAL application asynchronously. Until that callback stores the provider, the sign-in, sign-out
 * and token methods log and return early. Sign-out clears the MSAL account and then calls the B2C
 * logout endpoint, which is built from the same parsed parts.
 */
package com.philips.dictation.speechlive.util.auth

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.philips.dictation.speechlive.R
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.identity.AzureB2CAuthenticator
import org.json.JSONObject
import util.log.Logger
import util.network.ApiServerEnvironment

class AuthUtil(appContext: Context, apiServerEnvironment: ApiServerEnvironment) :
    AzureB2CAuthenticator {

    companion object {
        private const val CONFIG_KEY_CLIENT_ID = "client_id"
        private const val CONFIG_KEY_AUTHORITIES = "authorities"
        private const val CONFIG_KEY_AUTHORITY_URL = "authority_url"
        private const val CONFIG_KEY_AUTHORITY_DEFAULT = "default"
        private const val CONFIG_KEY_AUTHORITY_TYPE = "type"
        private const val CONFIG_KEY_AUTHORITY_TYPE_B2C = "B2C"

        /**
         * A system property that, when set, replaces the B2C authority URL of the config (the
         * sign-out's end-of-session call goes to its host).
         */
        const val AUTHORITY_URL_PROPERTY = "speechlive.identity.provider.url"
    }

    /**
     * Starts null and can only be set after the constructor returns, so the init block's direct
     * log calls print nothing. The MSAL creation callbacks run later and log only if a logger has
     * been set by then.
     */
    override var logger: Logger? = null
    private var authProvider: ISingleAccountPublicClientApplication? = null

    /**
     * Filled in init from the authority URL and reused by endAdb2cSession to build the logout URL.
     * They keep their initial values if parsing throws.
     */
    private var host = ""
    private var tenant = ""
    private var signInPolicy = ""

    private var clientId = ""
    private var customScope = ""

    init {
        logger?.i("Initializing Azure SDK...")
        val resId: Int by lazy {
            when (apiServerEnvironment) {
                ApiServerEnvironment.PRODUCTION -> R.raw.msal_config_prod
                ApiServerEnvironment.TEST -> R.raw.msal_config_test
            }
        }
        // The resource is read outside the try, so a failure to open or read it propagates out of
        // the constructor instead of being logged.
        val inputString = appContext.resources.openRawResource(resId).bufferedReader().readText()
        try {
            val inputJson = JSONObject(inputString)
            clientId = inputJson.getString(CONFIG_KEY_CLIENT_ID)

            val jsonAuthorityArray = inputJson.getJSONArray(CONFIG_KEY_AUTHORITIES)
            // Indices run from 0 to length-1. An empty array gives an empty list, so the find
            // below fails and throws.
            val jsonAuthorityList = (0..<jsonAuthorityArray.length()).map { index ->
                jsonAuthorityArray.getJSONObject(index)
            }
            // getBoolean throws if an authority checked before the match lacks the "default" key.
            // That exception lands in the catch below.
            val b2cAuthority =
                jsonAuthorityList.find { authority: JSONObject -> authority.getBoolean(CONFIG_KEY_AUTHORITY_DEFAULT) && authority.getString(
                    CONFIG_KEY_AUTHORITY_TYPE) == CONFIG_KEY_AUTHORITY_TYPE_B2C } ?: throw IllegalArgumentException("Could not find B2C authority in config!")
            val authorityUri = Uri.parse(System.getProperty(AUTHORITY_URL_PROPERTY) ?: b2cAuthority.getString(CONFIG_KEY_AUTHORITY_URL))
            host = authorityUri.host ?: throw IllegalArgumentException("Could not find B2C domain in config!")
            signInPolicy = authorityUri.lastPathSegment ?: throw IllegalArgumentException("Could not find B2C policy in config!")
            // The tenant is the first path segment that is neither the policy nor the "tfp" marker
            tenant = authorityUri.pathSegments.find { segment: String ->
                segment != signInPolicy && segment != "tfp"
            } ?: throw IllegalArgumentException("Could not find B2C tenant in config!")

            customScope = "https://$tenant/$clientId/read"

            // MSAL parses the same raw resource itself. authProvider is assigned only in
            // onCreated, so it stays null on error or until the callback runs.
            PublicClientApplication.createSingleAccountPublicClientApplication(
                appContext,
                resId,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication) {
                        logger?.i("Azure SDK initialized")
                        authProvider = application
                    }

                    override fun onError(exception: MsalException) {
                        logger?.e(
                            "Error initializing Azure SDK:", exception.stackTraceToString()
                        )
                    }
                })
        } catch (t: Throwable) {
            // Any parse failure is logged together with the full config text. Construction still
            // completes, leaving authProvider null.
            logger?.e("Error reading config values from config: $inputString", t.stackTraceToString())
        }
    }

    /**
     * Re-authenticates the account already signed in, forcing a credential prompt. The outcome
     * arrives only through authCallback.
     */
    fun signInAgain(authCallback: AuthenticationCallback, activity: Activity) {
        if (authProvider == null) {
            logger?.e("Attempting to sign in when Azure SDK is not initialized!")
            return
        }
        authProvider?.signInAgain(
            activity,
            arrayOf(customScope),
            Prompt.LOGIN,
            authCallback,
        )
    }

    fun signInInteractively(authCallback: AuthenticationCallback, activity: Activity) {
        if (authProvider == null) {
            logger?.e("Attempting to sign in when Azure SDK is not initialized!")
            return
        }
        // The null argument means no login hint is passed.
        authProvider?.signIn(
            activity,
            null,
            arrayOf(customScope),
            Prompt.LOGIN,
            authCallback,
        )
    }

    override suspend fun signOut(): Boolean {
        if (authProvider == null) {
            logger?.e("Attempting to sign in when Azure SDK is not initialized!")
            return false
        }

        // The account lookup runs on the IO dispatcher. runCatching turns any exception into a
        // null result, so a missing or failed lookup returns false.
        val currentAccountResult = withContext(Dispatchers.IO) {
            runCatching {
                checkNotNull(authProvider?.currentAccount)
            }
        }
        if (currentAccountResult.getOrNull() == null) {
            return false
        }

        // Boolean.and is a plain function call, not &&. Its argument is evaluated before the call,
        // so the logout request is made even when the MSAL sign-out failed.
        return signOutInternal().and(other = endAdb2cSession())
    }

    override suspend fun getToken(): String? {
        if (authProvider == null) {
            logger?.e("Attempting to sign in when Azure SDK is not initialized!")
            return null
        }

        val currentAccountResult = withContext(Dispatchers.IO) {
            runCatching {
                checkNotNull(authProvider?.currentAccount)
            }
        }

        // Null when the lookup threw or no account is signed in.
        return currentAccountResult.getOrNull()?.currentAccount?.idToken
    }

    /**
     * Only a thrown exception yields false. The value returned by the MSAL call is not inspected.
     */
    private suspend fun signOutInternal(): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            authProvider?.signOut()
        }.isSuccess
    }

    private suspend fun endAdb2cSession(): Boolean {
        val endSessionUrl = "https://$host/$tenant/oauth2/v2.0/logout?p=$signInPolicy"
        return withContext(Dispatchers.IO) {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(endSessionUrl)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()

                // Any HTTP status, including error codes, counts as success. Only an exception
                // yields false.
                val responseCode = urlConnection.responseCode
                val responseMessage = urlConnection.responseMessage
                // Logging is switched to the main dispatcher, while the network work stays on IO.
                withContext(Dispatchers.Main) {
                    logger?.i("Ending ADB2C session result: $responseCode $responseMessage")
                }
                true
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    logger?.e("Ending ADB2C session failed!", e.stackTraceToString())
                }
                false
            } finally {
                // Runs on both the success and failure paths, and is skipped only if the
                // connection was never opened.
                urlConnection?.disconnect()
            }
        }
    }
}
