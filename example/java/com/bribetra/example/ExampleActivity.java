/*
 * Builds a one-screen app in code, with a Load button, a Show button and a text view stacked
 * vertically. onCreate first hands the activity to ContextHolder and registers it as
 * InterstitialEventDispatcher's listener. It then wires Load to
 * InterstitialMediationManager.requestAd and Show to its show. Every SDK callback, and any
 * AdException thrown by Show, is appended to the text view as one line, which RunExample reads to
 * see what happened.
 */
package com.bribetra.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetra.sdk.BribeTraInterstitialEventListener;
import com.bribetra.sdk.core.InterstitialEventDispatcher;
import com.bribetra.sdk.core.manager.InterstitialMediationManager;
import com.bribetra.sdk.exception.ad.AdException;
import com.bribetra.sdk.util.ContextHolder;

/**
 * An app's use of the SDK: Load asks for an interstitial, Show shows it, and the text lists what
 * the SDK tells the app.
 */
public class ExampleActivity extends Activity implements BribeTraInterstitialEventListener {

    /**
     * RunExample taps these buttons and reads this text directly through the fields.
     */
    public Button loadButton;
    public Button showButton;
    public TextView eventsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both registrations happen before any button exists, so no tap can reach the SDK before
        // it has the activity and a listener. NetworkOrderRequestManager reads the activity back
        // through ContextHolder.getActivity to check the network state.
        ContextHolder.setActivity(this);
        InterstitialEventDispatcher.getInstance().listener = this;

        this.loadButton = new Button(this);
        this.loadButton.setText(R.string.load);
        this.loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InterstitialMediationManager.getInstance().requestAd();
            }
        });

        this.showButton = new Button(this);
        this.showButton.setText(R.string.show);
        this.showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show reports failure by throwing AdException, and its code becomes a line
                // reading "show failed: " followed by that code.
                try {
                    InterstitialMediationManager.getInstance().show();
                } catch (AdException e) {
                    ExampleActivity.this.addEvent("show failed: " + e.error);
                }
            }
        });

        this.eventsView = new TextView(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(this.loadButton);
        layout.addView(this.showButton);
        layout.addView(this.eventsView);
        this.setContentView(layout);
    }

    /**
     * Each event ends with a newline, so the view holds one event per line and RunExample can
     * search it with contains, as it does for "cached".
     */
    private void addEvent(String event) {
        this.eventsView.append(event + "\n");
    }

    @Override
    public void onAdCached() {
        this.addEvent("cached");
    }

    @Override
    public void onAdShown() {
        this.addEvent("shown");
    }

    @Override
    public void onAdClicked() {
        this.addEvent("clicked");
    }

    @Override
    public void onAdHidden() {
        this.addEvent("hidden");
    }

    @Override
    public void onError(String error) {
        this.addEvent("error: " + error);
    }
}
