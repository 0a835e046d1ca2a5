package com.priradex.kouyu.priradex_sdk.ui.whiteboard;

import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawText;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class's whiteboard: for each courseware page, the teacher's strokes and texts in the order
 * they arrived. Pages are redrawn from here, so a page keeps its drawing when the pager rebuilds
 * its view. Entering another class starts an empty board.
 */
public class WhiteboardManager {
    private static WhiteboardManager instance;

    private String classId;
    private String teacherId;
    private final Map<Integer, List<Object>> pages = new HashMap<>();
    /**
     * uuids already stored, so one message reaching two subscribers is drawn once.
     */
    private final Set<String> uuids = new HashSet<>();

    private WhiteboardManager() {
    }

    public static synchronized WhiteboardManager getInstance() {
        if (instance == null) {
            instance = new WhiteboardManager();
        }
        return instance;
    }

    /**
     * A different classId clears the board; the same class keeps what was drawn.
     */
    public synchronized void init(String classId, String teacherId) {
        if (!TextUtils.equals(this.classId, classId)) {
            clearAll();
        }
        this.classId = classId;
        this.teacherId = teacherId;
    }

    public String getClassId() {
        return classId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    /**
     * Only the teacher draws. Without a known teacher id every sender is accepted.
     */
    public boolean acceptSender(String sender) {
        if (TextUtils.isEmpty(teacherId) || "0".equals(teacherId)) {
            return true;
        }
        return teacherId.equals(sender);
    }

    public synchronized boolean addLine(String uuid, MsgWhiteboardDrawline.Data line) {
        return add(uuid, line.page, line);
    }

    public synchronized boolean addText(String uuid, MsgWhiteboardDrawText.Data text) {
        return add(uuid, text.page, text);
    }

    private boolean add(String uuid, int page, Object item) {
        if (uuid != null && !uuids.add(uuid)) {
            return false;
        }
        List<Object> items = pages.get(page);
        if (items == null) {
            items = new ArrayList<>();
            pages.put(page, items);
        }
        items.add(item);
        return true;
    }

    /**
     * The page's strokes (MsgWhiteboardDrawline.Data) and texts (MsgWhiteboardDrawText.Data) in
     * drawing order; a copy, empty for a page never drawn on.
     */
    public synchronized List<Object> getItems(int page) {
        List<Object> items = pages.get(page);
        if (items == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(items);
    }

    public synchronized void clearPage(int page) {
        pages.remove(page);
    }

    public synchronized void clearAll() {
        pages.clear();
        uuids.clear();
    }
}
