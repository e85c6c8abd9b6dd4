/*
 * Returns edited copies of a Doc's text in which matched tags are removed or replaced, by
 * rebuilding the body string with replaceFirst once for each tag found. Each method searches a
 * fresh Doc built from the current body, keeps the original root(), and leaves this object
 * unchanged.
 */
package me.altedor.kt.tools

import me.altedor.tools.Doc

class Doc2(doc: Doc) : Doc(doc.root(), doc.toString()) {

    fun emptyTags(tags: List<String>, count: Int = -1): Doc2 {
        var body = this.toString()
        for (t in tags) {
            // The Doc is rebuilt for each tag name, so later names are searched in text that
            // earlier names already edited.
            for (tag in Doc(this.root(), body).findTag(t)) {
                body = body.replaceFirst(tag.toString(), "")
            }
        }
        return Doc2(Doc(this.root(), body))

    }

    fun replaceContentOfTags(tags: List<String>, provider: (Doc2) -> String): Doc2 {
        var body = this.toString()
        for (t in tags) {
            for (tag in Doc(this.root(), body).findTag(t)) {
                body = body.replaceFirst(tag.toString(), provider(Doc2(tag)))
            }
        }
        return Doc2(Doc(this.root(), body))

    }

    // A count of zero or less removes every matching tag
    fun emptyByAttribute(tag: String, attributeName: String, attributeValue: String, count: Int = -1): Doc2 {
        var body = this.toString()
        val list = Doc(this.root(), body).findTagByAttribute(tag, attributeName, attributeValue)
        // With count 2 and five matches, only the first two matches in list order are removed.
        var counter = if (count <= 0) list.size else count

        for (d in list) {
            body = body.replaceFirst(d.toString(), "")
            counter--
            if (counter <= 0) break
        }


        return Doc2(Doc(this.root(), body))
    }


}
