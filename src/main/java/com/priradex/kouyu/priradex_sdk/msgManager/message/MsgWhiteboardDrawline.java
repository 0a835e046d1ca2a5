package com.priradex.kouyu.priradex_sdk.msgManager.message;

import java.util.List;

/**
 * type "paint_line": one stroke on a courseware page,
 * {"data":{"page":0,"color":"#FF3B30","width":0.005,"points":[{"x":0.1,"y":0.2},...]}}.
 * Coordinates and width are fractions of the page's width (x, width) and height (y), so the stroke
 * lands on the same spot at any screen size. color is #RRGGBB, #AARRGGBB or a DrawLineView.LineColor
 * name; when absent the pen colour is used.
 */
public class MsgWhiteboardDrawline extends MsgHead {
    public Data data;

    public static class Data {
        public int page;
        public String color;
        public float width;
        public List<Point> points;
    }

    public static class Point {
        public float x;
        public float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
