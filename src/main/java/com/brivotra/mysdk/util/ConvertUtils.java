/*
 * Turns a byte count into a short readable size, either as a number and unit pair or as one
 * string. It picks the largest of byte, Kb, Mb or Gb, each a power of 1024, whose threshold the
 * value reaches. The number is then formatted with at most one decimal.
 */
package com.brivotra.mysdk.util;

import java.text.DecimalFormat;

public class ConvertUtils {
    /**
     * Returns {number, unit}, and -1 is read as 0; for example, 1536 gives {"1.5", "Kb"} and 2048
     * gives {"2", "Kb"}.
     */
    public static String[] convertByteToStrArray(long fileSize) {
        if(fileSize == -1) {
            fileSize = 0L;
        }
        String[] str = new String[2];
        if (fileSize < 1024) {
            str[0] = String.valueOf(fileSize);
            str[1] = "byte";

        } else if (fileSize < 1048576) {
            str[0] = convertByteToKb(fileSize);
            str[1] = "Kb";
        } else if (fileSize < 1073741824) {
            str[0] = convertByteToMb(fileSize);
            str[1] ="Mb";
        } else{
            str[0] =convertByteToGb(fileSize);
            str[1] = "Gb";
        }
        return str;
    }
    public static String convertByteToStr(long fileSize) {
        if(fileSize == -1) {
            fileSize = 0L;
        }
        String str;
        if (fileSize < 1024) {
            str = String.valueOf(fileSize) + " byte";

        } else if (fileSize < 1048576) {
            str = convertByteToKb(fileSize) + " Kb";
        } else if (fileSize < 1073741824) {
            str = convertByteToMb(fileSize) + " Mb";
        } else{
            str =convertByteToGb(fileSize) + " Gb";
        }
        return str;
    }
    public static String convertByteToKb(long fileSize) {
        // The pattern keeps at most one fraction digit, drops a trailing zero and uses the default
        // locale's separator; rounding can reach the next unit's value, as in 1048575 bytes giving
        // "1024".
        float lengthInKb = (float) fileSize / 1024;
        return new DecimalFormat("##.#").format(lengthInKb);
    }
    public static String convertByteToMb(long fileSize) {
        float lengthInMb = (float) fileSize / 1048576;
        return new DecimalFormat("##.#").format(lengthInMb);
    }
    public static String convertByteToGb(long fileSize) {
        float lengthInGb = (float) fileSize / 1073741824;
        return new DecimalFormat("##.#").format(lengthInGb);
    }

}
