package com.torlatro.movil.destructaviruspro.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.torlatro.movil.destructaviruspro.R;

/**
 * Table row that carries an id and a package name and consumes all of its own touches.
 */
public class ResultRow extends LinearLayout implements View.OnTouchListener {
    private int id;
    private String pack;

    public ResultRow(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public ResultRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public ResultRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    /**
     * getID() and getPack() return 0 and null until this runs.
     */
    public void addData(int id, String pack){
        this.id = id;
        this.pack = pack;
    }

    public int getID(){
        return id;
    }

    public String getPack(){
        return pack;
    }

    /**
     * Every branch sets the same color. Returning true keeps the whole gesture for this row, so a
     * click listener on it would not fire.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getX() < 0 || motionEvent.getY() < 0
                || motionEvent.getX() > getMeasuredWidth() || motionEvent.getY() > getMeasuredHeight()){
            this.setBackgroundColor(getResources().getColor(R.color.results_backg));
        }
        else{
            this.setBackgroundColor(getResources().getColor(R.color.results_backg));
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                this.setBackgroundColor(getResources().getColor(R.color.results_backg));
                break;
        }

        return true;
    }
}
