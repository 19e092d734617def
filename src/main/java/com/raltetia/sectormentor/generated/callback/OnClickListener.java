/*
 * Turns a view click into a call on a shared Listener, passing a fixed source id so one Listener
 * can tell several click sources apart. The clicked view is handed through unchanged.
 */
package com.raltetia.sectormentor.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(final Listener listener, final int sourceId) {
            mListener = listener;
            mSourceId = sourceId;
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
    @Override
    public final void onClick(android.view.View arg0) {
                    mListener._internalCallbackOnClick(mSourceId , arg0);
    }
    
}
