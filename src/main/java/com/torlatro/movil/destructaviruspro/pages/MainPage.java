/*
 * Builds the main page, which shows counters for installed, scanned and infected apps and a button
 * that starts or cancels a scan. AppCounter fills in the installed count when the page is built.
 * Each new Scanner gets the counter and status views and updates them. The button first checks the
 * Wi-Fi connection. If Wi-Fi is down and the "wifi" preference is set, it asks for confirmation
 * before acting. The static infectedFile view lets other pages lower the infected count after an
 * app is removed.
 */
package com.torlatro.movil.destructaviruspro.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlatro.movil.destructaviruspro.MainActivity;
import com.torlatro.movil.destructaviruspro.R;
import com.torlatro.movil.destructaviruspro.custom.FrontView;
import com.torlatro.movil.destructaviruspro.task.AppCounter;
import com.torlatro.movil.destructaviruspro.task.Scanner;

public class MainPage extends Fragment {
    private RelativeLayout infectedBottom;
    private AppCompatImageView scanButton;
    private Drawable animation;
    private Scanner scanner;
    private AppCounter appCounter;
    private TextView statusIndicator, messageText, brandText, allFile, scannedFile;
    /**
     * Static so that setInfectedFileMinus can reach it. It holds the view from the most recent
     * onCreateView.
     */
    private static TextView infectedFile;
    private Typeface fontRegular;
    private Typeface fontThin;
    /**
     * True while a scan started here is taken to be running; each press of the button flips it,
     * and a press after the scan has finished by itself starts a new one.
     */
    private boolean run = false;
    private SharedPreferences sharedPref;

    /**
     * Reads the current text as an integer, subtracts one and writes the result back, so "3"
     * becomes "2". Text that is not an integer, such as "-", makes parseInt throw
     * NumberFormatException.
     */
    public static void setInfectedFileMinus(){
        infectedFile.setText("" + (Integer.parseInt((String)infectedFile.getText()) - 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_viewpage, container, false);

        // init fonts
        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        // set animations
        animation = ((ImageView)view.findViewById(R.id.animated)).getDrawable();

        // set fonts and get references of views
        statusIndicator = (TextView)view.findViewById(R.id.statusText);
        statusIndicator.setTypeface(fontRegular);
        brandText = (TextView)view.findViewById(R.id.brandText);
        brandText.setTypeface(fontRegular);
        messageText = (TextView)view.findViewById(R.id.messageText);
        messageText.setTypeface(fontThin);

        allFile = (TextView)view.findViewById(R.id.installedResult);
        scannedFile = (TextView)view.findViewById(R.id.scannedResult);
        infectedFile = (TextView)view.findViewById(R.id.infectedResult);
        scanButton = (AppCompatImageView)view.findViewById(R.id.animated);
        infectedBottom = (RelativeLayout)view.findViewById(R.id.infectedBottom);

        // set initial values
        allFile.setText("-");
        scannedFile.setText("0");

        // get the numer of Apps on the device
        appCounter = new AppCounter(getActivity(), allFile);
        appCounter.execute();

        // get settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Works like FrontView's menu button, but sets the static icon and title directly and does
        // not start the icon animation.
        infectedBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.viewPager.getCurrentItem() == 0) {
                    FrontView.menuButton.setImageResource(R.drawable.back_button);
                    FrontView.menuName.setText(getText(R.string.title));
                    MainActivity.viewPager.setCurrentItem(1);
                }else {
                    FrontView.menuName.setText("");
                    MainActivity.viewPager.setCurrentItem(0);
                }
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the Wi-Fi network is checked. The answer picks which of the three branches
                // below handles the press.
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (mWifi.isConnected()) {
                    // Short-circuit evaluation matters here. scanner is still null until the first
                    // scan, but run is only set to true right after a Scanner is assigned, so
                    // getStatus is reached only when scanner exists.
                    if(!run || scanner.getStatus() == AsyncTask.Status.FINISHED) {
                        scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile,
                                allFile, statusIndicator, brandText, animation);
                        scanner.execute();

                        run = true;
                        // A browser page is opened only in this Wi-Fi-connected branch, right
                        // after the scan starts.
                        openNav();
                    }
                    else {
                        // When a scan is running, the same press cancels it. cancel(true) also
                        // asks to interrupt the task's thread.
                        scanner.cancel(true);
                        run = false;
                    }
                }else {
                    // The "wifi" preference is written by the settings dialog in FrontView. When
                    // it is set and Wi-Fi is down, the user must confirm before the
                    // start-or-cancel step runs; the negative button does nothing.
                    if(sharedPref.getBoolean("wifi",false)) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getText(R.string.alert_title))
                                .setMessage(getText(R.string.alert_message))
                                .setPositiveButton(getText(R.string.alert_positive), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (!run || scanner.getStatus() == AsyncTask.Status.FINISHED) {
                                            scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile,
                                                    allFile, statusIndicator, brandText, animation);
                                            scanner.execute();

                                            run = true;
                                        } else {
                                            scanner.cancel(true);
                                            run = false;
                                        }
                                    }
                                })
                                .setNegativeButton(getText(R.string.alert_negative), null).show();
                    }else{
                        // When the preference is off, a scan starts or is cancelled without a
                        // prompt, and no browser page is opened.
                        if(!run || scanner.getStatus() == AsyncTask.Status.FINISHED) {
                            scanner = new Scanner(getActivity(), messageText, scannedFile, infectedFile,
                                    allFile, statusIndicator, brandText, animation);
                            scanner.execute();

                            run = true;
                        }
                        else {
                            scanner.cancel(true);
                            run = false;
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Sends an ACTION_VIEW intent for the URL, so the system's handler for that link opens it.
     */
    public void openNav()
    {
        String url = "http://link.example/scan/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
