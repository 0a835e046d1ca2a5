/*
 * Feeds a horizontal pager with one PageView per courseware entry of the held data bean, so the
 * item count and every page's image path come from dataBean.getCourseware(). onCreateViewHolder
 * records the parent's measured size, and each bind gives the page that size, its position, the
 * drawLine flag and the entry's content string, then starts the image load.
 */
package com.priradex.kouyu.priradex_sdk.ui.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PagerHolder>{

    private int width;
    private int height;
    private String path;
    /**
     * Defaults to true, so pages built through the one-argument constructor show their drawing
     * layer.
     */
    private boolean drawLine = true;

    public ClassInfo.DataBean dataBean;

    public PageAdapter(ClassInfo.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public PageAdapter(ClassInfo.DataBean dataBean,boolean line) {
        this.dataBean = dataBean;
        drawLine = line;
    }

    @NonNull
    @Override
    public PagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured on every holder creation; if the parent has not been measured yet, both are 0
        // and the bound pages get zero size.
        width = parent.getMeasuredWidth();
        height = parent.getMeasuredHeight();
        return  new PagerHolder(new PageView(parent.getContext(),null));
    }

    @Override
    public void onBindViewHolder(@NonNull PagerHolder holder, int position) {

        setPageView(holder,position);

    }

    private void setPageView(PagerHolder holder, int position) {
        holder.pageView.setTag(position);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
        holder.pageView.setLayoutParams(layoutParams);
        holder.pageView.setPageNum(position,width,height);
        String path = dataBean.getCourseware().get(position).getContent();
        // The flag is stored first, since setBitmap applies it.
        holder.pageView.setDrawlineviewVisibility(drawLine);
        holder.pageView.setBitmap(path,position);
    }

    private void setVideoPageView(PagerHolder holder, int position) {
        holder.videoPageView.setSize(width,height);
        holder.videoPageView.setPlayClick("https://cdn.example/media/sample.mp4",dataBean.getCourseware().get(position).getTitle(),dataBean.getCourseware().get(position).getContent());
        holder.videoPageView.setCover(dataBean.getCourseware().get(position).getContent());
    }

    @Override
    public int getItemCount() {
        // onBindViewHolder reads the same list by position, so a bound position always has an
        // entry here.
        return dataBean.getCourseware().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so onCreateViewHolder always builds a PageView holder and
        // videoPageView stays null in bound holders.
        return 0;
    }

    /**
     * Each constructor fills only the field matching the view it was given, leaving the other
     * null.
     */
    class PagerHolder extends RecyclerView.ViewHolder {
        PageView pageView;
        VideoPageView videoPageView;
        public PagerHolder(@NonNull PageView itemView) {
            super(itemView);
            pageView = itemView;
        }
        public PagerHolder(@NonNull VideoPageView itemView) {
            super(itemView);
            videoPageView = itemView;
        }
    }
}
