package unnamed;

import android.icu.text.Transliterator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers shared by the requests, lists and adapters.
 */
public final class StringUtils {
    private static Transliterator pinyin;

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static String orDefault(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    /** Colours the characters from start (inclusive) to end (exclusive) of text. */
    public static CharSequence colorize(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static CharSequence applyColor(String text, int color, int start, int end) {
        return colorize(text, color, start, end);
    }

    public static CharSequence applyColorSpan(String text, int color, int start, int end) {
        return colorize(text, color, start, end);
    }

    /** Formats a time in milliseconds as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Parses a decimal number; text that is not one gives 0. */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int parseInt(String s) {
        return (int) parseLong(s);
    }

    /** The RGB part of a colour as six hex digits, e.g. "ff8800". */
    public static String toHex(int color) {
        return String.format("%06x", color & 0xffffff);
    }

    /**
     * Spells Chinese characters in pinyin (other text is kept), for use as a sort key: the
     * syllables are joined by separator (none when null) and lower-cased when lowerCase is set.
     */
    public static synchronized String toPinyin(String text, boolean lowerCase, String separator) {
        if (pinyin == null) {
            pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            String py = pinyin.transliterate(ch);
            if (i > 0 && separator != null && !py.equals(ch)) {
                sb.append(separator);
            }
            sb.append(py);
        }
        String result = sb.toString();
        return lowerCase ? result.toLowerCase(Locale.US) : result;
    }
}
