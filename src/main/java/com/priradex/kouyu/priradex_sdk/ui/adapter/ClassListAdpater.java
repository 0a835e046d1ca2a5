/*
 * Binds waiting-class records into item_class_list rows: the cover image is loaded with Glide and
 * four text fields are filled from each record.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.WaitClass;

public class ClassListAdpater extends BaseQuickAdapter<WaitClass.DataBean.RecordsBean, BaseViewHolder> {

    /**
     * Context used for Glide.with when loading cover images.
     */
    public Context context;

    public ClassListAdpater(Context context) {
        super(R.layout.item_class_list, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WaitClass.DataBean.RecordsBean item) {
        Glide.with(context).load(item.getCoverImg()).into((ImageView) helper.getView(R.id.iv_lesson));
        // The course and lesson names are joined with no separator, so "A" and "B" show as "AB";
        // tv_week receives the begin time string as it is.
        helper.setText(R.id.tv_mcName, item.getMcName() + item.getMlName())
                .setText(R.id.tv_muName, item.getMuName())
                .setText(R.id.tv_lesson_title, item.getTitle())
                .setText(R.id.tv_week, item.getBeginTime());


    }
}
