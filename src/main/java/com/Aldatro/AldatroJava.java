/*
 * Collects game analytics events, stamps them with session and timing fields, and posts them in
 * batches as JSON to a remote endpoint over OkHttp, plus a Play in-app review prompt. Init must
 * run first to set the token, game id, session id and start time that SendEvent reads. SendEvent
 * appends each event to a shared static buffer and flushes the whole buffer in one asynchronous
 * POST when the flush rule is met. Every call also starts a background advertising-id lookup whose
 * result lands in IDFA.
 */
package com.Aldatro;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AldatroJava {
  /**
   * Reset to 0 by Init and incremented once per SendEvent call, before parsing, so an event that
   * fails to parse still uses up a number.
   */
  private static int _event_seq;

  private static String _session_id;

  private static String _token;

  private static String _game_id;

  /**
   * Millisecond timestamp of Init or of the last flush, compared against _sendDelay.
   */
  private static long _time;

  // Minimum number of seconds between two batch sends
  private static long _sendDelay = 1L;

  // Address that batches are posted to, followed by the game id
  static String _eventsUrl = "https://apps.gamestudio.example/mobile/events/";

  /**
   * Events waiting for the next POST; each flush replaces it with a new empty array.
   */
  private static JSONArray _eventBuffer;

  private static OkHttpClient _httpClient;

  public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  public static String IDFA;

  /**
   * Set true when a lookup starts and false when it finishes without an exception; a thrown
   * exception leaves it true.
   */
  public static boolean CheckIdfa = false;

  static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * SendEvent sets this formatter to GMT before each use, while dateFormat keeps the device's
   * default zone.
   */
  static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Starts a new session: a fresh 16-character session id, sequence back to 0, and an empty
   * buffer, so events buffered earlier are discarded.
   */
  public static void Init(String token, String gameId) {
    _time = System.currentTimeMillis();
    _token = token;
    _game_id = gameId;
    _session_id = randomIdString();
    _event_seq = 0;
    _httpClient = new OkHttpClient();
    _eventBuffer = new JSONArray();
  }

  /**
   * pp must be JSON object text; its own fields are kept, but the reserved keys added below
   * overwrite any with the same name.
   */
  public static void SendEvent(String event, String pp, String fps) {
    if (fps == null || fps.isEmpty())
      fps = "[]";
    // The lookup is not awaited, so IDFA may still hold an older value or null while this event is
    // built.
    determineAdvertisingInfo();
    _event_seq++;
    dateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
    String ts_client = dateFormatUTC.format(new Date());
    String ts_client_local = dateFormat.format(new Date());
    try {
      // Invalid pp or fps JSON throws here and the empty catch drops the event without sending it.
      JSONObject jsonObject = new JSONObject(pp);
      jsonObject.put("event", event);
      jsonObject.put("fps", new JSONArray(fps));
      jsonObject.put("ts_client", ts_client);
      jsonObject.put("ts_client_local", ts_client_local);
      jsonObject.put("event_seq", _event_seq);
      jsonObject.put("event_id", randomIdString());
      jsonObject.put("sid", _session_id);
      jsonObject.put("test", false);
      if (_eventBuffer == null)
        _eventBuffer = new JSONArray();
      _eventBuffer.put(jsonObject);
      // Flush the buffer when the delay has passed, on app start, or when batching is off
      if ((System.currentTimeMillis() - _time) / 1000L >= _sendDelay || event.equals("app_start") ||
        !jsonObject.getBoolean("batch_mode")) {
        // Example with _sendDelay 1: 1500 ms since _time gives 1500 / 1000 = 1, which is at least
        // 1, so it flushes; 900 ms gives 0, so it stays buffered unless the event is app_start or
        // batch_mode is false. If pp has no batch_mode and neither earlier test passes, getBoolean
        // throws, and the event stays in the buffer until a later flush.
        _time = System.currentTimeMillis();
        // Swapping in a new buffer before the request is built means events added later are not
        // part of this batch.
        JSONArray batch = _eventBuffer;
        _eventBuffer = new JSONArray();
        Request request = new Request.Builder().url(_eventsUrl + _game_id).addHeader("Authorization", "Bearer " + _token).post(RequestBody.create(JSON, batch.toString())).build();
        if (_httpClient == null)
          _httpClient = new OkHttpClient();
        _httpClient.newCall(request).enqueue(new Callback() {
              // The batch is already out of the buffer, so a failed send loses these events.
              public void onFailure(Call call, IOException e) {}
              
              public void onResponse(Call call, Response response) throws IOException {
                // Closing the response frees the connection for reuse.
                response.close();
              }
            });
      } 
    } catch (Exception e) {}
  }
  
  /**
   * Builds 16 characters, each picked uniformly from a 62-symbol alphanumeric alphabet.
   */
  private static String randomIdString() {
    Random random = new Random();
    StringBuilder sb = new StringBuilder(16);
    for (int i = 0; i < 16; i++)
      sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62))); 
    return sb.toString();
  }
  
  /**
   * Below API 21 this does nothing. It first requests review info, and only if that succeeds does
   * it launch the review flow.
   */
  public static void showRatePopup() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity.getApplicationContext());
      Task<ReviewInfo> request = manager.requestReviewFlow();
      request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            public void onComplete(Task<ReviewInfo> task) {
              if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(UnityPlayer.currentActivity, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                      public void onComplete(Task<Void> task2) {
                        Log.i("Log", "Did show review popup.");
                      }
                    });
              } 
            }
          });
    } 
  }
  
  /**
   * getAdvertisingIdInfo blocks, so it runs on the AsyncTask pool rather than the calling thread.
   * When limit-ad-tracking is on, IDFA keeps its previous value.
   */
  private static void determineAdvertisingInfo() {
    CheckIdfa = true;
    AsyncTask.execute(new Runnable() {
          public void run() {
            try {
              AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
              if (!adInfo.isLimitAdTrackingEnabled()) {
                AldatroJava.IDFA = adInfo.getId();
                AldatroJava.CheckIdfa = false;
              } else {
                AldatroJava.CheckIdfa = false;
              } 
            } catch (IOException ex) {
              ex.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException ex) {
              ex.printStackTrace();
            } catch (GooglePlayServicesRepairableException ex) {
              ex.printStackTrace();
            } 
          }
        });
  }
}
