/*
 * Exposes an AppCompatMultiAutoCompleteTextView's background tint list and tint mode to the
 * Android view inspector. mapProperties must run first: it registers both attributes and keeps the
 * ids the mapper returns. readProperties then reports the view's current values under those ids.
 */
package androidx.appcompat.widget;

import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;
import android.view.inspector.PropertyReader;

import androidx.appcompat.R;

public final class AppCompatMultiAutoCompleteTextView$InspectionCompanion implements InspectionCompanion<AppCompatMultiAutoCompleteTextView> {

    /**
     * Set only by mapProperties; until then the two ids are unset.
     */
    private boolean mPropertiesMapped = false;
    private int mBackgroundTintId;
    private int mBackgroundTintModeId;

    @Override
    public void mapProperties(PropertyMapper propertyMapper) {
        mBackgroundTintId = propertyMapper.mapObject("backgroundTint", R.attr.backgroundTint);
        mBackgroundTintModeId = propertyMapper.mapObject("backgroundTintMode", R.attr.backgroundTintMode);

        mPropertiesMapped = true;
    }

    @Override
    public void readProperties(AppCompatMultiAutoCompleteTextView node, PropertyReader propertyReader) {
        // Reading with unmapped ids would report values under meaningless ids, so the call fails
        // instead.
        if (!mPropertiesMapped) {
            throw new InspectionCompanion.UninitializedPropertyMapException();
        }
        propertyReader.readObject(mBackgroundTintId, node.getBackgroundTintList());
        propertyReader.readObject(mBackgroundTintModeId, node.getBackgroundTintMode());
    }
}
