// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps SDK for
// Android, which draws only with Google Play services on a device: makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Needs no prior map initialization, unlike the SDK.
        return new BitmapDescriptor(image);
    }
}
