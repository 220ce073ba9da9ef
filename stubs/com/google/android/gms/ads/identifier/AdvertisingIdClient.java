// Stand-in for Google Play services' advertising-id client: the device's advertising id, a random
// UUID made once, and its limit-ad-tracking switch, off unless a caller sets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
  private static final String ID = UUID.randomUUID().toString();

  public static boolean limitAdTracking;

  public static Info getAdvertisingIdInfo(Context context)
      throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
    return new Info();
  }

  public static final class Info {
    public String getId() {
      return ID;
    }

    public boolean isLimitAdTrackingEnabled() {
      return limitAdTracking;
    }
  }
}
