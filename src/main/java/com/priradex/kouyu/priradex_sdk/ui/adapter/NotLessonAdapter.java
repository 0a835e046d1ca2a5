/*
 * Adapter with a fixed count of one that shows the item_not_lesson layout as its only row.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.R;

public class NotLessonAdapter extends RecyclerView.Adapter {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_not_lesson, parent, false);
        return new LessonViewHolder(view);

    }

    /**
     * Plain holder with no view references, since the row carries no data.
     */
    private static class LessonViewHolder extends RecyclerView.ViewHolder{

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Left empty because the layout needs no per-position data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
