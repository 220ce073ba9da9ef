package com.Aldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AldatroJavaTest {
  /**
   * JUnit builds a new test instance per test, so each test gets its own server and port.
   */
  private final MockWebServer server = new MockWebServer();

  @Before
  public void setUp() throws Exception {
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    server.start();
    // The tests expect posts at this URL with the game id appended, as takeBatch checks with
    // "/mobile/events/game1".
    AldatroJava._eventsUrl = server.url("/mobile/events/").toString();
  }

  @After
  public void tearDown() throws Exception {
    // Waiting first keeps posts still queued in the background from reaching a server that has
    // already shut down.
    awaitBackground();
    server.shutdown();
  }

  // AsyncTask.execute runs its tasks one after another, so this ends after the ones before it.
  static void awaitBackground() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    AsyncTask.execute(done::countDown);
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }

  /**
   * Takes the next request within 5 seconds, asserts it is a POST to the game's path carrying the
   * init token as a bearer token, and parses the body as an array of events.
   */
  private JSONArray takeBatch() throws Exception {
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("POST", request.getMethod());
    assertEquals("/mobile/events/game1", request.getPath());
    assertEquals("Bearer token1", request.getHeader("Authorization"));
    return new JSONArray(request.getBody().readUtf8());
  }

  @Test
  public void appStartIsPostedAtOnce() throws Exception {
    AldatroJava.Init("token1", "game1");
    AldatroJava.SendEvent("app_start", "{\"level\":3}", "");
    JSONObject event = takeBatch().getJSONObject(0);
    assertEquals(3, event.getInt("level"));
    assertEquals("app_start", event.getString("event"));
    assertEquals(0, event.getJSONArray("fps").length());
    // Only the lengths of the timestamps and ids are checked, not their values.
    assertEquals(19, event.getString("ts_client").length());
    assertEquals(19, event.getString("ts_client_local").length());
    assertEquals(1, event.getInt("event_seq"));
    assertEquals(16, event.getString("event_id").length());
    assertEquals(16, event.getString("sid").length());
    assertFalse(event.getBoolean("test"));
  }

  @Test
  public void batchedEventsWaitForFlush() throws Exception {
    AldatroJava.Init("token1", "game1");
    AldatroJava.SendEvent("app_start", "{}", "[]");
    takeBatch();
    // A new session, so that the next events come well inside the delay once the classes are loaded
    AldatroJava.Init("token1", "game1");
    AldatroJava.SendEvent("a", "{\"batch_mode\":true}", "[30]");
    AldatroJava.SendEvent("b", "{}", null);
    AldatroJava.SendEvent("dropped", "not json", "[]");
    AldatroJava.SendEvent("c", "{\"batch_mode\":false}", "[]");
    JSONArray batch = takeBatch();
    assertEquals(3, batch.length());
    assertEquals(30, batch.getJSONObject(0).getJSONArray("fps").getInt(0));
    // "dropped" has a pp that is not JSON and is left out of the batch, yet it still takes
    // sequence number 3.
    int[] seqs = {1, 2, 4};
    for (int i = 0; i < 3; i++) {
      assertEquals(seqs[i], batch.getJSONObject(i).getInt("event_seq"));
      assertEquals(batch.getJSONObject(0).getString("sid"), batch.getJSONObject(i).getString("sid"));
    }
    // Sleeping past the batch delay makes "d" go out on its own, and its sequence number of 5
    // shows that numbering continues within the session.
    Thread.sleep(1100);
    AldatroJava.SendEvent("d", "{\"batch_mode\":true}", "[]");
    assertEquals(5, takeBatch().getJSONObject(0).getInt("event_seq"));
  }

  @Test
  public void sendEventLooksUpAdvertisingId() throws Exception {
    // Clearing IDFA makes SendEvent look it up; with limit-ad-tracking on, the id must stay null.
    AldatroJava.IDFA = null;
    AdvertisingIdClient.limitAdTracking = true;
    AldatroJava.SendEvent("app_start", "{}", "");
    awaitBackground();
    assertFalse(AldatroJava.CheckIdfa);
    assertNull(AldatroJava.IDFA);
    AdvertisingIdClient.limitAdTracking = false;
    AldatroJava.SendEvent("app_start", "{}", "");
    awaitBackground();
    assertFalse(AldatroJava.CheckIdfa);
    assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity).getId(), AldatroJava.IDFA);
  }

  @Test
  public void showRatePopupShowsReview() {
    AldatroJava.showRatePopup();
    assertTrue(ShadowLog.getLogsForTag("Log").stream().anyMatch(log -> log.msg.equals("Did show review popup.")));
  }
}
