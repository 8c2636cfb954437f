/*
 * Replaces ImageView.setImageURI so that only the Uri is recorded in shownUri and nothing is
 * decoded or drawn.
 */
package com.ralrevel.android;

import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/**
 * Robolectric's image decoder (legacy graphics, SDK 35) cannot open a file Uri, so an ImageView
 * given a cropped photo's Uri would fail; this shadow only keeps the Uri it is shown.
 */
@Implements(ImageView.class)
public class ShadowPhotoView extends ShadowView {

    public Uri shownUri;

    @Implementation
    protected void setImageURI(Uri uri) {
        // Holds for every ImageView in a test that installs this shadow; the view gets no drawable
        // from the call.
        shownUri = uri;
    }
}
