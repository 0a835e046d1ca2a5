package com.priradex.kouyu.priradex_sdk.msgManager.action;

import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.Events;
import com.priradex.kouyu.priradex_sdk.ui.banner.ViewPagerRecyclerView;
import com.priradex.kouyu.priradex_sdk.ui.frgament.TeachClassFragment;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.DrawLineView;

import rx.functions.Action1;

/**
 * Handles the debounced bus, which delivers an event only after 300 ms without a newer one. A
 * whiteboard change (CODE_DRAW_CHANGED) for a page that was not laid out when it arrived is
 * redrawn here, once the pager has settled: the page named in the event and the page on screen.
 */
public class DebounceAction implements Action1<Events<?>> {

    private final ViewPagerRecyclerView pager;
    private final TeachClassFragment fragment;

    public DebounceAction(ViewPagerRecyclerView pager, TeachClassFragment fragment) {
        this.pager = pager;
        this.fragment = fragment;
    }

    @Override
    public void call(Events<?> event) {
        if (event == null || event.code != Events.CODE_DRAW_CHANGED || pager == null) {
            return;
        }
        if (event.content instanceof Integer) {
            redraw((Integer) event.content);
        }
        int current = fragment.getCurrentMaterialPage();
        if (!(event.content instanceof Integer) || (Integer) event.content != current) {
            redraw(current);
        }
    }

    private void redraw(int page) {
        DrawLineView view = MessageAction.findDrawLineView(pager, page);
        if (view != null) {
            view.invalidate();
        }
    }
}
