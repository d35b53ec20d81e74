// Stand-in for a trait of the device's HTTP stack: Android's java.net.HttpURLConnection accepts the
// request method PATCH (besides GET, POST, HEAD, OPTIONS, PUT, DELETE and TRACE); the JVM's refuses
// it ("Invalid HTTP method: PATCH"). The app's Ktor Android engine sets the method on that class, so
// the JVM's list of allowed methods gets PATCH here, once, before the first test. The JVM's own
// connection then sends it as it sends PUT.
package device

import java.net.HttpURLConnection
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Adds PATCH to the request methods the JVM's HttpURLConnection accepts (Surefire's `listener` property). */
class AllowHttpPatch : RunListener() {
    override fun testRunStarted(description: Description?) {
        // The list is a private static final array, which reflection may read but not replace.
        Class.forName(HttpURLConnection::class.java.name, true, null)
        val methods = HttpURLConnection::class.java.getDeclaredField("methods")
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val base = unsafe.staticFieldBase(methods)
        val offset = unsafe.staticFieldOffset(methods)
        @Suppress("UNCHECKED_CAST")
        val allowed = unsafe.getObject(base, offset) as Array<String>
        if ("PATCH" !in allowed) unsafe.putObject(base, offset, allowed + "PATCH")
    }
}
