/*
 * Lets the user pick which launcher apps go into a saved list, and shows whether the notification
 * listener is on. onCreate wires the views and starts LoadApplications. That task reads the saved
 * JSON list from shared preferences, drops packages that are no longer installed and writes the
 * result back. It then publishes one row per launcher activity, and onProgressUpdate places each
 * row with selected rows ahead of unselected ones. Tapping a row toggles it and rewrites the saved
 * list. The click handler and the task share arrAppList and arrAppListToShow, and the adapter
 * draws arrAppListToShow directly.
 */
package com.norsaZa.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsaZa.NotificationService;
import com.norsaZa.R;
import com.norsaZa.adapter.ApplicationAdapter;
import com.norsaZa.datamodel.ApplicationInfo;
import com.norsaZa.datamodel.ApplicationInfoToShow;
import com.norsaZa.rateDialog;
import com.norsaZa.utils.SharePreferenceConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManageAppActivity extends AppCompatActivity {

    private ListView lvApp;
    /**
     * Rows in display order. The adapter holds this same list instance, so every change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow;
    /**
     * Saved selection. The remove and contains calls on it match entries through
     * ApplicationInfo.equals.
     */
    private ArrayList<ApplicationInfo> arrAppList;
    private TextView tvCount;
    private TextView tvTitle;
    private TextView tvStatus;

    private ApplicationAdapter applicationAdapter;

    /**
     * Static, and reassigned on every onCreate. The background task reads it from its worker
     * thread.
     */
    private static SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public ManageAppActivity() {
        // This list is created once and only cleared afterwards, never replaced, because the
        // adapter keeps a reference to it. arrAppList, by contrast, is replaced by the task when a
        // saved list exists.
        arrAppListToShow = new ArrayList<>();
        arrAppList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);

        loadBannerAd();
        rateDialog.loadInterstitialAD(true);
        sharedPreferences = getSharedPreferences(SharePreferenceConstant.KEY_DATA, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        View header = findViewById(R.id.manage_app_title_container_up);
        header.setOnClickListener(onClickListener);
        tvCount = findViewById(R.id.tvCount);
        tvTitle = findViewById(R.id.manage_app_active_text_title);
        tvTitle.setOnClickListener(onClickListener);
        tvStatus = findViewById(R.id.manage_app_active_text_status);
        lvApp = findViewById(R.id.manage_app_listview);

        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        lvApp.setAdapter(applicationAdapter);

        // Started only after the adapter, sharedPreferences and editor exist, because
        // doInBackground reads the preferences and onProgressUpdate notifies the adapter.
        LoadApplications loadApplications = new LoadApplications();
        loadApplications.execute();

        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                int selectedCount = 0;
                // Toggles the tapped row's flag; the adapter is notified afterwards so the check
                // mark redraws.
                if (arrAppListToShow.get(position).isSelected()) {
                    arrAppListToShow.get(position).setSelected(false);
                } else {
                    // Count number of package select
                    for (ApplicationInfoToShow appinfo : arrAppListToShow) {
                        if (appinfo.isSelected()) {
                            selectedCount++;
                        }
                    }
                    arrAppListToShow.get(position).setSelected(true);
                }
                applicationAdapter.notifyDataSetChanged();
                // The listed rows are taken out of the saved list and the selected ones put back,
                // so it matches the checked rows exactly and keeps the saved picks whose rows the
                // background task has not published yet.
                for (ApplicationInfoToShow appinfo : arrAppListToShow) {
                    arrAppList.remove(appinfo.toApplicationInfo());
                }
                for (ApplicationInfoToShow appinfo : arrAppListToShow) {
                    if (appinfo.isSelected()) {
                        arrAppList.add(appinfo.toApplicationInfo());
                    }
                }
                // Runs after the saved list is rebuilt, so the badge shows the new size; for
                // example, two saved apps plus one newly checked row shows 3.
                countApp();

                //Save selection in preferences
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();
                } else {
                    Gson gson = new Gson();
                    String arrayJson = gson.toJson(arrAppList);
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, arrayJson);
                    editor.commit();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Checked on every return to the screen, so coming back from the notification access
        // settings refreshes the ON/OFF label and its color.
        if (NotificationService.isActive) {
            tvTitle.setText(getString(R.string.tab_to_turn_off));
            tvStatus.setText("ON");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_on));
        } else {
            tvTitle.setText(getString(R.string.tab_to_turn_on));
            tvStatus.setText("OFF");
            tvStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.status_off));
        }
        super.onResume();
    }

    /**
     * Shared by the header and the title text: the header closes the screen, and the title opens
     * the notification access settings.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_title_container_up:
                    finish();
                    break;

                case R.id.manage_app_active_text_title:
                    openNotificationListenerSettings();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    /**
     * Check whether a package is installed on the device
     */
    private boolean havePackageName(String packageName) {
        try {
            // Only NameNotFoundException is treated as not installed; any other result counts as
            // installed.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Call Notification Access Settings
     */
    private void openNotificationListenerSettings() {
        Intent allSettings = null;
        // If starting the notification listener settings screen throws, for example when no
        // activity handles that action, the accessibility settings screen is opened instead.
        // onResume refreshes the status label when the user comes back.
        try {
            allSettings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(allSettings, 0);
        } catch (Exception e) {
            allSettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivityForResult(allSettings, 0);
        }
    }

    /**
     * Count apps that was selected by user
     */
    private void countApp() {
        // Shows the number of saved apps, or an empty string at zero so the badge never reads 0;
        // for example, two saved entries give "2".
        if (tvCount != null && arrAppList != null) {
            tvCount.setText(arrAppList.size() > 0 ? arrAppList.size() + "" : "");
        }
    }

    /**
     * An asynctask that queries the installed launcher apps
     */
    private class LoadApplications extends AsyncTask<Object, ApplicationInfoToShow, Void> {

        public LoadApplications() {

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            // Input params are unused; progress values are rows, one per publishProgress call, and
            // there is no result.
            Type type;
            // Load json from userdata
            String json = sharedPreferences.getString(SharePreferenceConstant.KEY_APPS_LIST, null);
            // A null string means nothing was saved, so arrAppList keeps the list it already had.
            if (json != null) {
                Gson gson = new Gson();
                type = new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType();
                arrAppList = gson.fromJson(json, type);

                // Iterates over a copy because removing from arrAppList while looping over it with
                // for-each would throw ConcurrentModificationException.
                ArrayList<ApplicationInfo> arrTemp = new ArrayList<>();
                arrTemp.addAll(arrAppList);
                for (ApplicationInfo appinfo : arrTemp) {
                    if (!havePackageName(appinfo.getPackageName())) {
                        arrAppList.remove(appinfo);
                    }
                }

                //Save selection in preferences
                if (arrAppList.isEmpty()) {
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, null);
                    editor.commit();
                } else {
                    Gson gsonSave = new Gson();
                    String arrayJson = gsonSave.toJson(arrAppList);
                    editor.putString(SharePreferenceConstant.KEY_APPS_LIST, arrayJson);
                    editor.commit();
                }
            }

            PackageManager packageManager = getApplicationContext().getPackageManager();
            // List applications
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            // Only activities that answer MAIN with the LAUNCHER category are listed, so an app
            // with two launcher activities yields two rows with the same package name.
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> appList = getApplicationContext()
                    .getPackageManager().queryIntentActivities(mainIntent, 0);
            // Emptied before any row is published, so the list is rebuilt only from this query.
            arrAppListToShow.clear();
            for (ResolveInfo app : appList) {
                ApplicationInfoToShow appInfo = new ApplicationInfoToShow();
                appInfo.setName(app.loadLabel(packageManager).toString());
                appInfo.setIcon(app.loadIcon(packageManager));
                appInfo.setPackageName(app.activityInfo.packageName);
                // Save data to arraylist
                publishProgress(appInfo);
            }

            return null;
        }

        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            ApplicationInfoToShow applicationInfoToShow = values[0];
            // Updates the badge from arrAppList, which already holds every saved pick even before
            // the matching rows arrive.
            countApp();
            // A saved app is inserted before the first unselected row, keeping checked rows at the
            // top. For example, with rows [A✓, B✓, C, D], a saved E finds C at index 2 and the
            // list becomes [A✓, B✓, E✓, C, D]. Unsaved rows are simply appended.
            if (arrAppList.contains(applicationInfoToShow.toApplicationInfo())) {
                applicationInfoToShow.setSelected(true);
                if (!arrAppListToShow.isEmpty()) {
                    // The scan reads a snapshot, and the break right after the insert stops it, so
                    // indexes never shift under the loop.
                    ArrayList<ApplicationInfoToShow> arrayListTemp = new ArrayList<>();
                    arrayListTemp.addAll(arrAppListToShow);
                    int i = 0;
                    for (i = 0; i < arrayListTemp.size(); i++) {
                        if (!arrayListTemp.get(i).isSelected()) {
                            arrAppListToShow.add(i, applicationInfoToShow);
                            break;
                        }
                    }
                    // The loop ran to the end without finding an unselected row, meaning every row
                    // so far is selected, so the new row goes last.
                    if (i == arrayListTemp.size()) {
                        arrAppListToShow.add(applicationInfoToShow);
                    }
                } else {
                    arrAppListToShow.add(0, applicationInfoToShow);
                }

            } else {
                arrAppListToShow.add(applicationInfoToShow);
            }
            applicationAdapter.notifyDataSetChanged();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /*for interstitial */
    public void loadInterstitial() {
        // Build a content view
        final Dialog overlayInfo = new Dialog(ManageAppActivity.this);
        // An overlay dialog that cannot be cancelled stays up while an AdMob interstitial loads.
        // It is dismissed when that ad loads or, after an AdMob failure, when a StartApp ad either
        // arrives or fails.
        overlayInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayInfo.setCancelable(false);
        overlayInfo.setContentView(R.layout.video_item2);
        overlayInfo.show();
        final InterstitialAd mInterstitialAd = new InterstitialAd(ManageAppActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7820316148D4620A415874423EAA5688").build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                overlayInfo.dismiss();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {

                // Fallback interstitial, loaded only after the AdMob request has failed.
                final StartAppAd startAppAd = new StartAppAd(ManageAppActivity.this);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        overlayInfo.dismiss();
                        startAppAd.showAd(); // show the ad when it will be ready.
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        overlayInfo.dismiss();
                    }
                });
            }
        });
    }

    public void loadBannerAd() {
        // rateDialog.showStartApp picks which banner network is tried first; the other network is
        // tried only if that first one fails.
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
        // The banner stays hidden until an ad arrives, so an empty slot takes no space. A failed
        // load falls back to the StartApp banner when AdMob was asked first.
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

        // The StartApp banner is added into adContainer at full width with wrapped height, centred
        // horizontally.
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
}
