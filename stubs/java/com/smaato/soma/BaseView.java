package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** Stand-in for Smaato's banner base view (no ad server here): a solid colour with the word "Ad". */
public class BaseView extends TextView {

    public BaseView(Context context) {
        super(context);
        setText("Ad");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(230, 81, 0));
    }
}
