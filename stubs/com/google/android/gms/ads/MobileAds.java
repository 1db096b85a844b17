// Stand-in for the Google Mobile Ads SDK, which is not served: it serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty here; the SDK initializes.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
