// Stand-in for the identity provider's interactive sign-in, which MSAL (com.microsoft.identity.client)
// runs in the device's browser against Microsoft's hosts: there is no browser here and no outside
// host. Robolectric (robolectric.properties) hands the app this single-account client where
// util.auth.AuthUtil asks PublicClientApplication for one. Its sign-in page is left out: the user
// who signs in there is [IdentityProviderSignIn.user] (none: the user closes the page), and the
// sign-in returns a token naming that e-mail, as the identity stand-in (stubs/server) reads the
// provider's tokens. It grants nothing: the accounts, their subscriptions and licences come from
// the identity stand-in and are checked by the app.
package device

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.ICurrentAccountResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import stubs.server.makeJwt

/** The client MSAL would create from the app's config, as the stand-in below. */
@Implements(PublicClientApplication::class)
class ShadowPublicClientApplication {
    companion object {
        @JvmStatic
        @Implementation
        fun createSingleAccountPublicClientApplication(
            context: Context,
            configFileResourceId: Int,
            listener: IPublicClientApplication.ISingleAccountApplicationCreatedListener,
        ) {
            // The context and config resource are ignored, and the listener always gets onCreated
            // and never onError. MSAL reads its configuration from that resource and reports a bad
            // one through onError.
            Handler(Looper.getMainLooper()).post { listener.onCreated(IdentityProviderSignIn()) }
        }
    }
}

/** The calls the app makes of MSAL's single-account client; any other call is refused. */
class IdentityProviderSignIn : ISingleAccountPublicClientApplication by notHere<ISingleAccountPublicClientApplication>() {
    companion object {
        /** The e-mail the user signs in with on the provider's page, or null when the page is closed. */
        @Volatile
        var user: String? = null
    }

    @Volatile
    private var account: IAccount? = null

    override fun signIn(activity: Activity, loginHint: String?, scopes: Array<String>, prompt: Prompt?, callback: AuthenticationCallback) =
        complete(callback)

    override fun signInAgain(activity: Activity, scopes: Array<String>, prompt: Prompt?, callback: AuthenticationCallback) =
        complete(callback)

    /**
     * didAccountChange is fixed at false and the prior account is always the current one. MSAL
     * compares against the account it reported on the previous call.
     */
    override fun getCurrentAccount(): ICurrentAccountResult = object : ICurrentAccountResult {
        private val current = account
        override fun getCurrentAccount() = current
        override fun getPriorAccount() = current
        override fun didAccountChange() = false
    }

    override fun signOut(): Boolean {
        account = null
        return true
    }

    private fun complete(callback: AuthenticationCallback) {
        val email = user
        Handler(Looper.getMainLooper()).post {
            if (email == null) return@post callback.onCancel()
            val token = makeJwt(mapOf("email" to email, "typ" to "id"))
            val signedIn = object : IAccount by notHere<IAccount>() {
                override fun getIdToken() = token
                override fun getUsername() = email
            }
            account = signedIn
            callback.onSuccess(object : IAuthenticationResult by notHere<IAuthenticationResult>() {
                // The access token is the ID token itself and carries no scopes. The result's
                // other members, such as getScope and getExpiresOn, throw, where MSAL's result
                // answers them.
                override fun getAccessToken() = token
                override fun getAccount() = signedIn
            })
        }
    }
}

private inline fun <reified T> notHere(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        throw UnsupportedOperationException("${method.name} is not stood in")
    } as T
