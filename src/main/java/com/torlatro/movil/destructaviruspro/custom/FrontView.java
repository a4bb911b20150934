/*
 * Builds the top bar, which has a menu button that switches the activity's pager between page 0
 * and page 1 and a settings button that opens a dialog. The dialog reads and writes the
 * "background" and "wifi" flags in default shared preferences. Turning "background" on or off also
 * shows or removes the ongoing notification through AntivirusNotification. menuButton and menuName
 * are static so that MainPage can change the same views when the user moves between pages.
 */
package com.torlatro.movil.destructaviruspro.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torlatro.movil.destructaviruspro.MainActivity;
import com.torlatro.movil.destructaviruspro.R;
import com.torlatro.movil.destructaviruspro.notification.AntivirusNotification;

import java.util.Calendar;

public class FrontView extends LinearLayout {
    /**
     * Static and reassigned by each init call, so it points to the button of the most recently
     * built FrontView.
     */
    public static AppCompatImageView menuButton;
    public static TextView menuName;
    private LayoutInflater inflater;
    private LinearLayout settingsButtonParent, menuButtonParent;
    public TextView closeDialog;
    private Typeface fontThin, fontRegular;
    private Drawable animation;
    private SharedPreferences sharedPref;
    private long startClickTime;
    /**
     * Longest press, in milliseconds, that still counts as a tap on the dialog's close text.
     */
    private int MAX_CLICK_DURATION = 200;

    public FrontView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        init();
    }

    public FrontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        init();
    }

    public FrontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        init();
    }

    /**
     * All three constructors set inflater before calling this, because the inflate below needs it.
     */
    public void init() {
        // Passing true attaches the front layout to this view, so later findViewById calls on this
        // view also find its children.
        View v = inflater.inflate(R.layout.front, this, true);

        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        menuName = (TextView)v.findViewById(R.id.menuName);
        menuName.setTypeface(fontRegular);

        settingsButtonParent = (LinearLayout)v.findViewById(R.id.settingsButtonParent);
        settingsButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showPopup();
            }
        });

        menuButtonParent = (LinearLayout)v.findViewById(R.id.menuButtonParent);
        menuButton =  (AppCompatImageView)v.findViewById(R.id.menuButton);
        menuButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current page decides the direction. On page 0 the button moves to page 1 and
                // shows the title; on any other page it moves back to 0 and clears the title.
                if(MainActivity.viewPager.getCurrentItem() == 0){
                    menuButton.setImageResource(R.drawable.menu_button);
                    // The drawable is read back after setImageResource so that the newly set image
                    // is the one whose animation is started.
                    animation = ((ImageView)findViewById(R.id.menuButton)).getDrawable();

                    if ( animation instanceof Animatable ) {
                        ((Animatable)animation).start();
                    }

                    menuName.setText(getContext().getText(R.string.title));
                    MainActivity.viewPager.setCurrentItem(1);
                }else{
                    menuButton.setImageResource(R.drawable.back_button);
                    animation = ((ImageView)findViewById(R.id.menuButton)).getDrawable();

                    if ( animation instanceof Animatable ) {
                        ((Animatable)animation).start();
                    }

                    menuName.setText("");
                    MainActivity.viewPager.setCurrentItem(0);
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and wires its two switches straight to preferences, so each
     * change is saved at once instead of when the dialog closes.
     */
    private void showPopup(){
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        final Dialog popup = new Dialog(getContext());
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.settings_dialog);
        // With cancel disabled, the back button and outside taps do nothing, so the close text is
        // the only way to dismiss the dialog.
        popup.setCancelable(false);

        Switch runInBackground = (Switch) popup.findViewById(R.id.backgSwitch);
        Switch workWithWifi = (Switch) popup.findViewById(R.id.wifiSwitch);
        closeDialog = (TextView)popup.findViewById(R.id.closeDialog);

        closeDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press time is stored in a field and compared on ACTION_UP. For
                        // example, a press at t=1000 released at t=1150 lasts 150 ms, which is
                        // under 200, so the dialog closes; a release at t=1300 only resets the
                        // color.
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        closeDialog.setBackgroundColor(getResources().getColor(R.color.behind_result_virus));
                        break;
                    case MotionEvent.ACTION_UP:
                        closeDialog.setBackgroundColor(getResources().getColor(R.color.background));
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if(clickDuration < MAX_CLICK_DURATION) {
                            popup.dismiss();
                        }
                    // ACTION_UP falls through to here without a break. Because default only
                    // breaks, the fall-through has no further effect.
                    default:
                        break;
                }
                // Returning true consumes the whole gesture, so this touch listener also decides
                // when the close text acts as a click.
                return true;
            }
        });

        // Each switch is only ever set to false here. When the saved flag is true, the switch
        // keeps whatever state the layout gives it.
        if(!sharedPref.getBoolean("background", false))
            runInBackground.setChecked(false);

        if(!sharedPref.getBoolean("wifi", false))
            workWithWifi.setChecked(false);

        runInBackground.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is saved before the notification
                // is changed below.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("background", isChecked);
                editor.commit();

                // Turning background mode on shows the ongoing notification, and turning it off
                // cancels it with the same id.
                if(isChecked){
                    AntivirusNotification.show(getContext(), getContext().getString(R.string.notification_name),
                            getContext().getString(R.string.notification_text_run));
                }else{
                    AntivirusNotification.close(getContext());
                }
            }
        });

        workWithWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("wifi", isChecked);
                editor.commit();
            }
        });

        popup.show();
    }
}
