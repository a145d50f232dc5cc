package unnamed;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Gives an edit field the app's own text cursor drawable.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static void setCursorDrawable(EditText edit, int drawableRes) {
        if (Build.VERSION.SDK_INT >= 29) {
            edit.setTextCursorDrawable(drawableRes);
            return;
        }
        // Older platforms read the cursor from a private field only.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.setInt(edit, drawableRes);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
