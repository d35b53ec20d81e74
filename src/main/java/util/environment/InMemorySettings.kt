/*
 * Keeps settings in memory in one map per value type, so the overload used, chosen by the type of
 * the default or value passed, decides which map is touched. The same key can hold different
 * values in several maps at once. Getters fall back to the caller's default when their map lacks
 * the key, and put replaces only that type's entry, while exists, remove and clear span all six
 * maps.
 */
package util.environment

class InMemorySettings: Settings {

    private val stringMap: MutableMap<String, String> = mutableMapOf()
    private val booleanMap: MutableMap<String, Boolean> = mutableMapOf()
    private val intMap: MutableMap<String, Int> = mutableMapOf()
    private val longMap: MutableMap<String, Long> = mutableMapOf()
    private val floatMap: MutableMap<String, Float> = mutableMapOf()
    private val doubleMap: MutableMap<String, Double> = mutableMapOf()

    override fun clear() {
        stringMap.clear()
        booleanMap.clear()
        intMap.clear()
        longMap.clear()
        floatMap.clear()
        doubleMap.clear()
    }

    /**
     * True if any of the six maps has the key, so true does not mean a given typed get will find
     * it.
     */
    override fun exists(key: String): Boolean {
        return stringMap.keys.contains(key) ||
                booleanMap.keys.contains(key) ||
                intMap.keys.contains(key) ||
                longMap.keys.contains(key) ||
                floatMap.keys.contains(key) ||
                doubleMap.keys.contains(key)
    }

    /**
     * Example: after put("k", 5), get("k", false) returns false while get("k", 0) returns 5.
     */
    override fun get(key: String, defaultBoolean: Boolean): Boolean = booleanMap.get(key) ?: defaultBoolean

    override fun get(key: String, defaultDouble: Double): Double = doubleMap.get(key) ?: defaultDouble

    override fun get(key: String, defaultFloat: Float): Float = floatMap.get(key) ?: defaultFloat

    override fun get(key: String, defaultInt: Int): Int = intMap.get(key) ?: defaultInt

    override fun get(key: String, defaultLong: Long): Long = longMap.get(key) ?: defaultLong

    override fun get(key: String, defaultString: String): String = stringMap.get(key) ?: defaultString

    override fun put(key: String, booleanValue: Boolean) {
        booleanMap[key] = booleanValue
    }

    override fun put(key: String, doubleValue: Double) {
        doubleMap[key] = doubleValue
    }

    override fun put(key: String, floatValue: Float) {
        floatMap[key] = floatValue
    }

    override fun put(key: String, intValue: Int) {
        intMap[key] = intValue
    }

    override fun put(key: String, longValue: Long) {
        longMap[key] = longValue
    }

    override fun put(key: String, stringValue: String) {
        stringMap[key] = stringValue
    }

    /**
     * Clears the key from every map, dropping every typed value stored under it.
     */
    override fun remove(key: String) {
        stringMap.remove(key)
        booleanMap.remove(key)
        intMap.remove(key)
        longMap.remove(key)
        floatMap.remove(key)
        doubleMap.remove(key)
    }
}
