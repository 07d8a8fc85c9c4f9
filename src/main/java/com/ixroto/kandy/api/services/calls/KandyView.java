/*
 * The video surface for a call. Both constructors only pass through to VideoView; the one taking
 * AttributeSet lets the view be inflated from an XML layout.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.WebRTC.view.VideoView;

/**
 * The view a call's local or remote video is shown in.
 */
public class KandyView extends VideoView {

    public KandyView(Context context) {
        super(context);
    }

    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
