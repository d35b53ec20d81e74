/*
 * Typed key-value settings store with one get and put overload per value type, chosen by the type
 * of the default or value passed, plus existence check, removal and clear. Clear and the Double
 * and Float accessors are declared to throw InterruptedException.
 */
package util.environment

interface Settings {

    @Throws(InterruptedException::class)
    fun clear()

    fun exists(key: String): Boolean

    @Throws(InterruptedException::class)
    operator fun get(key: String, defaultDouble: Double = -1.0): Double

    @Throws(InterruptedException::class)
    operator fun get(key: String, defaultFloat: Float = -1.0f): Float

    /**
     * Omitted defaults: -1 for the numeric getters, false for Boolean.
     */
    operator fun get(key: String, defaultInt: Int = -1): Int

    operator fun get(key: String, defaultLong: Long = -1L): Long

    operator fun get(key: String, defaultString: String = ""): String

    operator fun get(key: String, defaultBoolean: Boolean = false): Boolean

    @Throws(InterruptedException::class)
    fun put(key: String, doubleValue: Double)

    @Throws(InterruptedException::class)
    fun put(key: String, floatValue: Float)

    fun put(key: String, intValue: Int)

    fun put(key: String, longValue: Long)

    fun put(key: String, stringValue: String)

    fun put(key: String, booleanValue: Boolean)

    fun remove(key: String)
}
