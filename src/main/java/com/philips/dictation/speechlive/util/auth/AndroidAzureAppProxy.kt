/*
 * Wraps an MSAL single-account public client so the shared login code can sign in, get access
 * tokens and sign out through an Azure App Proxy. initializeProxyClient must run first: it writes
 * a temporary MSAL JSON config from the client id, redirect URL and tenant, builds the client from
 * it and stores it in application. The other three methods read that stored client and return
 * false, null or nothing while it is absent. Blocking MSAL and file calls run on Dispatchers.IO,
 * and most failures are caught and logged instead of thrown.
 */
package com.philips.dictation.speechlive.util.auth

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.identity.AzureAppProxy
import util.log.Logger

class AndroidAzureAppProxy(private val context: Context) : AzureAppProxy {

    override var logger: Logger? = null

    /**
     * Set only by a successful initializeProxyClient and null until then.
     */
    private var application: ISingleAccountPublicClientApplication? = null
    /**
     * The single scope sent with both silent and interactive token requests; replaced on every
     * initialization.
     */
    var scope: String? = ""

    override suspend fun signOutFromProxy(): Boolean {
        val app = application
        if (app == null) {
            logger?.i("MSAL instance not initialized for signing out")
            return false
        }
        val result = withContext(Dispatchers.IO) { runCatching { app.signOut() } }
        // A thrown signOut leaves null, which is logged and mapped to false; otherwise signOut's
        // own Boolean is returned.
        return result.getOrNull().also {
            if (it == null) logger?.e("Error signing out!", result.exceptionOrNull()?.message)
        } ?: return false
    }

    override suspend fun getAccessToken(forceRefresh: Boolean): String? {
        val app = application
        if (app == null) {
            logger?.i("MSAL instance not initialized for getting token")
            return null
        }

        // A thrown error and a null result both fall into the warning branch below.
        val optionalAccount = withContext(Dispatchers.IO) { runCatching { app.currentAccount } }.getOrNull()
        optionalAccount ?: run {
            logger?.w("No signed in account found!")
            return null
        }

        // Uses the config's default authority and the account held in the current-account result;
        // forceRefresh true asks MSAL to skip its cached token. The !! turns a null result into an
        // exception that runCatching catches.
        val tokenResult = withContext(Dispatchers.IO) {
            runCatching {
                app.acquireTokenSilent(
                    AcquireTokenSilentParameters.Builder()
                        .forceRefresh(forceRefresh)
                        .fromAuthority(app.configuration.defaultAuthority.authorityURL.toString())
                        .withScopes(listOf(scope))
                        .forAccount(optionalAccount.currentAccount)
                        .build()
                )!!
            }
        }

        val authResult = tokenResult.getOrNull() ?: run {
            logger?.e("Error acquiring token!", tokenResult.exceptionOrNull()?.message)
            return null
        }
        return authResult.accessToken
    }

    override suspend fun initializeProxyClient(
        clientId: String,
        redirectUrl: String,
        authorityUrl: String,
        scope: String
    ): Boolean {
        // Stored before any step that can fail, so it changes even when initialization returns
        // false.
        this.scope = scope

        // Check if a temporary config file exists and delete it if it does
        val tempConfigFile = File(context.cacheDir, "app-proxy-config.json")
        // A leftover file must go first; if it cannot be removed, no client is built.
        if (tempConfigFile.exists() && !tempConfigFile.delete()) {
            logger?.e("Could not delete existing temporary App Proxy MSAL config file!")
            return false
        }

        val uri = Uri.parse(authorityUrl)
        // An authority ending in "/abc" gives the tenant "abc"; with no path segment the template
        // writes the text null.
        val tenantId = uri.lastPathSegment

        // Create the JSON content
        val jsonContent = """
        {
          "client_id": "$clientId",
          "redirect_uri": "$redirectUrl",
          "account_mode": "SINGLE",
          "authorization_user_agent": "DEFAULT",
          "authorities": [
            {
              "type": "AAD",
              "audience": {
                  "type": "AzureADMyOrg",
                   "tenant_id": "$tenantId"
                }    }
          ]
        }
    """.trimIndent()

        run {
            // Not wrapped in runCatching, so a write error propagates to the caller.
            withContext(Dispatchers.IO) {
                // Write JSON content to the temporary file
                tempConfigFile.createNewFile()
                tempConfigFile.writeText(jsonContent)
            }
        }

        val result = withContext(Dispatchers.IO) {
            runCatching {
                // The factory reads the file, so it must be written before this call and deleted
                // only after it.
                PublicClientApplication.createSingleAccountPublicClientApplication(context, tempConfigFile)
            }
        }

        // Attempt to delete the temp file regardless of the result
        withContext(Dispatchers.IO) { runCatching { tempConfigFile.delete() } }

        // On failure any client stored by an earlier call stays in place.
        return result.getOrNull()?.let {
            application = it
            logger?.i("App Proxy MSAL client initialized!")
            true
        } ?: run {
            logger?.e("Error initializing App Proxy MSAL client!", result.exceptionOrNull()?.message)
            false
        }
    }

    fun authorizeAppProxy(
        activity: Activity,
        onSuccess: (token: String) -> Unit,
        onError: (exception: Throwable?) -> Unit,
        onCancel: () -> Unit
    ) {
        // Only logs; none of the callbacks runs, so the caller gets no signal.
        if (application == null) {
            logger?.e("MSAL instance not initialized for signing in")
            return
        }
        // Prompt.LOGIN makes the user enter credentials even with a cached account; a null result
        // is passed on as an empty token string.
        val params = AcquireTokenParameters.Builder().withPrompt(Prompt.LOGIN).withCallback(object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                logger?.i("Successfully authorized with app proxy!")
                onSuccess.invoke(authenticationResult?.accessToken ?: "")
            }

            override fun onError(exception: MsalException?) {
                logger?.e("MSAL token error: ${exception?.localizedMessage}")
                onError.invoke(exception)
            }

            override fun onCancel() {
                logger?.i("User canceled app proxy authorization")
                onCancel.invoke()
            }
        }).withScopes(listOf(scope)).startAuthorizationFromActivity(activity).build()

        application!!.acquireToken(params)
    }
}
