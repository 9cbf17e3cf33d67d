/*
 * Binds a list of History rows to item_history views for a RecyclerView, one source text and its
 * translation per row. The adapter reads the list it was given on every bind and count, so the
 * owner changes rows by changing that list.
 */
package com.free.camera.translator.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.camera.translator.R;
import com.free.camera.translator.model.History;
import com.free.camera.translator.view.fragment.main.HistoryFragment;

import java.util.ArrayList;

/** Shows each saved text above its translation. */
public class RVHistoryAdapter extends RecyclerView.Adapter<RVHistoryAdapter.ViewHolder> {
    private final Context context;
    /**
     * The caller's list itself, not a copy: rows added or removed there show once the owner
     * notifies the adapter.
     */
    private final ArrayList<History> histories;

    public RVHistoryAdapter(Context context, HistoryFragment fragment, ArrayList<History> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvText.setText(histories.get(position).getText());
        holder.tvTrans.setText(histories.get(position).getTrans());
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;
        final TextView tvTrans;

        ViewHolder(View itemView) {
            super(itemView);
            tvText = (TextView) itemView.findViewById(R.id.tvText);
            tvTrans = (TextView) itemView.findViewById(R.id.tvTrans);
        }
    }
}
