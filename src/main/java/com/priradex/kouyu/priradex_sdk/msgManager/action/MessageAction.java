package com.priradex.kouyu.priradex_sdk.msgManager.action;

import android.view.View;

import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgErasureME;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawText;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawline;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardErasure;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.Events;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.RxBus;
import com.priradex.kouyu.priradex_sdk.ui.banner.ViewPagerRecyclerView;
import com.priradex.kouyu.priradex_sdk.ui.frgament.TeachClassFragment;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.DrawLineView;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.WhiteboardManager;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import rx.functions.Action1;

/**
 * Handles the whiteboard events on the message bus (type 1): the teacher's strokes (106), texts
 * (107) and page clears (108), and the student's own clear (111). Each one updates the page's
 * drawing in WhiteboardManager and redraws that page if it is on screen; a page laid out later
 * draws itself from WhiteboardManager.
 */
public class MessageAction implements Action1<Events<?>> {
    private static final String TAG = "MessageAction";

    private final TeachClassFragment fragment;

    public MessageAction(TeachClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Events<?> event) {
        if (event == null || event.content == null) {
            return;
        }
        try {
            switch (event.code) {
                case Events.CODE_WHITEBOARD_DRAW_LINE: {
                    MsgWhiteboardDrawline msg = event.getContent();
                    if (msg.data == null || !WhiteboardManager.getInstance().acceptSender(msg.sender)) {
                        return;
                    }
                    if (WhiteboardManager.getInstance().addLine(msg.uuid, msg.data)) {
                        refresh(msg.data.page);
                    }
                    break;
                }
                case Events.CODE_WHITEBOARD_TEXT: {
                    MsgWhiteboardDrawText msg = event.getContent();
                    if (msg.data == null || !WhiteboardManager.getInstance().acceptSender(msg.sender)) {
                        return;
                    }
                    if (WhiteboardManager.getInstance().addText(msg.uuid, msg.data)) {
                        refresh(msg.data.page);
                    }
                    break;
                }
                case Events.CODE_WHITEBOARD_ERASURE: {
                    MsgWhiteboardErasure msg = event.getContent();
                    if (!WhiteboardManager.getInstance().acceptSender(msg.sender)) {
                        return;
                    }
                    // Without a page the clear applies to the page on screen.
                    int page = msg.data != null && msg.data.page != null
                            ? msg.data.page : currentPage();
                    WhiteboardManager.getInstance().clearPage(page);
                    refresh(page);
                    break;
                }
                case Events.CODE_WHITEBOARD_ERASURE_ME: {
                    MsgErasureME msg = event.getContent();
                    WhiteboardManager.getInstance().clearPage(msg.data.pageNum);
                    refresh(msg.data.pageNum);
                    break;
                }
                default:
                    break;
            }
        } catch (ClassCastException e) {
            LogUtil.e(TAG, "unexpected content for code " + event.code + ": " + e);
        }
    }

    private int currentPage() {
        if (fragment.pageRecyclerView == null) {
            return fragment.getPageNum();
        }
        return fragment.getCurrentMaterialPage();
    }

    /**
     * Redraws the page's overlay now if it is laid out; otherwise asks again on the debounced bus,
     * once the pager has settled.
     */
    private void refresh(int page) {
        DrawLineView view = findDrawLineView(fragment.pageRecyclerView, page);
        if (view != null) {
            view.invalidate();
        } else if (fragment.pageRecyclerView != null) {
            RxBus.getInstance().debounceSend(Events.CODE_DRAW_CHANGED, page);
        }
    }

    /**
     * The DrawLineView of the page's item view, or null when that page is not laid out.
     */
    static DrawLineView findDrawLineView(ViewPagerRecyclerView pager, int page) {
        if (pager == null || pager.getLayoutManager() == null) {
            return null;
        }
        View item = pager.getItemView(page);
        if (item == null) {
            return null;
        }
        View view = item.findViewById(R.id.drawlineview);
        return view instanceof DrawLineView ? (DrawLineView) view : null;
    }
}
