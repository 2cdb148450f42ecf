/*
 * Checks how ConvertUtils turns byte counts into text. The default locale is set to US before each
 * test, so the decimal mark is a point, and the old default is put back afterwards.
 */
package com.brivotra.mysdk.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Sizes as the lists show them: binary steps, at most one decimal, -1 (unknown) as 0.
 */
public class ConvertUtilsTest {
    private Locale mLocale;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void sizesUseBinaryStepsAndOneDecimal() {
        assertEquals("0 byte", ConvertUtils.convertByteToStr(-1));
        assertEquals("1023 byte", ConvertUtils.convertByteToStr(1023));
        assertEquals("1 Kb", ConvertUtils.convertByteToStr(1024));
        // 1587 / 1024 = 1.5498, shown with one decimal as 1.5.
        assertEquals("1.5 Kb", ConvertUtils.convertByteToStr(1587));
        assertEquals("1 Mb", ConvertUtils.convertByteToStr(1048576));
        // 5242880 is exactly 5 × 1048576, so no ".0" is shown.
        assertEquals("5 Mb", ConvertUtils.convertByteToStr(5242880));
        assertEquals("1 Gb", ConvertUtils.convertByteToStr(1073741824));
        // 5000000000 / 1073741824 = 4.657, rounded to 4.7.
        assertEquals("4.7 Gb", ConvertUtils.convertByteToStr(5000000000L));
        assertArrayEquals(new String[]{"0", "byte"}, ConvertUtils.convertByteToStrArray(-1));
        assertArrayEquals(new String[]{"1.5", "Kb"}, ConvertUtils.convertByteToStrArray(1536));
        // 2411725 / 1048576 = 2.3000002, shown as 2.3.
        assertArrayEquals(new String[]{"2.3", "Mb"}, ConvertUtils.convertByteToStrArray(2411725));
        assertArrayEquals(new String[]{"2", "Gb"}, ConvertUtils.convertByteToStrArray(2147483648L));
    }
}
