package com.android.arsnova.utils.string;

public final class StringUtil {

    private static final String BEGIN = "/*";
    private static final String END = "*/";

    /**
     * Takes a server reply out of its comment markers, as ResponseAnalyzer does: the text between
     * the first BEGIN and the next END is returned, and text outside them is dropped. Text without
     * both markers is returned as it is; null stays null.
     */
    public static String removeComments(String text) {
        if (text == null) {
            return null;
        }
        int begin = text.indexOf(BEGIN);
        int end = text.indexOf(END, begin + BEGIN.length());
        if (begin < 0 || end < 0) {
            return text;
        }
        return text.substring(begin + BEGIN.length(), end);
    }
}
