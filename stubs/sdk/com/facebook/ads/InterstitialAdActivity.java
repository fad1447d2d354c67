// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here.
package com.facebook.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The ad screen: displayed when it opens, a tap on it is the click, its closing the dismissal.
 */
public class InterstitialAdActivity extends Activity {

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ad = InterstitialAd.showing;

        TextView view = new TextView(this);
        // Shows only a text label, where the real SDK renders the network's creative.
        view.setText("Facebook test ad " + this.getIntent().getStringExtra("placementId"));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(24, 119, 242));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InterstitialAdActivity.this.ad.listener != null) {
                    InterstitialAdActivity.this.ad.listener.onAdClicked(InterstitialAdActivity.this.ad);
                }
            }
        });
        this.setContentView(view);

        if (this.ad.listener != null) {
            this.ad.listener.onInterstitialDisplayed(this.ad);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.ad.listener != null) {
            this.ad.listener.onInterstitialDismissed(this.ad);
        }
    }
}
