/*
 * Models an HTML element that has content. toString renders the raw body followed by each child's
 * own toString, and wraps the result in opening and closing tags that carry this tag's attributes.
 */
package me.altedor.kt.tools

open class PairedHtmlTag(name: String, val body: String) : HTMLTag(name) {
    protected val childList = mutableListOf<HTMLTag>()

    /**
     * The lines are joined with no separator, so any line breaks must already be in the strings.
     */
    constructor(name: String, lines: List<String>) : this(name, lines.joinToString(""))

    fun addChildren(childs: List<HTMLTag>) {
        childList.addAll(childs)
    }

    fun removeChildAt(index: Int) {
        childList.removeAt(index)
    }

    /**
     * Returns a copy, so callers cannot change the internal list through it.
     */
    fun getChildren() = childList.toList()

    fun getChildAt(index: Int) = childList.get(index)
    override fun toString(): String {

        return newBlockTag(
            attrs = attributes,
            content = childList.fold(body) { acc, htmlTag -> acc + htmlTag.toString() },
            name = name
        )
    }
}
