/*
 * Shows finished classes two to a row, where each adapter item is a list of records. The first
 * record fills the csl_one card, and the second, if present, fills csl_two. An empty list is a
 * footer row that hides both cards and shows a load-more or no-more hint chosen by hasMore, which
 * setHasMore changes.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.FinishClass;

import java.util.ArrayList;

public class FinishClassListAdpater extends BaseQuickAdapter<ArrayList<FinishClass.DataBean.RecordsBean>, BaseViewHolder> {

    private Context context;
    /**
     * Read only when an empty-list item is bound; changing it does not rebind rows already on
     * screen.
     */
    private boolean hasMore =true;
    public FinishClassListAdpater(Context context) {
        super(R.layout.item_finishclass_list, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArrayList<FinishClass.DataBean.RecordsBean> item) {
        // The empty list marks the footer row. Both cards are hidden and the footer shows a
        // drag-to-load prompt when hasMore is true, or a no-more message otherwise.
        if(item.size() == 0){
            helper.setGone(R.id.csl_two,true)
                    .setGone(R.id.csl_one, true)
                    .setGone(R.id.llyt_footview,false)
                    .setText(R.id.tv_foot,hasMore ? "拖动加载" :"没有更多了");
        }else{
            Glide.with(context).load(item.get(0).getCoverImg()).into((ImageView) helper.getView(R.id.iv_lesson));
            helper.setText(R.id.tv_mcName, item.get(0).getMcName() + item.get(0).getMlName())
                    .setText(R.id.tv_muName, item.get(0).getMuName())
                    .setText(R.id.tv_lesson_title, item.get(0).getTitle())
                    .setText(R.id.tv_hour, item.get(0).getBeginTime())
                    .setGone(R.id.csl_one, false)
                    .setGone(R.id.llyt_footview,true);
            // Records past the second are not shown. With only one record the second card is
            // hidden, so a reused row does not keep old content there.
            if (item.size() >= 2) {
                Glide.with(context).load(item.get(1).getCoverImg()).into((ImageView) helper.getView(R.id.iv_lesson2));
                helper.setText(R.id.tv_mcName2, item.get(1).getMcName() + item.get(1).getMlName())
                        .setText(R.id.tv_muName2, item.get(1).getMuName())
                        .setText(R.id.tv_lesson_title2, item.get(1).getTitle())
                        .setText(R.id.tv_hour2, item.get(1).getBeginTime())
                        .setGone(R.id.csl_two, false)
                        .setGone(R.id.llyt_footview,true);

            } else {
                helper.setGone(R.id.csl_two, true);
            }
        }

    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
