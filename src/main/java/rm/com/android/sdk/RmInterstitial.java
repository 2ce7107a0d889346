/*
 * Full-screen translucent activity that shows one interstitial ad. onCreate reads the placement id
 * and ad unit from the launching Intent and looks up the Show listener registered for that
 * placement in ShowRegistry. It hands all three to an InterstitialAdPresenter, which builds the
 * view. Back presses, configuration changes, pause and resume are then forwarded to that
 * presenter, so it must be created before any of them run.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import rm.com.android.sdk.core.util.ShowRegistry;
import rm.com.android.sdk.ads.interstitial.InterstitialAdPresenter;

public class RmInterstitial extends Activity {

    private InterstitialAdPresenter presenter;

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Translucent);

        Intent intent = getIntent();
        String placementId = intent.getStringExtra("placementId");
        Rm.AdUnit adUnit = (Rm.AdUnit) intent.getSerializableExtra("adUnit");
        RmListener.Show listener = ShowRegistry.getInstance().get(placementId);
        presenter = new InterstitialAdPresenter(this, placementId, listener,  adUnit);
        // The title and fullscreen window features are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View adUnitView = presenter.createView();
        // When the presenter returns no view, the activity stays open with no content set.
        if (adUnitView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        setContentView(adUnitView, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
