/*
 * Horizontal bar built in code with a fixed red background. It shows a "<" view on the left that
 * calls the activity's onBackPressed, followed by the activity's title in white. BaseActivity
 * places it above each screen's layout.
 */
package com.calroria.picctwo.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar over BaseActivity's layout: a back view on the left and the screen's title.
 */
public class TitleBar extends LinearLayout {

    private TextView mLeftView;

    public TitleBar(final Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0xC8, 0x10, 0x2E));
        // 12 dp converted to pixels; at a density of 2.0 this is 24 px of padding on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mLeftView = new TextView(activity);
        mLeftView.setText("<");
        mLeftView.setTextColor(Color.WHITE);
        mLeftView.setPadding(pad, pad, pad, pad);
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        addView(mLeftView);
        TextView title = new TextView(activity);
        // Read once at construction, so it shows the title the activity has when BaseActivity's
        // onCreate builds the bar.
        title.setText(activity.getTitle());
        title.setTextColor(Color.WHITE);
        addView(title);
    }

    /**
     * Exposes the back view, so callers can change its visibility or click handling.
     */
    public View getLeftView() {
        return mLeftView;
    }
}
