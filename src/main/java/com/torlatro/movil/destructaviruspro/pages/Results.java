/*
 * Shows the apps a scan has flagged as rows in a table. addRow can be called from another thread,
 * and clear empties the table. On each resume, rows whose package is no longer installed are
 * removed and MainPage's infected count is lowered by one for each. Each row's delete button asks
 * the system to uninstall that package. The inflater, container, table and empty message are
 * static, so onCreateView must run before addRow or clear is called.
 */
package com.torlatro.movil.destructaviruspro.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.torlatro.movil.destructaviruspro.R;
import com.torlatro.movil.destructaviruspro.custom.ResultRow;

import java.util.Calendar;
import java.util.List;

public class Results extends Fragment {
    /**
     * Static fields hold the views from the most recent onCreateView, so they are shared by all
     * instances of this fragment.
     */
    private static LayoutInflater inflater;
    private static ViewGroup container;
    /**
     * Set only by the one-argument constructor. addRow and clear both call methods on it.
     */
    private Activity activity;
    private static View view;
    private static TableLayout table;
    private Typeface fontRegular;
    private Typeface fontThin;

    private static TextView emptyResult;

    public Results(){}

    @SuppressLint("ValidFragment")
    public Results(Activity activity){
        this.activity = activity;
    }

    /**
     * Rows are compared against the installed packages again on every resume, such as when the
     * user comes back from the uninstall screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // repaint list if package doesnt exists any more
        // set minus to MainPage
        for(int i = 0; i < table.getChildCount(); i++){
            ResultRow view = (ResultRow)table.getChildAt(i);
            if(!isPackageExisted(view.getPack())) { // garbage found and uninstall, delete row
                table.removeViewAt(i);
                // Removing a row moves the following rows down by one, so i is stepped back to
                // check the row that now sits at i. For example, with rows A, B, C and B removed
                // at i=1, C moves to index 1 and is checked next.
                i--;
                MainPage.setInfectedFileMinus();
            }
        }
    }

    /**
     * Loads the full list of installed applications on every call and compares package names one
     * by one. The result is true only when an exact match is found.
     */
    public boolean isPackageExisted(String targetPackage){
        boolean exists = false;
        PackageManager pm = getContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Results.inflater = inflater;
        Results.container = container;

        view = inflater.inflate(R.layout.results_viewpage, container, false);
        table = (TableLayout)view.findViewById(R.id.result_table);

        fontRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        fontThin = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Thin.ttf");

        emptyResult = (TextView)view.findViewById(R.id.virusMessage);
        emptyResult.setTypeface(fontRegular);

        return view;
    }

    /**
     * May be called off the UI thread: the row is built here but added to the table through
     * runOnUiThread. Any exception is printed and the row is left out.
     */
    public void addRow(String name, final String pack){
        try {
            final ResultRow view = (ResultRow) inflater.inflate(R.layout.results_row, container, false);
            // The id is 1 for every row, so only the package name tells rows apart.
            view.addData(1, pack);

            TextView programName = (TextView) view.findViewById(R.id.programName);
            programName.setTypeface(fontRegular);
            programName.setText(name);

            // row touch feedback
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getX() < 0 || motionEvent.getY() < 0
                            || motionEvent.getX() > view.getMeasuredWidth() || motionEvent.getY() > view.getMeasuredHeight()) {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    }

                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundColor(view.getResources().getColor(R.color.results_backg));
                            break;
                    }

                    return true;
                }
            });


            ImageView deleteButton = (ImageView) view.findViewById(R.id.programDelete);
            deleteButton.setOnTouchListener(new View.OnTouchListener() {
                // Matches FrontView's tap limit: only a press shorter than 200 ms starts an
                // uninstall.
                private static final int MAX_CLICK_DURATION = 200;
                private long startClickTime;

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    // The bounds checked are the row's, and it is the row that is recolored, so
                    // pressing the delete button also highlights the whole row.
                    if (motionEvent.getX() < 0 || motionEvent.getY() < 0
                            || motionEvent.getX() > view.getMeasuredWidth() ||
                            motionEvent.getY() > view.getMeasuredHeight()) {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#FF1E1E1E"));
                    }

                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundColor(view.getResources().getColor(R.color.results_backg));
                            break;
                    }

                    // This second switch times the press. Down records the start time, and up
                    // measures how long the press lasted.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                            if(clickDuration < MAX_CLICK_DURATION) {
                                // Uninstall this app
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                // ACTION_DELETE with a package: URI asks the system to uninstall
                                // that package, and the system shows its own confirmation. Any row
                                // removal then happens in onResume.
                                intent.setData(Uri.parse("package:" + pack));
                                activity.startActivity(intent);
                            }
                        // ACTION_UP falls through to here without a break. Because default only
                        // breaks, the fall-through has no further effect.
                        default:
                            break;
                    }

                    return true;
                }
            });


            // Table changes must happen on the UI thread. Showing a row also hides the "empty"
            // message.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyResult.setVisibility(View.INVISIBLE);
                    table.addView(view);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the work to the UI thread, so the table is emptied after this method returns, not
     * during the call.
     */
    public void clear(){
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    table.removeAllViews();
                    try {
                        // Shows the "empty" message again now that the table has no rows.
                        emptyResult.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
