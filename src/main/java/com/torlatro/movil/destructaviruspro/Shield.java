/*
 * A background thread that restarts an animated drawable on the UI thread every six seconds until
 * sleep is called. run sets the status flag, starts the animation once, then loops: it posts a
 * restart and then waits 6000 ms.
 */
package com.torlatro.movil.destructaviruspro;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class Shield extends Thread{
    private Activity activity;
    private Drawable animation;
    private boolean status = false;

    public Shield(Activity activity, Drawable animation){
        this.activity = activity;
        this.animation = animation;
    }

    /**
     * Only clears the flag. The loop sees it after its current 6000 ms wait, so the thread can
     * take up to six seconds to end.
     */
    public void sleep(){
        status = false;
    }

    @Override
    public void run(){
        status = true;
        try {
            // heavy animation
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( animation instanceof Animatable ) {
                        ((Animatable)animation).start();
                    }
                }
            });

            while(status){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // heavy animation
                        if (animation instanceof Animatable && status ) {
                            ((Animatable)animation).start();
                        }
                    }
                });
                Thread.sleep(6000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
