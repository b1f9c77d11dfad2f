/*
 * Checks the libGDX colour markup that PythonHighlighter builds for one line: tokens get tags such
 * as [#CC7832] closed by [], and each result ends in a space.
 */
package com.melvevel.python.highlight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PythonHighlighterTest {
    private static String highlight(String line) {
        return new PythonHighlighter(line).getHighlighted();
    }

    @Test
    public void marksUpKeywordsStringsAndNumbers() {
        assertEquals("[#CC7832]if[] x []> [#6897BB]5[#E5E5E5]:[] ", highlight("if x > 5:"));
        assertEquals("[#8888C6]print[]([#629755]'Hello'[][#E5E5E5])[] ", highlight("print('Hello')"));
        assertEquals("x [#E5E5E5]=[] [#6897BB]10 ", highlight("x = 10"));
    }

    @Test
    public void numbersAreTaggedAndAFloatKeepsDotsPlain() {
        // The list's opening bracket is escaped as [[, and 3.5 on the next line stays inside one
        // number tag.
        assertEquals("z [#E5E5E5]=[] [[[#6897BB]1[][#CC7832],[] [#6897BB]2[]] ", highlight("z = [1, 2]"));
        assertEquals("y [#E5E5E5]=[] [#6897BB]3.5[] [#E5E5E5]+[] [#6897BB]2 ", highlight("y = 3.5 + 2"));
        assertEquals("x [#E5E5E5]=[] a[#E5E5E5].[]b ", highlight("x = a.b"));
    }

    @Test
    public void commentsAndTripleQuotesRestartFromTheRawLine() {
        // With a # comment, the code before it gets no colour tags at all.
        assertEquals("x = 1 [#808080]# one ", highlight("x = 1 # one"));
        assertEquals("[#808080]#x ", highlight("#x"));
        assertEquals("[#629755]'''docstring[#629755]''' ", highlight("'''docstring'''"));
    }
}
