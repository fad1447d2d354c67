// Stand-in for the InMobi SDK, an ad service that is not rebuilt here.
package com.inmobi.rendering;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.inmobi.ads.InMobiInterstitial;

/**
 * The ad screen: displayed when it opens, a tap on it leaves the app (the click), its closing is
 * the dismissal.
 */
public class InMobiAdActivity extends Activity {

    private InMobiInterstitial ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ad = InMobiInterstitial.showing;

        TextView view = new TextView(this);
        view.setText("InMobi test ad " + this.getIntent().getLongExtra("placementId", 0L));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.rgb(255, 193, 7));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only reports leaving the app and opens nothing, unlike a real ad click.
                InMobiAdActivity.this.ad.listener.onUserLeftApplication(InMobiAdActivity.this.ad);
            }
        });
        this.setContentView(view);

        this.ad.listener.onAdDisplayed(this.ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.ad.listener.onAdDismissed(this.ad);
    }
}
