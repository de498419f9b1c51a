package com.fenranix.auth.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks shared by the SDK's forms and requests.
 */
public class StringUtils {

    // null counts as empty
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // every occurrence of keyword1 in color1 and of keyword2 in color2
    public static CharSequence matcherSearchText(int color1, int color2, String text, String keyword1, String keyword2) {
        SpannableString spannable = new SpannableString(text);
        colour(spannable, color1, keyword1);
        colour(spannable, color2, keyword2);
        return spannable;
    }

    private static void colour(SpannableString spannable, int color, String keyword) {
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // "台灣/886" gives "886"; a text without "/" comes back as it is
    public static String getCountryCode(String country) {
        return country.substring(country.lastIndexOf('/') + 1);
    }
}
