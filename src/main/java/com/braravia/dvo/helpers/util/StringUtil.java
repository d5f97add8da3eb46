/*
 * Static string helpers for null-or-empty checks, a "-" placeholder for missing values, removing
 * leading whitespace, capitalizing the first letter and replacing the last occurrence of a
 * substring.
 */
package com.braravia.dvo.helpers.util;

public class StringUtil {
    public static boolean isNullOrEmpty(String param) {
        return param == null || param.isEmpty();
    }

    /**
     * True for null, "" or the "-" placeholder, so a value already shown as a dash counts as an
     * empty date.
     */
    public static boolean isEmptyStateDate(String param) {
        return isNullOrEmpty(param) || param.equals(StringUtil.EMPTY_DATE_STATE);
    }

    /**
     * Null or empty input gives "", and "  a b" gives "a b"; trailing whitespace is kept.
     */
    public static String removeLeadingWhitespace(String param) {
        String result = "";
        if (!isNullOrEmpty(param)) {
            result = param.replaceAll("^\\s+", "");
        }
        return result;
    }

    /**
     * Null or "" becomes "-"; any other value is returned unchanged.
     */
    public static String showDashIfEmpty(String param) {
        return isNullOrEmpty(param) ? EMPTY_DATE_STATE : param;
    }


    /**
     * capitalize the first letter
     * @param param text
     * @return text with first letter capitalized
     */
    public static String capitalizeFirstLetter(String param) {
        String result = "";
        if (!isNullOrEmpty(param)) {
            // Uses the default locale for the upper-casing; null or empty input gives "".
            result = param.substring(0, 1).toUpperCase() + param.substring(1);
        }
        return result;
    }

    /**
     * For example, body "a,b,c" with "," replaced by " and " gives "a,b and c". The body comes
     * back unchanged when the substring is absent or when the body ends with "p".
     */
    public static String replaceLastOccurancePatternInStr(String body, String toBeReplaced, String replaceWith) {
        int position = body.lastIndexOf(toBeReplaced);
        String lastChar = body.substring(body.length() - 1);
        if (position != -1) {
            if(!lastChar.equals("p")) {
                String trimmedHead = body.substring(0, position);
                String trimmedTail = body.substring(position + toBeReplaced.length());
                return trimmedHead + replaceWith + trimmedTail;
            }
        }
        return body;
    }

    /**
     * Shared placeholder used by isEmptyStateDate and showDashIfEmpty.
     */
    private static final String EMPTY_DATE_STATE = "-";
}
