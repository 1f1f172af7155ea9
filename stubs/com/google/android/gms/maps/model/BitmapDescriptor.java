// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK for
// Android, which draws only with Google Play services on a device: the image of a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
