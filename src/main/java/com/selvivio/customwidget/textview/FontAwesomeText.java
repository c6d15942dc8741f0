package com.selvivio.customwidget.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws its text with the FontAwesome icon font, so a text such as "\uf007" shows as
 * an icon glyph. The font is read once from the assets and shared by every instance. If it cannot
 * be read, the default typeface is kept and the text still shows.
 */
public class FontAwesomeText extends TextView {
    /** Path of the font under src/main/assets. */
    private static final String FONT_ASSET = "fontawesome-webfont.ttf";
    private static Typeface sTypeface;
    private static boolean sTypefaceLoaded;

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    private void initialise() {
        Typeface typeface = loadTypeface(getContext());
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static synchronized Typeface loadTypeface(Context context) {
        if (!sTypefaceLoaded) {
            sTypefaceLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                // Missing or unreadable asset: the default typeface stays.
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}
