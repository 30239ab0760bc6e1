/*
 * Applies one text change, fixed at construction, to either the root's status line or its title
 * area, chosen by mode; only owner.root is used. Text prefixes add decoration: "Radar" gives the
 * status line a grey background and a play or pause icon, and "LOGO" shows the tile logo in place
 * of the title text.
 */
package com.cyratia.stracks;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyratia.stracks_full.R;

/**
 * Mode 0 updates the status line, and any other mode updates the title area.
 */
class StatusTextUpdater implements Runnable {
    public final int mode;
    final StatusHost owner;
    final String text;
    final int color;

    public StatusTextUpdater(StatusHost owner, String text, int color, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
        this.color = color;
    }

    @Override
    public void run() {

        switch (this.mode) {
            case 0: {
                Drawable icon;

                if (this.text.startsWith("Radar")) {

                    this.owner.root.statusText.setBackgroundColor(0xFFCCCCCC);

                    int icon_id = R.drawable.play_white48;
                    // The pause icon is used while the radar animation runs, and the play icon
                    // otherwise.
                    if (this.owner.root.mapView.radarAnimationRunning()) {

                        icon_id = R.drawable.pause_white48;
                    }

                    int dp = this.owner.root.dpToPx(1.0f);

                    icon = this.owner.root.loadDrawable(icon_id);
                    this.owner.root.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    // The padding is ten times dpToPx(1), so if that returns 3 px the padding is
                    // 30 px.
                    this.owner.root.statusText.setCompoundDrawablePadding(dp * 10);
                } else {

                    // Without this reset, a previous Radar background and icon would stay on the
                    // reused status view.
                    this.owner.root.statusText.setBackgroundColor(Color.TRANSPARENT);
                    this.owner.root.statusText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                this.owner.root.statusText.setTextColor(this.color);
                this.owner.root.statusText.setText(this.text);

                break;
            }
            default: {

                if (this.text.startsWith("LOGO")) {

                    this.owner.root.tileLogo.setVisibility(View.VISIBLE);
                    this.owner.root.titleText.setVisibility(View.GONE);
                } else {

                    this.owner.root.tileLogo.setVisibility(View.GONE);
                    this.owner.root.titleText.setVisibility(View.VISIBLE);
                }

                this.owner.root.titleText.setTextColor(this.color);
                // The text is set even when the title view is hidden behind the logo.
                this.owner.root.titleText.setText(this.text);

                break;
            }
        }
    }
}
