/*
 * Plain JUnit checks of the text helpers: Doc's HTML cleaning and tag search, Strings.removeFirst,
 * the UrlHosts short-link test and CustomDate's day count.
 */
package me.altedor.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone

class TextToolsTest {

    /**
     * Found Docs are compared through toString, which these assertions expect to give the
     * element's inner text.
     */
    private fun texts(docs: List<Doc>) = docs.map { it.toString() }

    /**
     * The timeout turns a parse that never ends into a failure.
     */
    @Test(timeout = 5000)
    fun aStrayClosingBracketIsDroppedWithTheTextBeforeIt() {
        // With no opening '<', the text before the stray '>' is dropped: "a" goes and "b c" stays.
        assertEquals("b c", Doc.clearHtml("a>b c"))
        assertEquals("b c", Doc.refineFromHtml("a>b c"))
    }

    @Test
    fun anUnclosedElementIsSkippedAndTheSearchGoesOn() {
        // The first <p> has no closing tag, so only the second element, "y", is found.
        val doc = Doc("", "<p>x<p>y</p>")
        assertEquals(listOf("y"), texts(doc.findTopTag("p")))
        assertEquals(listOf("y"), texts(doc.findTag("p")))
        assertEquals(listOf("b"), texts(Doc("", "<div class=\"x\">a<div class=\"x\">b</div>").findTagByAttribute("div", "class", "x")))
    }

    @Test
    fun attributesKeepQuotedEqualsUnquotedValuesAndBareNames() {
        val doc = Doc("", "<a href=\"/n?id=7\" class=item>one</a><a class=item data-x disabled>two</a>")
        assertEquals(listOf("one"), texts(doc.findTagByAttribute("a", "href", "/n?id=7")))
        assertEquals(listOf("one", "two"), texts(doc.findTagByAttribute("a", "class", "item")))
        // A null value matches the bare name disabled.
        assertEquals(listOf("two"), texts(doc.findTagByAttribute("a", "disabled", null)))
    }

    @Test
    fun removeFirstKeepsTextWithoutTheSubstringAndCutsOneAtTheStart() {
        assertEquals("abc", Strings.removeFirst("x", "abc"))
        assertEquals("c", Strings.removeFirst("ab", "abc"))
    }

    @Test
    fun onlyTheShortHostsCountAsShortened() {
        val hosts = UrlHosts(arrayOf("example.com"), "bit.ly")
        assertTrue(hosts.isShortendUrl("https://bit.ly/x"))
        assertFalse(hosts.isShortendUrl("https://example.com/a"))
    }

    @Test
    fun daysAcrossASpringDaylightSavingChangeAreWhole() {
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
            // The span holds Berlin's spring change to summer time, so it is 47 hours long, yet
            // the count must be 2.
            assertEquals(2, CustomDate(28, 3, 2026).getDaysCountTill(30, 3, 2026))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
