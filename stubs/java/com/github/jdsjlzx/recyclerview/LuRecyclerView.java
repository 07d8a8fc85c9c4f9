// Stand-in for the LRecyclerView library (not served by Maven Central): a RecyclerView with a load-more switch.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LuRecyclerView extends RecyclerView {

    private boolean mLoadMoreEnabled = true;

    public LuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }
}
