/*
 * Shows one cached image full-screen, letterboxed by FIT_CENTER, with a tap sent through
 * presenter.click and the close control on top. addViews must run first, because showImage and
 * onConfigurationChanged both use the ImageView it creates.
 */
package rm.com.android.sdk.ads.interstitial;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.ad.model.InterstitialModel;

/**
 * An image interstitial: the portrait or landscape image by the current orientation.
 */
class ImageAd extends ShownAd {

    private final InterstitialModel model;
    private ImageView image;

    ImageAd(InterstitialAdPresenter presenter, InterstitialModel model) {
        super(presenter);
        this.model = model;
    }

    @Override
    void addViews(RelativeLayout root) {
        image = new ImageView(presenter.activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.click(model.getClickHandler(), model.getFetchId());
            }
        });
        // Filling the root lets a tap anywhere outside the close control count as a click on the
        // ad.
        root.addView(image, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        showImage();
        // Added after the image so the close control is drawn above it, since a RelativeLayout
        // draws later children on top.
        presenter.closeControl(root, model.getCloseButton());
        presenter.displayed(model.getFetchId());
    }

    @Override
    void onConfigurationChanged() {
        // On rotation imageFor picks again, so the image for the new orientation is used when it
        // is cached, else the other one.
        showImage();
    }

    private void showImage() {
        image.setImageBitmap(presenter.imageFor(model.getImagePortrait(), model.getImageLandscape()));
    }
}
