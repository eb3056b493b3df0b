/*
 * Turns single taps on RecyclerView rows into click callbacks that carry the tapped child view and
 * its adapter position. It watches touch events in onInterceptTouchEvent without consuming them,
 * and a GestureDetector tells a tap apart from a scroll.
 */
package com.quaroto.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
    private GestureDetector gestureDetector;
    private RecyclerTouchListener.OnItemClickListener listener;
    public RecyclerTouchListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the finger-up
                // of a tap, which is what the check below waits for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) when the child's adapter position
            // is not known, so listeners must handle it.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never claims the gesture, so scrolling and child clicks still work and
        // onTouchEvent below is never invoked.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
