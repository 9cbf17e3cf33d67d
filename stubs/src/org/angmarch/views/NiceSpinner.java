package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for the NiceSpinner library, which no registry here serves: shows the selected item;
 * a tap lists the items and a pick selects one and tells the listener. setSelectedIndex does not
 * tell it.
 */
public class NiceSpinner extends TextView implements View.OnClickListener {
    private CharSequence[] items = {};
    private AdapterView.OnItemSelectedListener listener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void attachDataSource(List<String> dataset) {
        items = dataset.toArray(new CharSequence[0]);
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        setText(items[position]);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setSelectedIndex(which);
                if (listener != null) {
                    listener.onItemSelected(null, NiceSpinner.this, which, which);
                }
            }
        }).show();
    }
}
