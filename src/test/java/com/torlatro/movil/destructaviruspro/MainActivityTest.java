/*
 * Robolectric tests that build a fresh MainActivity before each case and drive it the way a user
 * would. Clicks on the header and the bottom area switch the pager. The settings button opens a
 * dialog whose switches write default SharedPreferences, and the background switch posts or
 * removes a notification. Assertions read the static MainActivity.viewPager and
 * FrontView.menuButton, the latest shown dialog and the shadow NotificationManager.
 */
package com.torlatro.movil.destructaviruspro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.torlatro.movil.destructaviruspro.custom.FrontView;
import com.torlatro.movil.destructaviruspro.pages.MainPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 5, 6 and 7: the start, the page switch, the settings dialog and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // AsyncTask background work runs right away on the calling thread instead of a pool, so
        // tasks started during setup, such as the installed count, don't race the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends a real down and up pair at point (1,1) with one timestamp, for views that react to
     * touch events rather than to performClick; ScanTest reuses it.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.menuName)).getText().toString();
    }

    /**
     * Gives the resource id the menu button's current drawable was inflated from, so the icon can
     * be compared with R.drawable values.
     */
    private int icon() {
        return shadowOf(FrontView.menuButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsHeaderAndBothPages() {
        assertEquals(2, MainActivity.viewPager.getAdapter().getCount());
        // Page 0 comes from a new MainPage, and page 1 is the same Results instance that
        // MainActivity keeps in its static field.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof MainPage);
        assertTrue(activity.getSupportFragmentManager().getFragments().contains(MainActivity.results));
        assertTrue(activity.findViewById(R.id.settingsButtonParent).isShown());
        assertTrue(activity.findViewById(R.id.animated).isShown());
        assertTrue(activity.findViewById(R.id.result_table) != null);
    }

    @Test
    public void menuButtonAndInfectedAreaSwitchPages() {
        // Each click toggles between the pages. The test pins two pairings: page 1 with the title
        // Results and menu_button, and page 0 with an empty title and back_button.
        activity.findViewById(R.id.menuButtonParent).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals("Results", title());
        assertEquals(R.drawable.menu_button, icon());
        activity.findViewById(R.id.menuButtonParent).performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals("", title());
        assertEquals(R.drawable.back_button, icon());

        // The infected area toggles the pages the same way the menu button does.
        activity.findViewById(R.id.infectedBottom).performClick();
        assertEquals(1, MainActivity.viewPager.getCurrentItem());
        assertEquals("Results", title());
        activity.findViewById(R.id.infectedBottom).performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        assertEquals("", title());
    }

    private Dialog openSettings() {
        activity.findViewById(R.id.settingsButtonParent).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsLoadAndStoreTheSwitchesAndCloseOnTap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stored before the dialog opens, so the checks below show that the switches are loaded
        // from preferences; background has no stored value and starts unchecked.
        prefs.edit().putBoolean("wifi", true).commit();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        Dialog dialog = openSettings();
        Switch background = (Switch) dialog.findViewById(R.id.backgSwitch);
        Switch wifi = (Switch) dialog.findViewById(R.id.wifiSwitch);
        assertFalse(background.isChecked());
        assertTrue(wifi.isChecked());

        // A switch change is written at once, with no save step. Turning background on posts one
        // ongoing notification, and turning it off removes it.
        background.setChecked(true);
        assertTrue(prefs.getBoolean("background", false));
        assertEquals(1, shadowOf(manager).size());
        assertTrue((shadowOf(manager).getNotification(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        background.setChecked(false);
        assertFalse(prefs.getBoolean("background", true));
        assertEquals(0, shadowOf(manager).size());
        wifi.setChecked(false);
        assertFalse(prefs.getBoolean("wifi", true));

        // Closing is tested through a touch, not a click.
        tap(dialog.findViewById(R.id.closeDialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationOpensMainActivity() {
        ((Switch) openSettings().findViewById(R.id.backgSwitch)).setChecked(true);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the notification posted by the background switch just above.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The content intent must be an activity PendingIntent aimed at MainActivity, so a tap on
        // the notification reopens the app.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
    }
}
