/*
 * Adapter with a fixed count of one that shows the item_no_network layout as its only row.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.R;

public class NoNetworkAdapter extends RecyclerView.Adapter  {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_network, parent, false);
        return new NetworkView(view);

    }

    /**
     * Plain holder with no view references, since the row has no data to bind.
     */
    private static class NetworkView extends RecyclerView.ViewHolder{

        public NetworkView(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Nothing to bind, because the inflated layout is static.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
