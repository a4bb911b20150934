package com.torlatro.movil.destructaviruspro.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Counts the installed apps off the UI thread and shows the number in the given view.
 */
public class AppCounter extends AsyncTask<Void, Void, Integer> {
    private Activity activity;
    private TextView allFile;

    public AppCounter(Activity activity, TextView allFile){
        this.activity = activity;
        this.allFile = allFile;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return activity.getPackageManager().getInstalledPackages(0).size();
    }

    @Override
    protected void onPostExecute(Integer count) {
        allFile.setText("" + count);
    }
}
