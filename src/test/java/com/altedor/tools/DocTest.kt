/*
 * Tests Doc against one fixed HTML string: top-level and nested tag search, matching by attribute,
 * reading attribute lists, and stripping tags and entities. toString gives an element's inner
 * HTML, so nested markup shows up in the expected strings.
 */
package com.altedor.tools

import org.junit.Assert.assertEquals
import org.junit.Test

class DocTest {
    private val doc = Doc("html", "<div class=\"a b\"><div id=\"x\">in</div></div><div>two</div>" +
        "<a href=\"http://host/my file.pdf\" class=\"x y\">link</a><img src=\"/i/a.png\" alt=\"one two\"/>")

    @Test
    fun findsTopAndNestedTags() {
        val top = doc.findTopTag("div")
        assertEquals(listOf("<div id=\"x\">in</div>", "two"), top.map { it.toString() })
        assertEquals(listOf("in"), top[0].childList().map { it.toString() })
        assertEquals(listOf("<div id=\"x\">in</div>", "in", "two"), doc.findTag("div").map { it.toString() })
        assertEquals("div", top[1].root())
    }

    @Test
    fun findsTagsByAttribute() {
        assertEquals(listOf("in"), doc.findTagByAttribute("div", "id", "x").map { it.toString() })
        // Class matches one word of a space-separated value: "b" finds class="a b".
        assertEquals(listOf("<div id=\"x\">in</div>"), doc.findTagByAttribute("div", "class", "b").map { it.toString() })
        // A null value matches any element that has the attribute: one with class plus one with id
        // makes 2.
        assertEquals(2, doc.findTagByAttribute("div", "class", null).size + doc.findTagByAttribute("div", "id", null).size)
        assertEquals(0, doc.findTagByAttribute("div", "class", "c").size)
    }

    @Test
    fun keepsAUrlAttributeWholeAndSplitsOthers() {
        // With false, the a tag is read as an open-and-close element; href keeps its space because
        // it holds a URL, while class is split into words.
        val link = doc.findAttributesOfTag("a", false).single()
        assertEquals("link", link.doc.toString())
        assertEquals(listOf("http://host/my file.pdf"), link.attributes["href"])
        assertEquals(listOf("x", "y"), link.attributes["class"])
        // With true, img is read as self-closing, so its content is "".
        val image = doc.findAttributesOfTag("img", true).single()
        assertEquals("", image.doc.toString())
        assertEquals(listOf("/i/a.png"), image.attributes["src"])
        assertEquals(listOf("one", "two"), image.attributes["alt"])
        assertEquals(listOf("a", "b"), Doc("p", "<img src=\"a\"/><br/><img src=\"b\"/>").findAttributesOfTag("img", true).map { it.attributes["src"]!!.single() })
    }

    @Test(timeout = 5000)
    fun stripsTagsAndEntities() {
        assertEquals("a & b c", Doc.clearHtml("<p>a &amp; b</p><br>c").trim().replace(Regex(" +"), " "))
        assertEquals("acd <e>\"", Doc.refineFromHtml("a<b>c</b>d &lt;e&gt;&quot;"))
        // A stray '>' drops the text before it, so "5>3" leaves "3"; the timeout turns a hang on
        // such input into a failure.
        assertEquals("3", Doc.clearHtml("5>3").trim())
        assertEquals("3", Doc.refineFromHtml("5>3"))
    }
}
