/*
 * Lets the user drag a freely sized crop frame over a target view. Touch-down picks a corner
 * handle, an edge handle or the frame interior, and each move then shifts the matching edges of
 * the RectF from getFrame() in place. Each shift is clamped to the target view's hit rect, the
 * overlay bounds and a 65dp minimum size. Drawing runs the other way: drawFrameBorder reads
 * frameLeft/frameTop as last set by drawFrameShape, draws a thirds grid and corner/edge marks, and
 * re-lays out the handle rects. Handle hit areas therefore follow the frame only after a draw, and
 * they stay empty, so they never hit, until the first border draw.
 */
package com.baidu.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class FreeCropOverlay extends CropOverlay {
    /**
     * Touch hit areas, not drawn shapes; layoutHandles rewrites them in place on each border draw,
     * and resizeFrame compares them by identity.
     */
    private RectF topLeftHandle;
    private RectF topRightHandle;
    private RectF bottomLeftHandle;
    private RectF bottomRightHandle;
    private RectF topHandle;
    private RectF rightHandle;
    private RectF bottomHandle;
    private RectF leftHandle;

    private Paint cornerPaint;
    /**
     * Half the side of each corner box that drawFrameBorder uses to place marks and handles.
     */
    private float cornerLength;

    /**
     * Position of the previous touch event; each move applies the difference from it, not from
     * touch-down.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * -1 means not yet drawn; drawFrameShape then centers the frame in the view once.
     */
    private float frameLeft = -1;
    private float frameTop = -1;

    /**
     * Half-length of the edge-midpoint marks, and the unit for handle margins.
     */
    private int tickLength;

    private Paint gridPaint;

    /**
     * Enforced after the bounds clamp, so a frame at or below these sizes is set to exactly these
     * sizes.
     */
    private float minHeight;
    private float minWidth;

    /**
     * Hit rect of the target view, refreshed at each touch-down that grabs something; all four
     * adjust methods clamp against it.
     */
    private Rect targetHitRect;

    /**
     * Handle or frame grabbed at touch-down; null when nothing is being dragged.
     */
    private RectF activeHandle;

    public FreeCropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeCropOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Moves the bottom edge, clamped to the target view and the minimum height; returns the applied offset.
    private float adjustBottom(RectF frame, float dy) {
        float heightDelta = frame.bottom;
        frame.bottom += dy;
        // The limit is the smaller of the target's bottom and the overlay height. The min-size
        // rule runs after this clamp, so when both can't hold, the minimum height wins and the
        // edge may pass the limit.
        if (frame.bottom > Math.min(targetHitRect.bottom, getHeight())) {
            frame.bottom = Math.min(targetHitRect.bottom, getHeight());
        }
        if (frame.bottom - frame.top <= minHeight) {
            frame.bottom = frame.top + minHeight;
        }
        // Offset actually applied. For example, with bottom 500, dy 40 and limit 520, bottom ends
        // at 520 and 20 is returned; the whole-frame move then passes that 20 on to the top edge.
        heightDelta = frame.bottom - heightDelta;
        return heightDelta;
    }

    // Moves the left edge, clamped to the target view and the minimum width; returns the applied offset.
    private float adjustLeft(RectF frame, float dx) {
        float widthDelta = frame.left;
        frame.left += dx;
        // The left limit is the larger of the target's left and the overlay's own 0.
        if (frame.left < Math.max(targetHitRect.left, 0)) {
            frame.left = Math.max(targetHitRect.left, 0);
        }
        if (frame.right - frame.left <= minWidth) {
            frame.left = frame.right - minWidth;
        }
        widthDelta = frame.left - widthDelta;
        return widthDelta;
    }

    // Moves the right edge, clamped to the target view and the minimum width; returns the applied offset.
    private float adjustRight(RectF frame, float dx) {
        float widthDelta = frame.right;
        frame.right += dx;
        // Same order as the other edges: bounds clamp first, then the minimum width overrides it.
        if (frame.right > Math.min(getWidth(), targetHitRect.right)) {
            frame.right = Math.min(getWidth(), targetHitRect.right);
        }
        if (frame.right - frame.left <= minWidth) {
            frame.right = frame.left + minWidth;
        }
        widthDelta = frame.right - widthDelta;
        return widthDelta;
    }

    // Moves the top edge, clamped to the target view and the minimum height; returns the applied offset.
    private float adjustTop(RectF frame, float dy) {
        float heightDelta = frame.top;
        frame.top += dy;
        // The top limit is the larger of the target's top and 0; the minimum-height rule below can
        // still override it.
        if (frame.top < Math.max(targetHitRect.top, 0)) {
            frame.top = Math.max(targetHitRect.top, 0);
        }
        if (frame.bottom - frame.top <= minHeight) {
            frame.top = frame.bottom - minHeight;
        }

        heightDelta = frame.top - heightDelta;
        return heightDelta;
    }

    private RectF createRect(float startX, float startY, float endX, float endY) {
        return new RectF(startX, startY, endX, endY);
    }

    /**
     * Strokes the frame outline plus two vertical and two horizontal lines at thirds; for example,
     * width 300 puts the verticals at frameLeft+100 and frameLeft+200. It starts from
     * frameLeft/frameTop, not from frame.left/top.
     */
    private void drawGrid(Canvas canvas, float width, float height) {
        Path path = new Path();
        path.moveTo(frameLeft, frameTop);
        path.lineTo(frameLeft + width, frameTop);
        path.lineTo(frameLeft + width, frameTop + height);
        path.lineTo(frameLeft, frameTop + height);
        path.lineTo(frameLeft, frameTop);

        path.moveTo(frameLeft + width / 3, frameTop);
        path.lineTo(frameLeft + width / 3, frameTop + height);

        path.moveTo(frameLeft + width * 2 / 3, frameTop);
        path.lineTo(frameLeft + width * 2 / 3, frameTop + height);

        path.moveTo(frameLeft + width, frameTop + height / 3);
        path.lineTo(frameLeft, frameTop + height / 3);

        path.moveTo(frameLeft + width, frameTop + height * 2 / 3);
        path.lineTo(frameLeft, frameTop + height * 2 / 3);

        canvas.drawPath(path, gridPaint);
    }

    /**
     * Strokes an L at each corner and a short tick at each edge midpoint, all in one path. Corner
     * boxes are 2*cornerLength wide, so each L arm runs cornerLength+tickLength from the corner,
     * e.g. 7dp and 15dp give 22dp arms. Each midpoint tick is 2*tickLength long.
     */
    private void drawCornerMarks(Canvas canvas, RectF topLeft, RectF topRight,
                                 RectF bottomLeft, RectF bottomRight) {
        Path path = new Path();
        path.moveTo((topLeft.right + topRight.left) / 2 - tickLength, topLeft.top);
        path.lineTo((topLeft.right + topRight.left) / 2 + tickLength, topLeft.top);

        path.moveTo(topRight.left - tickLength + cornerLength, topRight.top);
        path.lineTo(topRight.right, topRight.top);
        path.lineTo(topRight.right, topRight.bottom + tickLength - cornerLength);

        path.moveTo(topRight.right, (topRight.bottom + bottomRight.top) / 2 - tickLength);
        path.lineTo(topRight.right, (topRight.bottom + bottomRight.top) / 2 + tickLength);

        path.moveTo(bottomRight.right, bottomRight.top - tickLength + cornerLength);
        path.lineTo(bottomRight.right, bottomRight.bottom);
        path.lineTo(bottomRight.left - tickLength + cornerLength, bottomRight.bottom);

        path.moveTo((bottomLeft.right + bottomRight.left) / 2 + tickLength, bottomLeft.bottom);
        path.lineTo((bottomLeft.right + bottomRight.left) / 2 - tickLength, bottomLeft.bottom);
        path.moveTo(bottomLeft.right + tickLength - cornerLength, bottomLeft.bottom);
        path.lineTo(bottomLeft.left, bottomLeft.bottom);
        path.lineTo(bottomLeft.left, bottomLeft.top - tickLength + cornerLength);

        path.moveTo(bottomLeft.left, (bottomLeft.top + topLeft.bottom) / 2 + tickLength);
        path.lineTo(bottomLeft.left, (bottomLeft.top + topLeft.bottom) / 2 - tickLength);

        path.moveTo(topLeft.left, topLeft.bottom - cornerLength + tickLength);
        path.lineTo(topLeft.left, topLeft.top);
        path.lineTo(topLeft.right + tickLength - cornerLength, topLeft.top);

        canvas.drawPath(path, cornerPaint);
    }

    /**
     * Corners are tested before edges and the frame interior last, so where hit areas overlap, a
     * corner wins. A touch outside all of them returns null, which leaves the event to the
     * superclass.
     */
    private RectF findHandleAt(float x, float y) {
        if (topLeftHandle.contains(x, y)) {
            return topLeftHandle;
        } else if (topRightHandle.contains(x, y)) {
            return topRightHandle;
        } else if (bottomLeftHandle.contains(x, y)) {
            return bottomLeftHandle;
        } else if (bottomRightHandle.contains(x, y)) {
            return bottomRightHandle;
        } else if (topHandle.contains(x, y)) {
            return topHandle;
        } else if (rightHandle.contains(x, y)) {
            return rightHandle;
        } else if (bottomHandle.contains(x, y)) {
            return bottomHandle;
        } else if (leftHandle.contains(x, y)) {
            return leftHandle;
        } else if (getFrame().contains(x, y)) {
            return getFrame();
        }
        return null;
    }

    /**
     * Corner handles move two edges and edge handles one, each edge clamped on its own.
     * activeHandle is matched by identity, so the interior case works only while getFrame()
     * returns the same object it returned at touch-down.
     */
    private void resizeFrame(float horizontalDelta, float verticalDelta) {
        RectF frame = getFrame();
        // handle ul drag
        if (activeHandle == topLeftHandle) {
            adjustLeft(frame, horizontalDelta);
            adjustTop(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == topRightHandle) {
            adjustRight(frame, horizontalDelta);
            adjustTop(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == bottomLeftHandle) {
            adjustLeft(frame, horizontalDelta);
            adjustBottom(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == bottomRightHandle) {
            adjustRight(frame, horizontalDelta);
            adjustBottom(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == topHandle) {
            adjustTop(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == rightHandle) {
            adjustRight(frame, horizontalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == bottomHandle) {
            adjustBottom(frame, verticalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == leftHandle) {
            adjustLeft(frame, horizontalDelta);
            invalidateFrame();
            invalidate();
        } else if (activeHandle == frame) {
            // move the whole frame: the opposite edge follows by the offset actually applied
            if (horizontalDelta >= 0) {
                float widthDelta = adjustRight(frame, horizontalDelta);
                adjustLeft(frame, widthDelta);
            } else {
                float widthDelta = adjustLeft(frame, horizontalDelta);
                adjustRight(frame, widthDelta);
            }
            if (verticalDelta >= 0) {
                float heightDelta = adjustBottom(frame, verticalDelta);
                adjustTop(frame, heightDelta);
            } else {
                float heightDelta = adjustTop(frame, verticalDelta);
                adjustBottom(frame, heightDelta);
            }
            invalidateFrame();
            invalidate();
        }
        // Runs on every move, including moves with no active handle; there no branch matches and
        // the frame is unchanged.
        Log.d("cropimg", "left=" + frame.left + "---right=" + frame.right + "---top=" + frame.top + "--bottom=" + frame.bottom);
    }

    private void setRect(float left, float top, float right, float bottom, RectF rect) {
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
    }

    /**
     * Corner hit areas cover the corner box plus 2*tickLength outward. Edge hit areas straddle
     * each edge midpoint, 2*tickLength along the edge, and reach 2*tickLength outside the frame.
     */
    private void layoutHandles(RectF topLeft, RectF topRight,
                               RectF bottomLeft, RectF bottomRight) {
        setRect(topLeft.left - tickLength * 2, topLeft.top - tickLength * 2,
                topLeft.right, topLeft.bottom, topLeftHandle);

        setRect((topLeft.right + topRight.left) / 2 - tickLength, topLeft.top - tickLength * 2,
                (topLeft.right + topRight.left) / 2 + tickLength, topLeft.top + tickLength, topHandle);

        setRect(topRight.left, topRight.top - tickLength * 2,
                topRight.right + tickLength * 2, topRight.bottom, topRightHandle);

        setRect(topRight.right - tickLength, (topRight.bottom + bottomRight.top) / 2 - tickLength,
                topRight.right + tickLength * 2, (topRight.bottom + bottomRight.top) / 2 + tickLength,
                rightHandle);

        setRect(bottomRight.left, bottomRight.top,
                bottomRight.right + tickLength * 2, bottomRight.bottom + tickLength * 2,
                bottomRightHandle);

        setRect((bottomLeft.right + bottomRight.left) / 2 - tickLength, bottomLeft.bottom - tickLength,
                (bottomLeft.right + bottomRight.left) / 2 + tickLength, bottomLeft.bottom + tickLength * 2,
                bottomHandle);

        setRect(bottomLeft.left - tickLength * 2, bottomLeft.top,
                bottomLeft.right, bottomLeft.bottom + tickLength * 2,
                bottomLeftHandle);

        setRect(bottomLeft.left - tickLength * 2, (bottomLeft.top + topLeft.bottom) / 2 - tickLength,
                bottomLeft.right + tickLength, (bottomLeft.top + topLeft.bottom) / 2 + tickLength,
                leftHandle);
    }

    /**
     * Rebuilds the corner boxes from frameLeft/frameTop and the frame size on every draw, so the
     * marks and the handle hit areas are both refreshed; nothing is drawn or laid out when
     * getFrame() is null.
     */
    @Override
    public void drawFrameBorder(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width();
            float frameHeight = frame.height();

            drawGrid(canvas, frameWidth, frameHeight);

            // Each corner box is a square of side 2*cornerLength set inside the frame at its
            // corner.
            RectF topLeft = createRect(frameLeft, frameTop,
                    frameLeft + cornerLength * 2, frameTop + cornerLength * 2);
            RectF topRight = createRect(frameLeft + frameWidth - cornerLength * 2, frameTop,
                    frameLeft + frameWidth, frameTop + cornerLength * 2);
            RectF bottomRight = createRect(topRight.left, frameTop + frameHeight - cornerLength * 2,
                    topRight.right, frameTop + frameHeight);
            RectF bottomLeft = createRect(frameLeft, bottomRight.bottom - cornerLength * 2,
                    frameLeft + cornerLength * 2, bottomRight.bottom);
            drawCornerMarks(canvas, topLeft, topRight, bottomLeft, bottomRight);

            layoutHandles(topLeft, topRight, bottomLeft, bottomRight);
        }
    }

    /**
     * Draws the frame as a rounded rectangle with a 7dp corner radius and records its top-left for
     * the border drawing.
     */
    @Override
    public void drawFrameShape(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width();
            float frameHeight = frame.height();
            // On the first draw the frame is centered in the view, e.g. view width 400 and frame
            // width 200 give frameLeft 100. Later draws follow frame.left/top so drags show up.
            if (frameLeft == -1) {
                frameLeft = (getWidth() - frameWidth) / 2;
            } else {
                frameLeft = getFrame().left;
            }
            if (frameTop == -1) {
                frameTop = (getHeight() - frameHeight) / 2;
            } else {
                frameTop = getFrame().top;
            }

            float frameRight = frameLeft + frameWidth;
            float frameBottom = frameTop + frameHeight;
            RectF rect = new RectF(frameLeft, frameTop, frameRight, frameBottom);
            canvas.drawRoundRect(rect, dpToPx(7), dpToPx(7), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Grabbing something consumes the gesture from here on; a miss falls through to
                // super.
                activeHandle = findHandleAt(lastTouchX, lastTouchY);
                if (activeHandle != null) {
                    // Target bounds are read once per grab, so the clamps use where the target was
                    // at touch-down.
                    getTargetView().getHitRect(targetHitRect);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event and lastTouch is updated even when a
                // clamp stops the frame, so motion lost to a clamp is not made up later.
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                resizeFrame(dx, dy);
                if (activeHandle != null) {
                    return true;
                }
                // fall through
            default:
                // Up, cancel, any other action and a move with nothing grabbed all clear the drag
                // before super handles the event.
                activeHandle = null;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * super.init runs first. Paints, dp sizes and the reused handle and hit rects are set up here;
     * the handles stay empty until the first layoutHandles.
     */
    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dpToPx(3));
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);


        // Converted from dp so marks, hit areas and the 65dp minimum keep their physical size
        // across screen densities.
        cornerLength = dpToPx(7);
        tickLength = dpToPx(15);
        minWidth = dpToPx(65);
        minHeight = dpToPx(65);

        topLeftHandle = new RectF();
        topRightHandle = new RectF();
        bottomLeftHandle = new RectF();
        bottomRightHandle = new RectF();

        topHandle = new RectF();
        rightHandle =new RectF();
        bottomHandle = new RectF();
        leftHandle = new RectF();

        targetHitRect = new Rect();
    }
}
