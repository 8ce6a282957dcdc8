/*
 * Shows the usage tips as styled HTML and adds a smart banner ad to its ad container, which
 * HelpAdListener makes visible once an ad loads.
 */
package com.peltania.heart_beat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltania.heart_beat.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends Activity {
    private String html;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_about);
        // A green asterisk marks each tip and the tip text is white; br tags separate the tips.
        this.html = "<font color=#00ff00><b>*</b></font> <font color=#ffffff>Place your any finger on camera and flash light so that it covers " +
                "both camera and flash.</font><br><br><font color=#00ff00><b>*</b></font> <font color=#ffffff>Don't move your finger.</font><br><br><font color=#00ff00><b>*</b></font> <font color=#ffffff>Wait 15-20 sec to get the final result.</font><br><br><font color=#00ff00><b>*</b></font> <font color=#ffffff>Change the setting to get more accurate result.</font><br>";
        TextView helpText = (TextView) findViewById(R.id.help_text);
        // Html.fromHtml turns the markup into styled text, so the font tags show as colors.
        helpText.setText(Html.fromHtml(this.html));
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.layout_addview);
        AdView adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.add_mov_id));
        // A smart banner fits its width to the screen.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new HelpAdListener(this, adLayout));
        adView.loadAd((new AdRequest.Builder()).build());
        // Any views already in the container are removed so this banner is its only child.
        adLayout.removeAllViews();
        adLayout.addView(adView);
    }
}
