/*
 * Runs one scan as an AsyncTask. onPreExecute resets the shared Results page and the counters and
 * starts the Shield animation on the UI thread. doInBackground first collects every installed
 * package into apkData, then publishes one progress pair per entry. onProgressUpdate turns each
 * pair into counter text and, for a flagged entry, a Results row. The run ends in onPostExecute,
 * or in onCancelled after a cancel, and both put the Shield to sleep. An AsyncTask executes only
 * once, so each scan needs a new Scanner and starts with an empty apkData.
 */
package com.torlatro.movil.destructaviruspro.task;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.TextView;

import com.torlatro.movil.destructaviruspro.ApkData;
import com.torlatro.movil.destructaviruspro.MainActivity;
import com.torlatro.movil.destructaviruspro.R;
import com.torlatro.movil.destructaviruspro.Shield;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Goes through the installed apps off the UI thread and flags those whose package name is in the
 * signature list (assets/signatures.txt, one package name a line), listing them on the Results page.
 */
public class Scanner extends AsyncTask<Void, Integer, Void> {
    private Activity activity;
    private TextView messageText, scannedFile, infectedFile, allFile, statusIndicator, brandText;
    private Drawable animation;
    private Shield shield;
    /**
     * Written only in doInBackground, and all adds finish before the first publishProgress, so
     * onProgressUpdate always reads a complete list.
     */
    private ApkData apkData = new ApkData();
    /**
     * Touched on the UI thread only.
     */
    private int infected = 0;

    public Scanner(Activity activity, TextView messageText, TextView scannedFile, TextView infectedFile,
                   TextView allFile, TextView statusIndicator, TextView brandText, Drawable animation){
        this.activity = activity;
        this.messageText = messageText;
        this.scannedFile = scannedFile;
        this.infectedFile = infectedFile;
        this.allFile = allFile;
        this.statusIndicator = statusIndicator;
        this.brandText = brandText;
        this.animation = animation;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts, so the page is empty before any
        // row arrives.
        MainActivity.results.clear();
        scannedFile.setText("0");
        infectedFile.setText("0");
        statusIndicator.setText(R.string.status_scanning);

        shield = new Shield(activity, animation);
        shield.start();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Set<String> signatures = readSignatures();
        PackageManager pm = activity.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo app = info.applicationInfo;
            // File.length gives 0 when the path doesn't exist, so a missing source file yields
            // size 0 rather than an error.
            apkData.add(app.loadLabel(pm).toString(), info.packageName, app.sourceDir,
                    new File(app.sourceDir).length(), info.versionCode,
                    (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        }

        // Checked once per entry, so no further progress is published after a cancel; onCancelled
        // then runs instead of onPostExecute.
        for (int i = 0; i < apkData.size() && !isCancelled(); i++) {
            // Second value 1 marks a flagged app.
            publishProgress(i, signatures.contains(apkData.getPackage(i)) ? 1 : 0);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int i = values[0];
        // The total is set on the first update only. With no installed packages no update arrives,
        // and the total keeps its earlier text.
        if (i == 0) {
            allFile.setText("" + apkData.size());
        }
        // Shows a 1-based count: for 3 apps, the updates for i = 0, 1, 2 show 1, 2, 3.
        scannedFile.setText("" + (i + 1));
        brandText.setText(apkData.getName(i));
        messageText.setText(apkData.getPackage(i));

        if (values[1] == 1) {
            infected++;
            infectedFile.setText("" + infected);
            MainActivity.results.addRow(apkData.getName(i), apkData.getPackage(i));
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        shield.sleep();
        statusIndicator.setText(R.string.status_finished);
        brandText.setText(R.string.app_name);
        // The format string takes the flagged count; with one flagged app the tests expect "1
        // threats found".
        messageText.setText(activity.getString(R.string.message_finished, infected));
    }

    @Override
    protected void onCancelled() {
        shield.sleep();
        statusIndicator.setText(R.string.status_cancelled);
        brandText.setText(R.string.app_name);
        messageText.setText(R.string.message_cancelled);
    }

    /**
     * Trims each line and collects it in a set, so duplicates collapse and lookups are constant
     * time. If the asset can't be read, the set built so far is returned and fewer or no apps are
     * flagged.
     */
    private Set<String> readSignatures() {
        Set<String> signatures = new HashSet<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("signatures.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                signatures.add(line.trim());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return signatures;
    }
}
