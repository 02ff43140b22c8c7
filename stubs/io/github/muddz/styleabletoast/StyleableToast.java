package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the StyleableToast library, which no registry here serves: a toast whose text view
 * takes the given style, so the app's toast_* styles set its background and text colour.
 */
public class StyleableToast {

    private final Toast toast;

    private StyleableToast(Context context, String text, int length, int style) {
        TextView textView = new TextView(context, null, 0, style);
        textView.setText(text);
        toast = new Toast(context);
        toast.setDuration(length);
        toast.setView(textView);
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length, style);
    }

    public void show() {
        toast.show();
    }
}
