/*
 * Draws the launched home screen into a bitmap and writes it as a PNG. Native graphics mode makes
 * Canvas paint real pixels, which the default mode does not. The music volume is set first, 8 of
 * 15 steps or about 53 percent, so the slider starts at a nonzero value.
 */
package zalvator.raisehighvolume;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, not a test: mvn test -Dtest=Launch saves the launched app's window to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // A device's music volume: 8 of 15 steps.
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        View window = HomeActivityTest.launch().get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG ignores the quality of 100; the target folder must exist or the stream throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
