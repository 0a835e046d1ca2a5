/*
 * Binds ranking records into item_rank_list rows. Each row gets an avatar via Glide, a medal image
 * for the top three or a numbered badge for the rest, and the star count and nickname from the
 * record's student.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.RankList;

public class RankListAdpater extends BaseQuickAdapter<RankList.DataBean.RecordsBean, BaseViewHolder> {

    private Context context;
    public RankListAdpater(Context context) {
        super(R.layout.item_rank_list, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RankList.DataBean.RecordsBean item) {
        // Memory caching stays on, and dontAnimate drops Glide's transition, so avatars appear at
        // once while rows scroll.
        Glide.with(context).load(item.getStudent().getAvatar()).skipMemoryCache(false).dontAnimate().into((ImageView) helper.getView(R.id.iv_header));
        // reset state left over from a recycled view
        helper.setVisible(R.id.iv_rank,true);
        helper.setVisible(R.id.tv_rank2,false);
        // Ranks 1, 2 and 3 put the matching medal drawable in iv_rank. Rank 7, for example, falls
        // to the else branch: iv_rank is hidden and tv_rank2 shows "7" on the ranklist_bgd
        // background.
        if(item.getRank() ==1){
            helper.setImageResource(R.id.iv_rank,R.drawable.icon_first);
        }else if(item.getRank() ==2){
            helper.setImageResource(R.id.iv_rank,R.drawable.icon_second);
        }else if(item.getRank() ==3){
            helper.setImageResource(R.id.iv_rank,R.drawable.icon_third);
        }else{
            helper.setVisible(R.id.iv_rank,false);
            helper.setVisible(R.id.tv_rank2,true);
            helper.setBackgroundResource(R.id.tv_rank2,R.drawable.ranklist_bgd);
            helper.setText(R.id.tv_rank2, ""+item.getRank());

        }

        // The star total is converted to text by concatenating it with an empty string.
        helper.setText(R.id.tv_star, ""+ item.getTotalStar())
                .setText(R.id.tv_name, item.getStudent().getNickname());
    }
}
