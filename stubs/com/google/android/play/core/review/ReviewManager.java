// Stand-in for the Play Store's in-app review: a flow is always granted, and launching it
// completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
  public Task<ReviewInfo> requestReviewFlow() {
    return new Task<>(new ReviewInfo());
  }

  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    return new Task<>(null);
  }
}
