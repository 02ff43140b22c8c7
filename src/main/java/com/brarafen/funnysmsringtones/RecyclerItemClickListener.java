/*
 * Turns raw touches on a RecyclerView into item taps and long presses by feeding them to a
 * GestureDetector. It reports the adapter position of the child under the finger. mLongPressed is
 * cleared at each finger down and set by the detector's long-press callback. onInterceptTouchEvent
 * returns that flag, which decides whether the rest of the gesture goes to the child or is taken
 * here.
 */
package com.brarafen.funnysmsringtones;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;
    private boolean mLongPressed;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        // The detector posts its long-press callback on the main looper after the long-press
        // timeout, so onLongPress can run between two touch events rather than inside one.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on the up of a short tap is what makes onTouchEvent report a tap
                // below, and so triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mListener != null) {
                    mLongPressed = true;
                    // The position is passed on as returned; for a child being removed it can be
                    // RecyclerView.NO_POSITION.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * Never takes a tap from the cell, so its button still plays the sound. After a long press the
     * rest of the gesture is taken, and the button gets a cancel instead of a click.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared at each new gesture so that a long press in the last gesture does not keep
            // stealing touches.
            mLongPressed = false;
        }
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The conditions short-circuit: when no child is under the finger, the event never reaches
        // the detector.
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Once true, later events of the gesture go to onTouchEvent below, which ignores them, so
        // neither the cell nor the detector sees the up.
        return mLongPressed;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
