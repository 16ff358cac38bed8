package com.selledex.play;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.browser.customtabs.CustomTabsIntent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import im.delight.android.webview.AdvancedWebView;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    AdvancedWebView mWebView;
    JSONObject sessionParams;
    String deepLink;
    AppEventsLogger logger;
    RelativeLayout popup, coef_layout;
    ToggleButton attention;
    Animation animShake;
    String htmlString, balanceString;
    String preloaderUrl = "http://backend.example/preloader/";
    String requestUrl = "http://backend.example/app/";
    AppCompatImageButton link, backButton, forwardButton;

    FirebaseAnalytics mFirebaseAnalytics;



    public static final String PREFERENCES = "preloaderSettings";
    SharedPreferences mSettings;

    String tgUrl = "https://t.me/joinchat/EXAMPLE_CHANNEL";
    String bitcoin = "BITCOIN_ADDRESS_PLACEHOLDER";

    String userBalanceScript = "(function(){return document.querySelector(\".user-balance__value\").innerHTML})();";
    String analyticsBalanceScript = "(function(){return document.querySelector(\".track-analytics-data\").getAttribute(\"balance\")})();";

    boolean isFirstDeposit, isFirstTime, isRegistered;


    MediaPlayer.OnErrorListener myVideoViewErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getApplicationContext(), "Error!!!", Toast.LENGTH_LONG).show();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        mSettings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        isFirstTime = mSettings.getBoolean("isFirstTime", true);
        isFirstDeposit = mSettings.getBoolean("isFirstDeposit", false);
        isRegistered = mSettings.getBoolean("isRegistered", false);

        setContentView(R.layout.secondary);
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);



        popup = findViewById(R.id.popup);
        RelativeLayout off = findViewById(R.id.off);
        RelativeLayout on = findViewById(R.id.on);
        RelativeLayout hacker = findViewById(R.id.hacker);

        Switch aSwitch = findViewById(R.id.aSwitch);

        AppCompatImageButton closeBtn = findViewById(R.id.close_btn);

        AppCompatImageButton method = findViewById(R.id.method);
        AppCompatImageButton analytics = findViewById(R.id.analytics);
        AppCompatImageButton about = findViewById(R.id.about);

        AppCompatImageButton linkTg = findViewById(R.id.link_tg);
        AppCompatImageButton linkTg2 = findViewById(R.id.link_tg2);
        AppCompatImageButton linkBitcoin = findViewById(R.id.link_bitcoin);

        ScrollView methodScroll = findViewById(R.id.method_scroll);
        ScrollView analyticsScroll = findViewById(R.id.analytics_scroll);
        ScrollView aboutScroll = findViewById(R.id.about_scroll);

        attention = findViewById(R.id.attention);

        coef_layout = findViewById(R.id.coef_layout);

        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);

        link = findViewById(R.id.link);


        off.setVisibility(View.GONE);
        attention.setVisibility(View.GONE);
        popup.setVisibility(View.GONE);

        coef_layout.setVisibility(View.GONE);

        methodScroll.setVisibility(View.GONE);
        analyticsScroll.setVisibility(View.GONE);
        aboutScroll.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);
        forwardButton.setVisibility(View.GONE);


        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    Log.i("BRANCH SDK", referringParams.toString());
                    SharedPreferences sharedPref = getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    try {
                        editor.putString("branchData",referringParams.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    editor.apply();
                    sessionParams = Branch.getInstance().getFirstReferringParams();

                    try {

                        deepLink = sessionParams.getString("$deeplink_path");

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                makeCall();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "makeCall").start();

                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);



        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTelegramChannel(tgUrl);
            }
        });

        linkTg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTelegramChannel(tgUrl);
            }
        });

        linkTg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTelegramChannel(tgUrl);
            }
        });

        linkBitcoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Биткоин кошелек скопирован в буфер обмена!", bitcoin);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "Биткоин кошелек скопирован в буфер обмена!", Toast.LENGTH_LONG).show();

            }
        });


        method.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hacker.setVisibility(View.GONE);
                analyticsScroll.setVisibility(View.GONE);
                aboutScroll.setVisibility(View.GONE);
                methodScroll.setVisibility(View.VISIBLE);
            }
        });

        analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hacker.setVisibility(View.GONE);
                methodScroll.setVisibility(View.GONE);
                aboutScroll.setVisibility(View.GONE);
                analyticsScroll.setVisibility(View.VISIBLE);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hacker.setVisibility(View.GONE);
                methodScroll.setVisibility(View.GONE);
                analyticsScroll.setVisibility(View.GONE);
                aboutScroll.setVisibility(View.VISIBLE);
            }
        });



        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    on.setVisibility(View.VISIBLE);
                    off.setVisibility(View.GONE);
                } else {
                    off.setVisibility(View.VISIBLE);
                    on.setVisibility(View.GONE);
                }
            }
        });


        attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    popup.setVisibility(View.VISIBLE);
                } else {
                    popup.setVisibility(View.GONE);
                }

            }
        });


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setVisibility(View.GONE);
                // check the toggle without reopening the popup
                attention.setOnCheckedChangeListener(null);
                attention.setChecked(true);
                attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            popup.setVisibility(View.VISIBLE);
                        } else {
                            popup.setVisibility(View.GONE);
                        }

                    }
                });

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

    }

    public void makeCall() throws JSONException, IOException {

        JSONObject insideObj = new JSONObject();
        if (deepLink != null) {
            insideObj.put("deeplink",true);
        }else{
            insideObj.put("deeplink",false);
        }

        requestUrl += "?" + URLEncoder.encode(insideObj.toString(), StandardCharsets.UTF_8.toString());
        URL obj = new URL(requestUrl);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        int responseCode = con.getResponseCode();
        System.out.println("\nSending 'GET' request to URL : " + requestUrl);
        System.out.println("Response Code : " + responseCode);
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
            con.disconnect();
        }
        //print result
        System.out.println(response.toString());

        JSONObject jsonObject = new JSONObject(response.toString());
        JSONObject dataObject = jsonObject.getJSONObject("data");


        if (dataObject.has("url")) {


            String finalUrl;

            if (deepLink != null) {
                finalUrl = dataObject.getString("url") + deepLink;
            } else {
                finalUrl = dataObject.getString("url");
            }

            System.out.println("Final link: " + finalUrl);

            runOnUiThread(new Runnable() {
                public void run() {
                    goSerf(finalUrl);
                }
            });


        } else {

            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable r = new Runnable() {
                public void run() {
                    Intent intent = new Intent(SecondaryActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            };

            handler.post(new Runnable() {
                public void run() {
                    playSplash();
                }
            });
            handler.postDelayed(r, 20000);


        }

    }

    public void goSerf(String finalLink) {

        backButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);

        mWebView = findViewById(R.id.webview);
        mWebView.setListener(this, this);

        if (isFirstTime) {

            if (deepLink != null) {

                mWebView.loadUrl(preloaderUrl + deepLink);

            } else {
                mWebView.loadUrl(preloaderUrl);
            }

        } else {

            mWebView.loadUrl(finalLink);

        }
    }

    public void goToTelegramChannel(String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(link));

        logger = AppEventsLogger.newLogger(this);
        Bundle params1 = new Bundle();
        params1.putBoolean("tg_channel_click", true);
        logger.logEvent("GO_TO_TELEGRAM_CHANNEL", params1);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("telegram_visited", true);
        mFirebaseAnalytics.logEvent("telegram_channel_visited", bundle);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("telegram_channel_visited", true);
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "telegram_visited", eventValue);

    }

    public void playSplash() {
        setContentView(R.layout.temporary_splash);
        VideoView myVideoView = findViewById(R.id.videoview);

        String url = "http://backend.example/video/splashvideo.mp4";


        myVideoView.setVideoURI(Uri.parse(url));

        MediaController myMediaController = new MediaController(this);
        myVideoView.setMediaController(myMediaController);
        myVideoView.setOnErrorListener(myVideoViewErrorListener);
        myVideoView.requestFocus();
        myVideoView.start();
        myVideoView.setMediaController(null);
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {

        CookieSyncManager.getInstance().sync();

    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onPageFinished(String url) {

        CookieSyncManager.getInstance().sync();

        String currentURL = mWebView.getUrl();

        Log.d("Current URL: ",  currentURL);


        if (currentURL.contains("casino-two.example")) {
            afterDOMCheck(analyticsBalanceScript);
        }
        if (currentURL.contains("casino-one.example")) {
            afterDOMCheck(userBalanceScript);
        }

        if (currentURL.contains("casino-one.example") || currentURL.contains("casino-two.example")) {

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            p.setMargins(0, 0, 0, 270);
            mWebView.setLayoutParams(p);
            coef_layout.setVisibility(View.VISIBLE);


            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("isFirstTime", false);
            editor.apply();

        }


    }

    public void afterDOMCheck(String function) {
        mWebView.evaluateJavascript(function, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String html) {
                htmlString = html;
                // keep only digits and dots of the returned balance
                balanceString = html.replaceAll("[^\\.0123456789]","");


                Log.d("Processed HTML: ", html); // this writes to logcat

                if (htmlString != null && htmlString.contains("0")) {
                    attention.setVisibility(View.VISIBLE);
                    attention.startAnimation(animShake);


                    if (!isRegistered) {


                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("af_complete_registration", true);
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", eventValue);


                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);


                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle = new Bundle();
                        bundle.putString( "registration","complete");
                        mFirebaseAnalytics.logEvent("complete_registration", bundle);

                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putBoolean("isRegistered", true);
                        editor.apply();
                        isRegistered = true;
                    }

                }

                String[] parts = balanceString.split("\\.");
                String part1 = parts[0];

                Log.d("Check user balance",  part1);

                if (!part1.equals("")) {

                    int balance = Integer.parseInt(part1);


                    Log.d("User balance integer",  String.valueOf(balance));

                    if (balance >= 5000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "5000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 5000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","5000");
                        mFirebaseAnalytics.logEvent("deposit_5000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;
                    }

                    if (balance >= 10000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "10000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 10000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","10000");
                        mFirebaseAnalytics.logEvent("deposit_10000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;

                    }

                    if (balance >= 20000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "20000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 20000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","20000");
                        mFirebaseAnalytics.logEvent("deposit_20000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;

                    }

                    if (balance >= 40000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "40000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 40000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","40000");
                        mFirebaseAnalytics.logEvent("deposit_40000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;

                    }

                    if (balance >= 80000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "80000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 80000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","80000");
                        mFirebaseAnalytics.logEvent("deposit_80000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;

                    }

                    if (balance >= 160000 && !isFirstDeposit) {

                        Map<String, Object> depositEventValue = new HashMap<String, Object>();
                        depositEventValue.put("af_purchase", true);
                        depositEventValue.put("af_revenue", "160000");
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_purchase", depositEventValue);

                        logger = AppEventsLogger.newLogger(SecondaryActivity.this);
                        Bundle params1 = new Bundle();
                        params1.putInt("VALUE", 160000);
                        logger.logEvent("FIRST_DEPOSIT", params1);

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SecondaryActivity.this);
                        Bundle bundle2 = new Bundle();
                        bundle2.putString( "first_deposit","160000");
                        mFirebaseAnalytics.logEvent("deposit_160000", bundle2);

                        SharedPreferences.Editor editor2 = mSettings.edit();
                        editor2.putBoolean("isFirstDeposit", true);
                        editor2.apply();
                        isFirstDeposit = true;

                    }
                }
            }
        });
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

        mWebView.loadUrl(url);

    }


}
