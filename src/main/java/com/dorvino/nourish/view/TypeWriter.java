package com.dorvino.nourish.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that types its text out one character at a time.
 */
public class TypeWriter extends AppCompatTextView {

    /**
     * Time between two characters, in milliseconds.
     */
    private static final long CHARACTER_DELAY = 100;

    private CharSequence text = "";
    private int index;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(text.subSequence(0, index++));
            if (index <= text.length())
                handler.postDelayed(characterAdder, CHARACTER_DELAY);
        }
    };

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the view and types the given text. A typing still running is replaced.
     */
    public void animateText(CharSequence text) {
        this.text = text;
        index = 0;

        setText("");
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, CHARACTER_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops typing into a view that is no longer shown.
        handler.removeCallbacks(characterAdder);
        super.onDetachedFromWindow();
    }
}
