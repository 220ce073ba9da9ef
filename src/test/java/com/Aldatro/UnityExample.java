package com.Aldatro;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

// Does Unity's part, under Robolectric: calls the plug-in as a game's scripts would, with the
// events of the file named by -Devents (event name, pp JSON and fps JSON, split by tabs).
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
  @Test
  public void run() throws Exception {
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowLog.stream = System.out;
    AldatroJava._eventsUrl = System.getProperty("url");
    AldatroJava.Init(System.getProperty("token"), System.getProperty("game"));
    for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
      String[] fields = line.split("\t", -1);
      AldatroJava.SendEvent(fields[0], fields[1], fields[2]);
    }
    AldatroJava.showRatePopup();
    AldatroJavaTest.awaitBackground();
    Field client = AldatroJava.class.getDeclaredField("_httpClient");
    client.setAccessible(true);
    Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
    while (dispatcher.runningCallsCount() > 0)
      Thread.sleep(50);
    System.out.println("IDFA=" + AldatroJava.IDFA + " CheckIdfa=" + AldatroJava.CheckIdfa);
  }
}
