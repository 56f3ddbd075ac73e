package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the material colour picker dialog: a preview of the colour, a red, green and blue
 * slider (0..255) and an "OK" button with the app's id okColorButton; the caller listens to the button.
 */
public class ColorPicker extends Dialog {
    private final View preview;
    private final SeekBar red;
    private final SeekBar green;
    private final SeekBar blue;

    public ColorPicker(Activity activity, int r, int g, int b) {
        super(activity);
        Context context = getContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 4));
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showColor();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showColor();
            }
        };
        red = addSlider(content, r, update);
        green = addSlider(content, g, update);
        blue = addSlider(content, b, update);
        Button ok = new Button(context);
        ok.setText("OK");
        // The id is looked up by name in the app's own resources; if the app defines none, the
        // button keeps no id and cannot be found as okColorButton, unlike the library, whose own
        // layout always carries that id.
        int okId = context.getResources().getIdentifier("okColorButton", "id", context.getPackageName());
        if (okId != 0) {
            ok.setId(okId);
        }
        content.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        showColor();
    }

    private static SeekBar addSlider(LinearLayout parent, int value, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar slider = new SeekBar(parent.getContext());
        slider.setMax(255);
        slider.setProgress(Math.max(0, Math.min(255, value)));
        slider.setOnSeekBarChangeListener(listener);
        parent.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return slider;
    }

    private void showColor() {
        preview.setBackgroundColor(getColor());
    }

    /** The colour the sliders show, opaque. */
    public int getColor() {
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }
}
