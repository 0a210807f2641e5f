/*
 * Checks that isWeakPassword flags six copies of one character, even a regex metacharacter such as
 * [ or a backslash, and passes strings that begin with one but then differ.
 */
package com.vs98.tsapp.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormatUtilsTest {

    @Test
    public void weakPasswordsIncludingRegexCharacters() {
        assertTrue(FormatUtils.isWeakPassword("aaaaaa"));
        assertFalse(FormatUtils.isWeakPassword("aaaaab"));
        assertFalse(FormatUtils.isWeakPassword("[abcdef"));
        assertFalse(FormatUtils.isWeakPassword("^abcdef"));
        assertFalse(FormatUtils.isWeakPassword("\\abcdef"));
        assertTrue(FormatUtils.isWeakPassword("[[[[[["));
        assertTrue(FormatUtils.isWeakPassword("\\\\\\\\\\\\"));
    }
}
