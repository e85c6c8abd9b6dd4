/*
 * Gives a named HTML tag a mutable attribute map, and provides top-level helpers that turn
 * attributes into key="value" pairs and wrap them in either block markup with content or
 * self-closing markup.
 */
package me.altedor.kt.tools

open class HTMLTag(val name: String) {
    protected val attributes = mutableMapOf<String, String>()


    fun addAttributes(attrs: Map<String, String>) {
        attributes.putAll(attrs)
    }

    fun removeAttribute(name: String) {
        attributes.remove(name)
    }

}

/**
 * Build a string of HTML attributes
 */
private fun buildAttributesString(attrs: Map<String, String>): String {
    // For {id=a, class=b} this gives id="a" class="b" with a trailing space; an empty map gives
    // "".
    return attrs.entries.fold("") { acc, e ->
        acc + "${e.key}=\"${e.value}\" "

    }
}

/**
 * Create a html tag
 */
fun newBlockTag(content: String, name: String = "div", attrs: Map<String, String>): String {
    // With name p, attribute id=x and content hi, the result is <p id="x"  >hi</p>.
    return "<$name ${buildAttributesString(attrs)} >$content</$name>"
}

/**
 * Create a html tag
 */
fun newHtmlNoneBlock(name: String, attrs: Map<String, String>): String {
    return "<$name ${buildAttributesString(attrs)} />"
}
