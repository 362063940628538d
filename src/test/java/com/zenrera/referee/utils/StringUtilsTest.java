/*
 * Pins compareVersions: it is true only when the first version is strictly newer, parts compare as
 * numbers with a missing part acting as zero, an empty first string is not newer, and a
 * non-numeric part throws NumberFormatException.
 */
package com.zenrera.referee.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void compareVersionsIsTrueOnlyWhenTheFirstIsNewer() {
        // 1.10 beats 1.9 because the parts compare as numbers, 10 > 9, not as text.
        assertTrue(StringUtils.compareVersions("1.10", "1.9"));
        assertFalse(StringUtils.compareVersions("1.9", "1.10"));
        assertFalse(StringUtils.compareVersions("3.6.16", "3.6.16"));
        assertTrue(StringUtils.compareVersions("1.2.1", "1.2"));
        assertFalse(StringUtils.compareVersions("1.2.0", "1.2"));
        assertTrue(StringUtils.compareVersions("1.1", "1"));
        assertFalse(StringUtils.compareVersions("1.2", "1.2.5"));
        assertTrue(StringUtils.compareVersions("2.0", "1.2.5"));
        assertFalse(StringUtils.compareVersions("", "1.0"));
        assertThrows(NumberFormatException.class, () -> StringUtils.compareVersions("1a", "1"));
    }
}
