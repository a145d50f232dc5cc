package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import anzhi.pad.R;

public class MarketNotification extends Notification {

    private CharSequence title;

    private Integer titleResId;

    private Object[] titleArgs;

    private CharSequence text;

    private Integer textResId;

    private Object[] textArgs;

    private CharSequence subText;

    private Integer subTextResId;

    private Object[] subTextArgs;

    MarketNotification() {
    }

    /**
     * A literal title, text or subText wins over its resource id. Args are applied only when
     * non-null; otherwise the plain string is used.
     */
    MarketNotification(Resources res, Context context, int icon, CharSequence title, Integer titleId, Object[] titleArgs, CharSequence text,
            Integer textId, Object[] textArgs, CharSequence subText, Integer subTextId, Object[] subTextArgs, PendingIntent contentIntent,
            PendingIntent deleteIntent) {
        this.title = title;
        this.titleResId = titleId;
        this.titleArgs = titleArgs;
        this.text = text;
        this.textResId = textId;
        this.textArgs = textArgs;
        this.subText = subText;
        this.subTextResId = subTextId;
        this.subTextArgs = subTextArgs;

        when = System.currentTimeMillis();
        when = System.currentTimeMillis();
        // The title ends up only in tickerText. text and subText become the content title and
        // content text.
        if (title != null) {
            tickerText = title;
        } else if (titleId != null) {
            tickerText = titleArgs == null ? res.getString(titleId.intValue()) : res.getString(titleId
                    .intValue(), titleArgs);
        }
        if (text != null) {
            this.text = text;
        } else if (textId != null) {
            this.text = textArgs == null ? res.getString(textId.intValue()) : res.getString(textId
                    .intValue(), textArgs);
        }
        if (subText != null) {
            this.subText = subText;
        } else if (subTextId != null) {
            this.subText = subTextArgs == null ? res.getString(subTextId.intValue()) : res
                    .getString(subTextId.intValue(), subTextArgs);
        }

        this.contentIntent = contentIntent;
        this.deleteIntent = deleteIntent;

        // The icon parameter is ignored; ticker_icon is always used.
        this.icon = R.drawable.ticker_icon;
        setLatestEventInfo(context, this.text, this.subText, this.contentIntent);
        // Needs DownloadNotifier.largeIcon, which stays null until a DownloadNotifier has been
        // created. It is skipped when the internal id lookup returns 0, or when the platform's
        // setLatestEventInfo left no contentView (newer platforms build the views later).
        if (Build.VERSION.SDK_INT >= 14) {
            int contentViewId = DownloadNotifier.findResourceId("icon");
            if (contentViewId != 0 && contentView != null) {
                contentView.setImageViewBitmap(contentViewId, DownloadNotifier.largeIcon);
            } else {
                Logger.debug("notification large icon id not found");
            }
        }
    }

}
