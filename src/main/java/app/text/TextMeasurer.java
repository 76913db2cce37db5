/*
 * Measures text width and ascent with a TextPaint styled by a Material TextAppearance and caches
 * the result behind a dirty flag. setFont applies the appearance, marks the cache stale, and tells
 * a weakly held callback to invalidate and re-read its state. The font callback does the same when
 * an asynchronously loaded font fails or reports fontAvailable as false. getTextWidth re-measures
 * only while dirty is true.
 */
package app.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class TextMeasurer {

    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public float textAscent;

    public float textWidth;

    public boolean dirty = true;

    public TextAppearance font;

    public final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrievalFailed(int errorCode) {
            dirty = true;
            TextMeasurerCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onInvalidate();
            }
        }

        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontAvailable) {
            if (fontAvailable) return;

            dirty = true;
            TextMeasurerCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onInvalidate();
            }
        }
    };

    /**
     * A weak reference, so the measurer does not keep the callback's owner alive; once the owner
     * is collected, notifications are skipped.
     */
    public WeakReference<TextMeasurerCallback> callbackRef = new WeakReference<>(null);

    public TextMeasurer(TextMeasurerCallback callback) {
        setCallback(callback);
    }

    public final float measureAscent(String text) {
        if (text == null) {
            return 0.0f;
        }
        // Depends only on the paint's font metrics, not on the string. The ascent is negative, so
        // an ascent of -14 returns 14.
        return Math.abs(paint.getFontMetrics().ascent);
    }

    public final float measureWidth(CharSequence cs) {
        if (cs == null) {
            return 0.0f;
        }
        return paint.measureText(cs, 0, cs.length());
    }

    public TextAppearance getFont() {
        return font;
    }

    public TextPaint getPaint() {
        return paint;
    }

    /**
     * The cache is not keyed by text. After one measurement, every string returns the same width
     * until setDirty(true) or a font change marks the cache stale.
     */
    public float getTextWidth(String text) {
        if (!dirty) {
            return textWidth;
        }

        measure(text);
        return textWidth;
    }

    public final void measure(String text) {
        textWidth = measureWidth(text);
        textAscent = measureAscent(text);
        dirty = false;
    }

    public void setCallback(TextMeasurerCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void setFont(TextAppearance font, Context context) {
        // Compares by identity, so passing the same instance again does nothing. Passing null
        // clears the font and notifies the callback but leaves dirty as it was.
        if (this.font != font) {
            this.font = font;
            if (this.font != null) {
                this.font.updateMeasureState(context, paint, fontCallback);
                TextMeasurerCallback callback = callbackRef.get();
                if (callback != null) {
                    // The callback's drawable state must be on the paint before updateDrawState,
                    // which picks the text color for that state.
                    paint.drawableState = callback.getState();
                }
                this.font.updateDrawState(context, paint, fontCallback);
                dirty = true;
            }

            TextMeasurerCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onInvalidate();
                callback.onStateChange(callback.getState());
            }
        }
    }

    public interface TextMeasurerCallback {

        int[] getState();

        void onInvalidate();

        boolean onStateChange(int[] state);
    }

    public void setDirty(boolean dirty ) {
        this.dirty = dirty;
    }

    /**
     * Reapplies only the draw state and leaves dirty unchanged. font must already have been set to
     * a non-null value.
     */
    public void refreshFont(Context mContext) {
        font.updateDrawState( mContext,paint,fontCallback);
    }
}
