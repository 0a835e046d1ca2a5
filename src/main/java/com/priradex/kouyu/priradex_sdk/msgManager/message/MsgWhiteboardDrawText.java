package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "paint_text": a text written on a courseware page,
 * {"data":{"page":0,"text":"apple","x":0.3,"y":0.4,"color":"#FF3B30","size":0.05}}.
 * (x, y) is the top-left corner of the text as fractions of the page's width and height, and size
 * is the text height as a fraction of the page height. Lines break at \n.
 */
public class MsgWhiteboardDrawText extends MsgHead {
    public Data data;

    public static class Data {
        public int page;
        public String text;
        public float x;
        public float y;
        public String color;
        public float size;
    }
}
