package com.jaredrummler.materialspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the MaterialSpinner library, which no registry here serves: shows the selected
 * item; a tap lists the items and a pick selects one and tells the listener. setSelectedIndex
 * does not tell it.
 */
public class MaterialSpinner extends TextView implements View.OnClickListener {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner view, int position, long id, Object item);
    }

    private CharSequence[] items = {};
    private OnItemSelectedListener listener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setItems(CharSequence... items) {
        this.items = items;
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        setText(items[position]);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap here opens a platform AlertDialog list, where the library shows a dropdown popup
        // under the spinner.
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelectedIndex(which);
                if (listener != null) {
                    listener.onItemSelected(MaterialSpinner.this, which, which, items[which]);
                }
            }
        }).show();
    }
}
