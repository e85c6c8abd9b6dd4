/*
 * Builds a style element from a map of CSS selectors to property maps, and toString renders every
 * rule inside the tag.
 */
package me.altedor.kt.tools

class StyleHtmlTag : HTMLTag("style") {
    protected val selectors = mutableMapOf<String, Map<String, String>>()

    fun putProperty(selector: String, properties: Map<String, String>) {
        // Putting the same selector again replaces its earlier properties instead of merging them.
        selectors.put(selector, properties)
    }

    fun getProperty(name: String): Map<String, String> {
        return try {
            // If the selector is missing, the null assertion throws and an empty map is returned.
            // Otherwise a copy is returned.
            selectors[name]!!.toMutableMap()
        } catch (ne: Exception) {
            mutableMapOf()
        }

    }

    override fun toString(): String {
        return newBlockTag(
            content = selectors.entries.fold("") { acc, entry ->
                acc + entry.key + " {" + entry.value.entries.fold("") {
                    // For selector p with color=red, this produces "p {color:red;} ".
                    acc, entry ->
                    acc + entry.key + ":" + entry.value + ";"
                } + "} "
            }, attrs = this.attributes, name = name
        )
    }
}
