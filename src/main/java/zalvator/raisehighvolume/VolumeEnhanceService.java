/*
 * Keeps a loudness boost alive as a foreground service: onCreate posts its notification, builds
 * and enables the enhancer and applies the saved boost, and onDestroy releases it. The static
 * enhancer field links that lifecycle to the static setVolume, which always sets the music stream
 * but changes the gain only while the field holds a live enhancer.
 */
package zalvator.raisehighvolume;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Foreground service that holds a LoudnessEnhancer on the global output mix while it runs.
 */
public class VolumeEnhanceService extends Service {

    private static final String CHANNEL_ID = "boost";
    // The running service's enhancer; null while none runs.
    static LoudnessEnhancer enhancer;

    /**
     * Sets the music stream to volume percent of its maximum and the enhancer to boost percent of
     * 20 dB.
     */
    public static void setVolume(int volume, int boost, Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With 15 steps, 46 percent gives 6.9, rounded to 7, and 7 reads back as 46; truncating
        // would give 6 and lose a step on each round trip.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounded: onResume reads the step back as a truncated percent and sends it here again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max / 100f), 0);
        if (enhancer != null) {
            setBoost(boost);
        }
    }

    /**
     * Callers make sure enhancer exists. Example: 100 percent is 2000 mB, which is 20 dB.
     */
    private static void setBoost(int boost) {
        // In millibels: 20 a percent.
        enhancer.setTargetGain(boost * 20);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // This needs a non-zero id, and from Android 8 a channel that already exists, so the
        // channel is made first.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_silent_mode_off)
                .setContentTitle(getString(R.string.app_name))
                .build());
        enhancer = new LoudnessEnhancer(0);
        enhancer.setEnabled(true);
        setBoost(PrefUtil.getInstance(this).getInt("boost", 0));
    }

    @Override
    public void onDestroy() {
        // Nulling after release makes setVolume skip the gain once the service has stopped.
        enhancer.release();
        enhancer = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
