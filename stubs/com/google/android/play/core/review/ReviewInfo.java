// Stand-in for Play Core's review info: the Play Store's leave to show one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
