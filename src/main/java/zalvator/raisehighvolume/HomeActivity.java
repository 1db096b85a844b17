/*
 * Runs the main screen where two sliders set music volume and an extra boost level, and sends both
 * to VolumeEnhanceService through setVolume. Slider positions, the service on/off flag and the
 * last boost level are shared with the rest of the app through PrefUtil keys ("volume", "boost",
 * "service", "AboveDamageLevel"). The service is started on launch, can be toggled with a button,
 * and is forced on whenever the boost slider is touched. A tap bar and an options menu open a
 * music player, the store page, a share sheet, a developer listing and a privacy dialog. Ads are
 * loaded at creation, and an interstitial is shown on back press if it is ready.
 */
package zalvator.raisehighvolume;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class HomeActivity extends AppCompatActivity {

    /**
     * Percent of the music stream's maximum, 0 to 100; onResume recomputes it from the system
     * volume.
     */
    private int volume = 50;
    /**
     * Last boost slider position, passed to the service together with volume.
     */
    private int boost = 0;
    private Button  btnServiceStart;
    private CustomSeekBar boostSlider = null;
    private CustomSeekBar volumeSlider = null;
    private Vibrator vib = null;
    private AudioManager audio;
    PrefUtil prefUtil;
    CustomMenu customMenu;
    ImageView imgClose;
    ImageView imgShare;
    ImageView imgRate;
    ImageView imgMusic;
    private AdView adView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must follow setContentView, since initializeAd looks up the banner view in this layout.
        initializeAd();
        prefUtil = PrefUtil.getInstance(getApplicationContext());
        customMenu = findViewById(R.id.tapBarMenu);
        imgMusic =  findViewById(R.id.imgMusic);
        imgRate =  findViewById(R.id.imgRate);
        imgShare =  findViewById(R.id.imgShare);
        imgClose = findViewById(R.id.imgClose);

        customMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customMenu.toggle();
            }
        });

        imgMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMusicPlayer();
            }
        });

        imgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            shareApp();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCloseAppDialog();
            }
        });

        vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        volumeSlider = findViewById(R.id.skVolume);
        boostSlider = findViewById(R.id.skBoost);
        // Saved positions are restored before this class attaches its slider listeners below, so
        // these calls do not reach setVolume or the preference writes in those listeners.
        boost = prefUtil.getInt("boost", 0);
        boostSlider.setProgress(boost);
        volumeSlider.setProgress(prefUtil.getInt("volume",0));
        // The service is started on every launch and marked on in preferences.
        startService();
        prefUtil.putBoolean("service",true);
        btnServiceStart = findViewById(R.id.btnStartService);
        btnServiceStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the on/off state: a "Stop" label means the service
                // is running, so this branch switches it off and offers to close the app.
                if (btnServiceStart.getText().toString().equals("Stop")){
                    btnServiceStart.setText(getResources().getString(R.string.on));
                    btnServiceStart.setBackgroundResource(R.drawable.bg_circle);
                    btnServiceStart.setTextColor(getResources().getColor(R.color.colorAccent));
                    prefUtil.putBoolean("service",false);
                    stopService();
                    showCloseAppDialog();
                }else {
                    btnServiceStart.setText(getResources().getString(R.string.off));
                    btnServiceStart.setBackgroundResource(R.drawable.bg_circle_off);
                    btnServiceStart.setTextColor(Color.GRAY);
                    startService();
                    prefUtil.putBoolean("service",true);
                }
            }
        });
        // Each change stores the value, pushes it to the service and returns the hint text, e.g.
        // 35 gives "35%".
        volumeSlider.setListener(new CustomSeekBar.OnSeekBarHintProgressChangeListener() {
            @Override
            public String onProgressChanged(CustomSeekBar seekBar, int progress) {
                seekBar.setProgress(progress);
                volume = progress;
                setVolume();
                prefUtil.putInt("volume",progress);
                return progress + "%";
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
        boostSlider.setListener(new CustomSeekBar.OnSeekBarHintProgressChangeListener() {
            @Override
            public String onProgressChanged(CustomSeekBar seekBar, int progress) {

                // Written on every change, so onStop sees the position at which the slider was
                // released.
                prefUtil.putInt("AboveDamageLevel",progress);
                seekBar.setProgress(progress);
                boost = progress;
                setVolume();
                // Vibration lasts as many milliseconds as the progress value, e.g. 80 gives an 80
                // ms buzz.
                vib.vibrate(progress);
                prefUtil.putInt("boost", progress);
                return progress + "%";
            }

            @Override
            public void onStart() {
                // Touching the boost slider always turns the service on and shows the button in
                // its "on" state.
                btnServiceStart.setText(getResources().getString(R.string.off));
                btnServiceStart.setBackgroundResource(R.drawable.bg_circle_off);
                btnServiceStart.setTextColor(Color.GRAY);
                startService();
                prefUtil.putBoolean("service",true);
            }

            @Override
            public void onStop() {

                // Warns only on release at 40 or more: 39 shows nothing, 40 shows the dialog.
                if(prefUtil.getInt("AboveDamageLevel",0)>=40){
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_warning,null);
                    dialogBuilder.setView(dialogView);
                    final AlertDialog alert = dialogBuilder.create();
                    // The dialog is not cancelable, so only its OK button closes it.
                    alert.setCancelable(false);
                    Button okAction = dialogView.findViewById(R.id.ok_action);
                    okAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });


    }

    /**
     * Cancel only dismisses the dialog; OK goes through onBackPressed, which may show the
     * interstitial before leaving the activity.
     */
    private void showCloseAppDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_service,null);

        dialogBuilder.setView(dialogView);
        final AlertDialog alert = dialogBuilder.create();
        alert.setCancelable(false);
        Button cancelAction = dialogView.findViewById(R.id.cancel_action);
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
        Button okAction = dialogView.findViewById(R.id.ok_action);
        okAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        alert.show();
    }

    private void setVolume() {
        // Boost is saved here as well, so both slider paths store the latest boost before the
        // service is updated.
        prefUtil.putInt("boost", boost);
        VolumeEnhanceService.setVolume(volume, boost,this);
    }

    private void startService() {
        // Start service if not already running
        if(!Util.checkServiceRunning(VolumeEnhanceService.class,getApplicationContext())) {
            Intent i = new Intent(getApplicationContext(), VolumeEnhanceService.class);

            // From Android 8.0, a service that must keep running in the foreground is started with
            // startForegroundService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(i);
            } else {
                startService(i);
            }

        }
    }

    private void stopService() {
        // stop service if already running
        if(Util.checkServiceRunning(VolumeEnhanceService.class,getApplicationContext())){
        stopService(new Intent(getApplicationContext(), VolumeEnhanceService.class));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get and update current system volume
        volume = (int)((float)audio.getStreamVolume(AudioManager.STREAM_MUSIC)/audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100);
        volumeSlider.setProgress(volume);
        // Get and update current boost level
        if(prefUtil.getInt("boost",0)>0) {
            boostSlider.setProgress(prefUtil.getInt("boost",0));

        }



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_volume, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other id goes to the superclass.
        switch (item.getItemId()){
            case R.id.menu_rate:
               rateApp();
                return true;
            case R.id.menu_share:
                shareApp();
                return true;
            case R.id.menu_moreApp:
                moreApps();
                return true;
            case R.id.menu_privacy:
                privacyPolicy();
                return true;
            case R.id.menu_closeApp:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }


    private void privacyPolicy() {

        // The privacy text comes from a string resource, and both buttons only dismiss the dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_privacy,null);

        TextView textView = dialogView.findViewById(R.id.textmsg);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnAgree = dialogView.findViewById(R.id.btnAgree);
        textView.setText(getText(R.string.privacy));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");
        builder.setView(dialogView);
        final AlertDialog alert = builder.create();
        alert.show();


                // Listeners can be attached after show because the buttons belong to the dialog's
                // inflated view.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                });


            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });



    }

    private void openMusicPlayer() {
        try {
            // Any failure, such as no app handling the music player action, is swallowed and
            // nothing opens.
            startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
        } catch (Exception e ) {


        }
    }

    private void moreApps() {

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Opens the developer search in the store app and falls back to the web listing when no
        // app handles the market scheme.
        i.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            i.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher"));
            startActivity(i);
        }

    }

    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=zalvator.raisehighvolume");
        Intent goMarket = new Intent(Intent.ACTION_VIEW,uri);
        // These flags open the store page as a separate task and keep it out of this app's back
        // stack.
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try{
            startActivity(goMarket);
        }
        catch (ActivityNotFoundException e){
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=zalvator.raisehighvolume")));
        }
    }

    private void shareApp() {
        // The shared text is the resource string, a blank line, then the store link.
        String share = getResources().getString(R.string.shareSection)+"\n";
        share+="\n";
        share+= "https://play.google.com/store/apps/details?id=zalvator.raisehighvolume";
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,share);
        startActivity(Intent.createChooser(shareIntent,"Choose one"));
    }

    private void initializeAd() {

        // The banner loads at once, and the interstitial is preloaded so it can be ready when back
        // is pressed.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown only if it has finished loading, and normal back handling runs
        // either way.
        if(mInterstitialAd.isLoaded()){
        mInterstitialAd.show();
        }
        super.onBackPressed();
    }
}
