/*
 * Main screen. It shows a five-second splash and then possibly the rate dialog, plus a toggle that
 * stores a flash on/off flag through SharePreferenceUtils and links to settings, sharing, rating
 * and a developer store page. onResume redraws the toggle from the stored flag, so the preference
 * rather than the button holds the state. Back presses alternate between an interstitial and
 * rateDialog's close dialog, driven by a counter kept in the "apprater" preferences. Banner ads
 * use the same try-one-then-fall-back scheme as the app picker, and showGift reveals a static gift
 * button that opens a randomly chosen app's store page.
 */
package com.norsaZa.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaZa.R;
import com.norsaZa.rateDialog;
import com.norsaZa.utils.SharePreferenceUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMain extends AppCompatActivity {
	String FilePath;
	NativeExpressAdView expressAdView;
	AdRequest native_adview;
	File file;
	InterstitialAd mInterstitialAd_Admob;
	public static final String ERROR_EMAIL_ADDRESS = "support@mail.example";
	Button btn_on, btn_more, btn_share, btn_setting, btn_ratenow;
	ImageView whatsapp, facebook, instagram, more, img_share;
	ImageView BackgroundBlurLayer;
	CardView mCardViewShare;
	/**
	 * Static so the static showGift can reach it; it points at the button of the most recently
	 * created ProjectMain.
	 */
	static Button gift;
	TextView onText;
	Toolbar toolbar;
	private SwitchCompat On_OFF;
	private SharePreferenceUtils sharePreferenceUtils;
	public StartAppAd startAppAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
		/* Startapp initialization */
		StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",false);
		/* Startapp initialization close */
		setContentView(R.layout.projectmain);
		startAppAd = new StartAppAd(this);
		rateDialog.app_launched(this, this);
		/* disable splash ads */
		StartAppAd.disableSplash();
		/* load banner Ads */
		loadBannerAd();
		/* preload interstitial ad */
		rateDialog.loadInterstitialAD(false);
		/* splash layout */
		final RelativeLayout splash = findViewById(R.id.splashLayout);
		// The splash covers the screen for 5000 ms. The delayed runnable then hides it and, if
		// rateDialog.showRateDialogBool is set, hands the rate dialog an editor on the "apprater"
		// preferences, the same file check() uses for back_count.
		splash.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.setVisibility(View.GONE);
				if (rateDialog.showRateDialogBool) {
					final SharedPreferences prefs = ProjectMain.this.getSharedPreferences("apprater", MODE_PRIVATE);
					final SharedPreferences.Editor editor = prefs.edit();
					rateDialog.showRateDialog(editor);
				}
			}
		}, 5000);

		/* Initialization of view on ui */

		gift = findViewById(R.id.gift_btn);
		// Kept invisible until showGift finds gift data.
		gift.setVisibility(View.INVISIBLE);
		onText = findViewById(R.id.onText);
		btn_on = findViewById(R.id.onBtn);
		btn_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the flag on also shows an interstitial and immediately preloads the next
				// one; turning it off shows no ad.
				if (sharePreferenceUtils.isFlashOnOff()) {
					btn_on.setBackgroundResource(R.drawable.off);
					onText.setText(R.string.flash_turn_on);
					sharePreferenceUtils.setFlashOnOff(false);
				} else {
					btn_on.setBackgroundResource(R.drawable.on);
					onText.setText(R.string.flash_turn_off);
					sharePreferenceUtils.setFlashOnOff(true);
					rateDialog.showInterstitial();
					rateDialog.loadInterstitialAD(false);
				}
			}
		});

		RelativeLayout settingLayout = findViewById(R.id.settingLayout);
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectMain.this, MainActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout rateLayout = findViewById(R.id.rateLayout);
		rateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
			}
		});

		RelativeLayout shareLayout = findViewById(R.id.shareLayout);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProjectMain.this, ShareActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout moreLayout = findViewById(R.id.moreLayout);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ExampleDeveloper")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
				}
			}
		});
	}

	// On create menu
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected void onResume() {
		super.onResume();
		// Re-reads the stored flag so the button matches it after returning from another screen.
		if (sharePreferenceUtils.isFlashOnOff()) {
			btn_on.setBackgroundResource(R.drawable.on);
			onText.setText(R.string.flash_turn_off);
		} else {
			btn_on.setBackgroundResource(R.drawable.off);
			onText.setText(R.string.flash_turn_on);
		}

	}

	public void loadInterstitial() {
		// Loads an AdMob interstitial into mInterstitialAd_Admob; both listener callbacks take no
		// action, so the ad is only loaded here, not shown.
		mInterstitialAd_Admob = new InterstitialAd(ProjectMain.this);
		mInterstitialAd_Admob.setAdUnitId(getResources().getString(R.string.interstitial_id));
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("7820316148D4620A415874423EAA5688").build();
		mInterstitialAd_Admob.loadAd(adRequest);
		mInterstitialAd_Admob.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first back press shows the close dialog and preloads an interstitial; the second
		// shows that interstitial, and so on alternately.
		if (check()) {
			rateDialog.showInterstitial();
		} else {
			rateDialog.createCloseDialog();
			rateDialog.loadInterstitialAD(false);
		}
	}

	public boolean check() {
		final SharedPreferences prefs = this.getSharedPreferences("apprater", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// The counter persists across launches; for example, a stored 3 becomes 4, is committed
		// synchronously, and returns true.
		long back_count = prefs.getLong("back_count", 0);
		back_count = back_count + 1;
		editor.putLong("back_count", back_count).commit();
		return (back_count % 2) == 0;
	}

	public void loadBannerAd() {
		// rateDialog.showStartApp picks the first banner network; each network's failure callback
		// tries the other one only once.
		if (rateDialog.showStartApp) {
			loadStartAppBanner();
		} else {
			loadAdmobBanner();
		}
	}

	public void loadAdmobBanner() {
		final AdView mAdView = findViewById(R.id.adViewBanner);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// The banner stays hidden until an ad arrives. A failed load falls back to the StartApp
		// banner when AdMob was asked first.
		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				if (!rateDialog.showStartApp) {
					loadStartAppBanner();
				}
			}

		});
	}


	public void loadStartAppBanner() {

		// The StartApp banner is added into adContainer at full width and centred horizontally.
		RelativeLayout adsLayout = findViewById(R.id.adContainer);
		RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
		Banner startAppBanner = new Banner(this, new BannerListener() {
			@Override
			public void onReceiveAd(View view) {
				rateDialog.startAppCount();
			}

			@Override
			public void onFailedToReceiveAd(View view) {
				// Falls back to AdMob only when StartApp was asked first, so the tries end once both
				// networks have failed.
				if (rateDialog.showStartApp) {
					loadAdmobBanner();
				}
			}

			@Override
			public void onClick(View view) {

			}
		});
		adsLayout.addView(startAppBanner, bannerParameters);
	}

	public static void showGift(Context context) {
		// Does nothing while rateDialog.giftApp is null. It needs a ProjectMain to have run
		// onCreate first, since gift is only assigned there.
		if (rateDialog.giftApp != null) {
			gift.setVisibility(View.VISIBLE);
			Animation fade_in = AnimationUtils.loadAnimation(context, R.anim.fadeandzoom);
			// The fade-and-zoom animation repeats without end, with each cycle lasting 1000 ms.
			fade_in.setRepeatCount(Animation.INFINITE);
			fade_in.setDuration(1000);
			gift.startAnimation(fade_in);
			gift.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Random ran = new Random();
					// nextInt(3) yields 0, 1 or 2, choosing the gift1, gift2 or gift3 key. A
					// missing key throws JSONException, which is logged, and no store page opens.
					int x = ran.nextInt(3);
					try {
						JSONObject data;
						String appName = null;
						data = new JSONObject(rateDialog.giftApp);
						switch (x) {
							case 0:
								appName = data.getString("gift1");
								break;
							case 1:
								appName = data.getString("gift2");
								break;
							case 2:
								appName = data.getString("gift3");
								break;
							default:
								break;
						}
						try {
							// The store intent starts from rateDialog.context rather than the
							// context passed in, falling back to the web URL when no store app is
							// found.
							rateDialog.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
						} catch (ActivityNotFoundException e) {
							rateDialog.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
						}
					} catch (JSONException e) {
						Log.e("Json", "Json parsing error es: " + e.getMessage());
					}
				}
			});
		}
	}
}
