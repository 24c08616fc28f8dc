package com.quavadex.pictureproj;

import com.quavadex.pictureproj.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;

import apistub.ApiServer;

/**
 * Starts the app as its host (Robolectric) does and prints what the first screen shows once the
 * server's data has arrived. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 8090)) {
            System.out.println("Using the API server already running on 127.0.0.1:8090");
        } catch (Exception e) {
            ApiServer.start(8090);
        }
        ActivityController<HomeActivity> home = AppTestSupport.startHome();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(home.get()).contains("每日推荐"));
        Thread.sleep(500);
        AppTestSupport.waitFor(() -> true);
        for (String text : AppTestSupport.visibleTexts(home.get())) System.out.println(text);
    }
}
