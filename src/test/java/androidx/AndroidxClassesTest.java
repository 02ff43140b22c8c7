/*
 * Runs two helpers from androidx packages under Robolectric the way the platform calls them. One
 * is the layout-inspection companion of AppCompatMultiAutoCompleteTextView; the other is a static
 * helper that installs an insets listener on a DrawerLayout and reads its root insets. The
 * inspector interfaces are faked with dynamic proxies that log each call into the shared calls
 * list, and the first test compares that log.
 */
package androidx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowInsets;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;
import android.view.inspector.PropertyReader;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView$InspectionCompanion;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.tracing.DrawerLayoutWindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The two classes of the first commit in androidx packages, called as their callers call them. */
@RunWith(RobolectricTestRunner.class)
public class AndroidxClassesTest {

    /** The layout inspector's side: a mapper that numbers what it maps, a reader that keeps what it reads. */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Makes a proxy of any interface whose every call appends "name arg0 arg1" to calls, so it
     * handles only methods with at least two arguments. An int-returning method gets 100 plus the
     * log size after the append, so the first mapObject returns 101 and the second 102. Other
     * methods get null.
     */
    private <T> T inspector(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + " " + args[0] + " " + args[1]);
            return method.getReturnType() == int.class ? 100 + calls.size() : null;
        }));
    }

    @Test
    public void inspectionCompanionMapsTheTintAndReadsItFromTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is built on this context, so the AppCompat theme is applied before
        // construction.
        activity.setTheme(R.style.Theme_AppCompat);
        AppCompatMultiAutoCompleteTextView view = new AppCompatMultiAutoCompleteTextView(activity);
        ColorStateList tint = ColorStateList.valueOf(Color.RED);
        view.setBackgroundTintList(tint);
        view.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        AppCompatMultiAutoCompleteTextView$InspectionCompanion companion = new AppCompatMultiAutoCompleteTextView$InspectionCompanion();

        // Reading before mapProperties must throw UninitializedPropertyMapException. The final log
        // holds no read from this call, which shows the throw comes before the reader is touched.
        assertThrows(InspectionCompanion.UninitializedPropertyMapException.class,
                () -> companion.readProperties(view, inspector(PropertyReader.class)));

        // Mapping logs the two attribute ids and hands out ids 101 and 102 in that order.
        companion.mapProperties(inspector(PropertyMapper.class));
        companion.readProperties(view, inspector(PropertyReader.class));
        // The reads must reuse the ids the mapper returned and carry the view's current values:
        // 101 for the red tint list, 102 for SRC_IN.
        assertEquals(List.of(
                "mapObject backgroundTint " + R.attr.backgroundTint,
                "mapObject backgroundTintMode " + R.attr.backgroundTintMode,
                "readObject 101 " + tint,
                "readObject 102 " + PorterDuff.Mode.SRC_IN), calls);
    }

    @Test
    public void drawerLayoutWindowInsetsReachTheDrawer() {
        // setup drives the activity through create, start and resume so that it has a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayout drawer = new DrawerLayout(activity);
        // Attaching the drawer to the window is what later gives it non-null root insets.
        activity.setContentView(drawer);
        List<WindowInsets> received = new ArrayList<>();
        DrawerLayoutWindowInsets.setOnApplyWindowInsetsListener(drawer, (View v, WindowInsets insets) -> {
            received.add(insets);
            return insets;
        });

        WindowInsets insets = new WindowInsets.Builder().build();
        // A dispatched inset object must reach the listener installed through the helper, and
        // reach it once.
        drawer.dispatchApplyWindowInsets(insets);
        assertEquals(List.of(insets), received);
        assertNotNull(drawer.getRootWindowInsets());
        // The helper must return the very object the view returns, not a copy.
        assertSame(drawer.getRootWindowInsets(), DrawerLayoutWindowInsets.getRootWindowInsets(drawer));
    }
}
