/*
 * Robolectric tests of the scan flow. Before each case, two packages are added to the shadow
 * PackageManager, one of them named in the signature list, and a fresh MainActivity is built.
 * Tests set the Wi-Fi state through the shadow ConnectivityManager and press the animated shield
 * to start or cancel a scan. They then drain the main looper so progress and results land, and
 * read the counters, the Results table and the intents the activity started.
 */
package com.torlatro.movil.destructaviruspro;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 3 and 4: the installed count, the scan and the results page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /** In assets/signatures.txt. */
    private static final String FLAGGED = "com.sms.premium.sender";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private int installed;

    /**
     * Gives the package a fixed non-localized label, which loadLabel returns as the app name, and
     * a made-up source path with no file behind it.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void start() {
        install("org.example.notes", "Notes");
        install(FLAGGED, "Premium SMS");
        // Counted after the installs from whatever the package manager reports, so tests compare
        // against this number rather than against 2.
        installed = RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0).size();
        // Set before setup so that the installed count started during launch runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void press() {
        // The click only queues the progress and result callbacks on the main looper; idle runs
        // them.
        activity.findViewById(R.id.animated).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        // The arguments are the detailed state, type, subtype, available and connected; the state
        // and the connected flag move together.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    private ViewGroup table() {
        return (ViewGroup) activity.findViewById(R.id.result_table);
    }

    @Test
    public void installedCountShowsTheInstalledApps() {
        assertEquals(String.valueOf(installed), text(R.id.installedResult));
    }

    @Test
    public void scanWithWifiListsTheFlaggedAppAndOpensTheScanPage() {
        wifi(true);
        press();
        assertEquals(String.valueOf(installed), text(R.id.scannedResult));
        // Only the package named in the signature list is flagged, giving one row whose name is
        // its label.
        assertEquals("1", text(R.id.infectedResult));
        assertEquals(1, table().getChildCount());
        assertEquals("Premium SMS", ((TextView) table().getChildAt(0).findViewById(R.id.programName)).getText().toString());
        assertEquals("Scan finished", text(R.id.statusText));
        assertEquals("1 threats found", text(R.id.messageText));
        // With Wi-Fi connected, a finished scan also starts a VIEW intent.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://link.example/scan/", browser.getDataString());
    }

    @Test
    public void withoutWifiTheWifiSettingAsksFirst() {
        wifi(false);
        // With the wifi setting on and Wi-Fi off, a press asks in a dialog before scanning.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi", true).commit();
        press();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button starts nothing, so the scanned count stays 0.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(R.id.scannedResult));

        press();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(installed), text(R.id.scannedResult));
        // Even after the positive button, no VIEW intent follows without Wi-Fi.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondPressCancelsTheScan() {
        final List<Runnable> background = new ArrayList<Runnable>();
        // Background jobs are collected instead of run, so the scan stays in its Scanning state
        // until the test runs the job.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        wifi(false);
        press();
        assertEquals("Scanning", text(R.id.statusText));
        press();
        // The held job runs only after the second press has cancelled the task, so no progress
        // arrives and onCancelled sets the status.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan cancelled", text(R.id.statusText));
        assertEquals("0", text(R.id.scannedResult));
    }

    @Test
    public void pressAfterAFinishedScanStartsANewOne() {
        wifi(false);
        press();
        // Installed after the first scan has finished; the second press must read the package list
        // again, so it sees one more app.
        install("org.example.camera", "Camera");
        press();
        assertEquals(String.valueOf(installed + 1), text(R.id.scannedResult));
    }

    @Test
    public void deleteIconUninstallsAndResumeDropsTheGoneRow() {
        wifi(false);
        press();
        // The row's delete icon answers a touch and starts an ACTION_DELETE intent for the flagged
        // package.
        MainActivityTest.tap(table().getChildAt(0).findViewById(R.id.programDelete));
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + FLAGGED, uninstall.getDataString());

        shadowOf(activity.getPackageManager()).removePackage(FLAGGED);
        // Pausing and resuming after the package is gone removes its row and lowers the infected
        // count to 0.
        controller.pause().resume();
        assertEquals(0, table().getChildCount());
        assertEquals("0", text(R.id.infectedResult));
    }
}
