package com.quaroto.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quaroto.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

/**
 * The README's start command: the app launched from its manifest (MyApplication, then
 * MainActivity) against the API stand-in; prints what the start screen shows and writes
 * target/start-screen.png (drawn with -Drobolectric.graphicsMode=NATIVE). Not part of the test run
 * (pom.xml excludes it).
 */
public class AppRun extends AppTestBase {
    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(activity).contains(AppConfig.topNews.isEmpty() ? "-" : AppConfig.topNews.get(0).getTitle()));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + activity.getSupportActionBar().getTitle());
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
