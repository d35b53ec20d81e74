/*
 * An XML pull-parser contract: callers advance through a document with next, nextToken or nextTag
 * and then read the current event's name, text, attributes and namespace data. Two default methods
 * build on the abstract ones. One looks up a prefix among the namespace declarations visible at
 * the current depth. The other skips a subtree by counting start and end tags.
 */
package org.kobjects.ktxml.api

public interface XmlPullParser {

    public fun next(): EventType

    public fun nextToken(): EventType

    public fun require(type: EventType, namespace: String?, name: String?)

    public fun nextText(): String

    public fun nextTag(): EventType

    public val text: String

    public fun getName(): String

    public fun getNamespace(): String?

    public val eventType: EventType

    public val attributeCount: Int

    public fun getAttributeNamespace(index: Int): String?

    public fun getAttributeName(index: Int): String

    public fun getAttributePrefix(index: Int): String?

    public fun getAttributeValue(index: Int): String

    public fun isAttributeDefault(index: Int): Boolean

    public fun getAttributeValue(namespace: String?, name: String): String?

    public fun getAttributeType(index: Int): String

    public fun getPrefix(): String?

    public val isWhitespace: Boolean

    public val isEmptyElementTag: Boolean

    public fun getNamespacePrefix(pos: Int): String?

    public val lineNumber: Int

    public val columnNumber: Int

    public fun getNamespaceCount(depth: Int): Int

    public fun getNamespaceUri(pos: Int): String

    /**
     * Scans from the highest declaration index downward, so the innermost binding of a prefix
     * wins. The reserved xml and xmlns prefixes get their fixed URIs only when they are not
     * declared, and any other unknown prefix yields null.
     */
    public fun getNamespace(prefix: String): String? {
        for (i in getNamespaceCount(depth) - 1 downTo 0) {
            if (getNamespacePrefix(i) == prefix) {
                return getNamespaceUri(i)
            }
        }
        if (prefix == "xml") {
            return "http://www.w3.org/XML/1998/namespace"
        }
        return if (prefix == "xmlns") "http://www.w3.org/2000/xmlns/" else null
    }

    public val depth: Int

    public val positionDescription: String

    public fun getLastError(): String

    /**
     * Requires a START_TAG, which counts as level 1, and stops on its matching END_TAG. For
     * <a><b/></a>, START b gives 2, END b gives 1 and END a gives 0.
     */
    public fun skipSubTree() {
        require(EventType.START_TAG, null, null)
        var level = 1
        while (level > 0) {
            val etype = next()
            if (etype == EventType.END_TAG) {
                level--
            } else if (etype == EventType.START_TAG) {
                level++
            }
        }
    }
}
