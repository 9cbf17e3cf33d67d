/*
 * Lists saved history entries in a RecyclerView, or shows an empty-state view when there are none.
 * getInstance hands out one lazily created fragment. onViewCreated sets up the list and the
 * database helper, and onResume reloads every row each time the fragment returns, so entries saved
 * elsewhere appear. The empty-state link moves the host MainActivity's pager to its first page.
 */
package com.free.camera.translator.view.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.camera.translator.R;
import com.free.camera.translator.controller.adapter.RVHistoryAdapter;
import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.model.History;
import com.free.camera.translator.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Shared instance that getInstance creates once and then returns each time.
     */
    private static HistoryFragment instance;
    private TextView letTransText;
    private View emptyView;
    private RecyclerView historyList;
    private HistoryHelper historyHelper;
    private ArrayList<History> histories;

    public static HistoryFragment getInstance() {
        if (instance == null) {
            instance = new HistoryFragment();
            instance.setArguments(new Bundle());
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.v_empty);
        letTransText = (TextView) view.findViewById(R.id.tvLetTrans);
        letTransText.setOnClickListener(this);
        historyList = (RecyclerView) view.findViewById(R.id.rv_history);
        // Adapter changes cannot alter the list's own size, so content updates skip a full
        // relayout.
        historyList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        historyList.setLayoutManager(linearLayoutManager);
        historyHelper = HistoryHelper.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        histories = historyHelper.getAll();
        // An empty result hides the list and shows the empty view instead.
        if (histories.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        } else {
            // Rows appear in reverse of the order getAll returns; a new adapter is built on every
            // resume.
            Collections.reverse(histories);
            emptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);

            RVHistoryAdapter adapterHistory = new RVHistoryAdapter(getActivity(), this, histories);
            historyList.setAdapter(adapterHistory);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLetTrans:
                ((MainActivity) getActivity()).viewPager.setCurrentItem(0);
                break;
        }
    }
}
