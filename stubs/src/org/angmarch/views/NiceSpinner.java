package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.List;

/**
 * Stand-in for the NiceSpinner library, which no registry here serves: the MaterialSpinner
 * stand-in, with NiceSpinner's names for what this app calls.
 */
public class NiceSpinner extends MaterialSpinner {

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachDataSource(List<String> dataset) {
        setItems(dataset.toArray(new CharSequence[0]));
    }

    /**
     * The listener gets null for the AdapterView, where NiceSpinner passes its drop-down list.
     */
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                listener.onItemSelected(null, view, position, id);
            }
        });
    }
}
