/*
 * Stand-in for org.sufficientlysecure:html-textview (HtmlTextView), which no package registry here
 * serves. Only what the app calls: setHtmlFromString(String, boolean), rendered with
 * android.text.Html.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows HTML, with links that can be tapped.
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows html. With useLocalDrawables, an {@code <img src="name">} shows the app's drawable of
     * that name; otherwise images are not loaded.
     */
    public void setHtmlFromString(String html, boolean useLocalDrawables) {
        Html.ImageGetter imageGetter = useLocalDrawables ? new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Context context = getContext();
                int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                if (id == 0)
                    return null;
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        } : null;
        setText(Html.fromHtml(html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
