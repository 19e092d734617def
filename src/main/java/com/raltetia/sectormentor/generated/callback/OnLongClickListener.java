/*
 * Turns a view long click into a call on a shared Listener with a fixed source id. The Listener's
 * boolean result goes back to the view as whether the long click was consumed.
 */
package com.raltetia.sectormentor.generated.callback;

public final class OnLongClickListener implements android.view.View.OnLongClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnLongClickListener(final Listener listener, final int sourceId) {
            mListener = listener;
            mSourceId = sourceId;
    }
    public interface Listener {
        boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0);
    }
    @Override
    public final boolean onLongClick(android.view.View arg0) {
                    return mListener._internalCallbackOnLongClick(mSourceId , arg0);
    }
    
}
