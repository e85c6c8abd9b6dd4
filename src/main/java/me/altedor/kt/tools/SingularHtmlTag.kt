/*
 * Renders a self-closing HTML element that has a name and attributes but no content.
 */
package me.altedor.kt.tools

class SingularHtmlTag (name: String) : HTMLTag(name){
    override fun toString(): String {
        return newHtmlNoneBlock(name, attributes)
    }
}
