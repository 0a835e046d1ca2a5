/*
 * Binds ExpenseLesson records into item_expend rows showing how many hours each entry consumed and
 * when it finished, with the date formatted by DateUtil.
 */
package com.priradex.kouyu.priradex_sdk.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.bean.ExpenseLesson;
import com.priradex.kouyu.priradex_sdk.util.DateUtil;

public class ExpendHourAdpater extends BaseQuickAdapter<ExpenseLesson.DataBean.RecordsBean, BaseViewHolder> {

    public ExpendHourAdpater() {
        super(R.layout.item_expend, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExpenseLesson.DataBean.RecordsBean item) {
        // Source 2 labels the row as a completed course and source 7 as a booked course; other
        // source values do not set tv_yuyue here.
        if(item.getSource() ==2){
            helper.setText(R.id.tv_yuyue,"完成课程");
        }else if(item.getSource() ==7){

            helper.setText(R.id.tv_yuyue,"预约课程");
        }
        // Hours become text by string concatenation; the time line joins the lesson date and the
        // weekday with a tab.
        helper
                .setText(R.id.tv_num,item.getExpensiveHour() +"")
                .setText(R.id.tv_time, DateUtil.lessonDate(item.getFinishTime())+"\t" + DateUtil.weekDay(item.getFinishTime()));
    }
}
