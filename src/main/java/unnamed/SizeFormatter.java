/*
 * Turns byte counts into short size strings with a B, K, M or G suffix, and builds styled text
 * that shows an old size struck through beside a new one. Each bracket scales with long integer
 * division before a single float division, so decimals are truncated, not rounded.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import anzhi.pad.R;

import java.text.DecimalFormat;

public class SizeFormatter {

    public static String formatSize(int size) {
        return formatSize(size, false);
    }

    // 格式化文件大小，precise为true时保证3位有效数字
    public static String formatSize(final long size, final boolean precise) {
        int value;
        String unit;
        final String txtSize;
        final DecimalFormat decimal = new DecimalFormat("#.00");
        final DecimalFormat decimal1 = new DecimalFormat("#.0");

        if (size < 1024) {
            unit = "B";
            txtSize = String.valueOf(size + unit);
        } else if (size < 1024 * 10) {
            unit = "K";
            // Multiplying by 100 before dividing by 1024 keeps two truncated decimals: 5000 gives
            // 500000/1024 = 488, then 4.88K.
            txtSize = String.valueOf(size * 100 / 1024 / (float) 100) + unit;
        } else if (size < 1024 * 100) {
            unit = "K";
            txtSize = String.valueOf(size * 10 / 1024 / (float) 10) + unit;
        } else if (size < 1024 * 1024) {
            // From 100 KB up, only whole kilobytes remain: 500000 gives 488K.
            value = (int) (size / 1024);
            unit = "K";
            txtSize = String.valueOf(value + unit);
        } else if (size < 1024 * 1024 * 10) {
            unit = "M";
            if (precise) {
                float val = size * 100 / 1024 / 1024 / (float) 100;
                // Precise output always shows two decimals through #.00: 5500000 gives 524/100 =
                // 5.24M, and 2097152 gives 2.00M.
                txtSize = String.valueOf(decimal.format(val) + unit);
            } else {
                float val = size * 100 / 1024 / 1024 / (float) 100;
                // 2.00M = 2M
                if (val % 1 == 0) {
                    txtSize = String.valueOf((int) val + unit);
                } else {
                    txtSize = String.valueOf(val + unit);
                }
            }
        } else if (size < 1024 * 1024 * 100) {
            unit = "M";
            if (precise) {
                float val = size * 10 / 1024 / 1024 / (float) 10;
                txtSize = String.valueOf(decimal1.format(val) + unit);
            } else {
                float val = size * 10 / 1024 / 1024 / (float) 10;
                // 2.00M = 2M
                if (val % 1 == 0) {
                    txtSize = String.valueOf((int) val + unit);
                } else {
                    txtSize = String.valueOf(val + unit);
                }
            }
        } else if (size < 1024 * 1024 * 1024) {
            value = (int) (size / 1024 / 1024);
            unit = "M";
            txtSize = String.valueOf(value + unit);
        } else {
            unit = "G";
            // Gigabytes keep two truncated decimals: 2000000000 gives 186/100 = 1.86G.
            txtSize = String.valueOf(size * 100 / 1024 / 1024 / 1024 / (float) 100) + unit;
        }

        return txtSize;
    }

    public static CharSequence buildStrikethroughSize(Context context, int oldSize, int newSize,
            int color, boolean banner) {
        String oldSizeStr = SizeFormatter.formatSize(oldSize);
        String newSizeStr = SizeFormatter.formatSize(newSize);
        String src = oldSizeStr + " " + newSizeStr;

        if (banner) {
            src = context.getString(R.string.app_size, src);
        }

        // Offsets count back from the end, so they hold only when the size pair ends the string:
        // "12.5K 8.2K" gives oldStart 10-5-1-4 = 0 and oldEnd 5.
        int oldStart = src.length() - oldSizeStr.length() - 1 - newSizeStr.length();
        int oldEnd = oldStart + oldSizeStr.length();

        // The range from oldEnd + 1 to the end skips the separating space and covers the new size
        // text.
        SpannableString dst =
                new SpannableString(StringUtils.colorize(
                        src, color,
                        oldEnd + 1, src.length()));
        StrikethroughSpan span = new StrikethroughSpan();
        // The strikethrough covers only the old size, and exclusive bounds keep text inserted at
        // either edge unstruck.
        dst
                .setSpan(span,
                        oldStart,
                        oldEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return dst;
    }
}
