/*
 * Bundles a Doc with a tag and an attribute name so that tag and attribute-value lookups reuse
 * them; the newOf methods copy it with one part replaced.
 */
package me.altedor.kt.tools

import me.altedor.tools.Doc

class AttributeDoc(val doc: Doc, val tag: String, val attributeName: String) {

    fun find(): List<Doc> = doc.findTag(tag)

    fun find(attributeValue: String): List<Doc> = doc.findTagByAttribute(tag, attributeName, attributeValue)

    fun newOfDoc(doc: Doc) = AttributeDoc(doc, tag, attributeName)

    fun newOfTag(newTag: String) = AttributeDoc(doc, newTag, attributeName)
}
