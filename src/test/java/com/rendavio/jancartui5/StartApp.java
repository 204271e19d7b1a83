/*
 * A single test that launches the app through ShopServerRule and waits until discoverCache is
 * filled. It then allows one more second of main-looper time, draws the window's decor view into
 * an ARGB bitmap written as PNG, and prints the texts of the visible view tree depth-first.
 */
package com.rendavio.jancartui5;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavio.jancartui5.Activity.MainFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher does, under Robolectric against the stub shop server: the splash,
 * then the main screen, saved as target/main-screen.png, with its texts printed. Run with
 * {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Gives this test a new server and a reset app, and tears both down after it.
     */
    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void start() throws Exception {
        MainFlowActivity main = ShopServerRule.launch();
        ShopServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RendavioApplication.discoverCache != null;
            }
        });
        // Lets posts delayed up to one second after the data arrives run before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = main.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws for a width or height of 0, so
        // the window must have been laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's native graphics mode is what makes this draw real pixels.
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream throws if no target folder
        // exists there.
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as " + png.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A hidden or gone view ends the walk for its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons, edit fields and other TextView subclasses are printed too; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
