/*
 * Static helpers that forward window-inset calls unchanged to the given DrawerLayout: one reads
 * its root window insets, the other installs its inset-apply listener.
 */
package androidx.tracing;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerLayoutWindowInsets {
    public static WindowInsets getRootWindowInsets(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    /**
     * Passing a new listener replaces the previous one.
     */
    public static void setOnApplyWindowInsetsListener(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }
}
