package com.priradex.kouyu.priradex_sdk.ui.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawText;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawline;

import java.util.List;

/**
 * Transparent overlay on one courseware page that draws the teacher's strokes and texts kept for
 * that page in WhiteboardManager. Positions are stored as fractions of the page, so they are
 * scaled to this view's size on every draw. It never takes touches.
 */
public class DrawLineView extends View {

    /**
     * Pen colours; the pen colour is used for a stroke or text whose message names none.
     */
    public enum LineColor {
        RED("#FF3B30"),
        ORANGE("#FF9500"),
        YELLOW("#FFCC00"),
        GREEN("#34C759"),
        BLUE("#007AFF"),
        PURPLE("#AF52DE"),
        BLACK("#000000"),
        WHITE("#FFFFFF");

        public final String hex;

        LineColor(String hex) {
            this.hex = hex;
        }

        public int getColor() {
            return Color.parseColor(hex);
        }
    }

    private static final float DEFAULT_LINE_WIDTH = 0.005f;
    private static final float DEFAULT_TEXT_SIZE = 0.05f;

    private int pageNum = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DrawLineView(Context context) {
        this(context, null);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Binds the view to a courseware page and redraws that page's drawing.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        invalidate();
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (pageNum < 0 || w == 0 || h == 0) {
            return;
        }
        List<Object> items = WhiteboardManager.getInstance().getItems(pageNum);
        for (Object item : items) {
            if (item instanceof MsgWhiteboardDrawline.Data) {
                drawLine(canvas, (MsgWhiteboardDrawline.Data) item, w, h);
            } else if (item instanceof MsgWhiteboardDrawText.Data) {
                drawText(canvas, (MsgWhiteboardDrawText.Data) item, w, h);
            }
        }
    }

    private void drawLine(Canvas canvas, MsgWhiteboardDrawline.Data line, int w, int h) {
        if (line.points == null || line.points.isEmpty()) {
            return;
        }
        linePaint.setColor(parseColor(line.color));
        float width = (line.width > 0 ? line.width : DEFAULT_LINE_WIDTH) * w;
        linePaint.setStrokeWidth(Math.max(1f, width));
        MsgWhiteboardDrawline.Point first = line.points.get(0);
        if (line.points.size() == 1) {
            // A single point is a dot as wide as the pen.
            linePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(first.x * w, first.y * h, Math.max(1f, width) / 2, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            return;
        }
        path.reset();
        path.moveTo(first.x * w, first.y * h);
        for (int i = 1; i < line.points.size(); i++) {
            MsgWhiteboardDrawline.Point p = line.points.get(i);
            path.lineTo(p.x * w, p.y * h);
        }
        canvas.drawPath(path, linePaint);
    }

    private void drawText(Canvas canvas, MsgWhiteboardDrawText.Data text, int w, int h) {
        if (TextUtils.isEmpty(text.text)) {
            return;
        }
        textPaint.setColor(parseColor(text.color));
        float size = (text.size > 0 ? text.size : DEFAULT_TEXT_SIZE) * h;
        textPaint.setTextSize(Math.max(1f, size));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float x = text.x * w;
        // (x, y) is the top-left corner, so the first baseline sits one ascent below it.
        float baseline = text.y * h - fm.ascent;
        for (String line : text.text.split("\n")) {
            canvas.drawText(line, x, baseline, textPaint);
            baseline += lineHeight;
        }
    }

    /**
     * #RRGGBB, #AARRGGBB or a LineColor name; anything else gives the pen colour (red by default).
     */
    public static int parseColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            for (LineColor c : LineColor.values()) {
                if (c.name().equalsIgnoreCase(color)) {
                    return c.getColor();
                }
            }
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException ignored) {
            }
        }
        LineColor pen = InClassInfo.penColor != null ? InClassInfo.penColor : LineColor.RED;
        return pen.getColor();
    }
}
