/*
 * Lets a user paint strokes onto a bitmap supplied by the caller, in a view that can be
 * pinch-zoomed, drawing at a cursor held some distance above the finger. Callers assign bitmap,
 * bitmapWidth and bitmapHeight before layout. onSizeChanged then rescales the bitmap and wraps it
 * in the canvas that finished strokes are drawn into. onTouchEvent either feeds the ScaleListener
 * (zoomMode) or builds currentPath at the offset cursor, committing it to the bitmap when the
 * finger lifts. onDraw scales, pans and paints the bitmap, the live path and the cursor circles,
 * and records the clip bounds that the next touch uses to map screen points into bitmap
 * coordinates.
 */
package com.galnotor.manphotoeditor.AllClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class DrawingView extends View {
    private static float defaultStrokeWidth = 8.0f;
    private static float smoothingFactor = 0.1f;
    /**
     * Static, so every instance shares one list; initPaints and setBrushTexture each replace it
     * with a new list holding only the current path.
     */
    public static ArrayList<Path> pathHistory;
    /**
     * Visible region of the bitmap in bitmap coordinates, read in onDraw; onTouchEvent adds its
     * left and top to every touch, so a draw must happen before the first touch.
     */
    Rect clipBounds;
    public int offsetX;
    public int offsetY;
    public int screenWidth, screenHeight;
    /**
     * Created without a backing bitmap in onSizeChanged; the cursor update methods draw on it, so
     * they need that call to have run first.
     */
    private Canvas cursorCanvas;
    private BlurMaskFilter blurFilter;
    private Paint bitmapPaint;
    /**
     * Wraps the rescaled bitmap, so paths drawn on it when the finger lifts change the bitmap's
     * pixels.
     */
    private Canvas drawCanvas;
    private Paint brushPaint;
    private Paint guidePaint;
    /**
     * Pinch focus kept from the last scale move so onDraw keeps scaling around it after the
     * gesture ends.
     */
    private float focusXSaved;
    private float focusYSaved;
    private float lastTouchX;
    private float lastTouchY;
    private float panX;
    private float panY;
    /**
     * Must be assigned, with bitmapWidth and bitmapHeight, before the first size change;
     * onSizeChanged replaces it with a rescaled copy.
     */
    public Bitmap bitmap;
    public Paint cursorFillPaint;
    public Paint cursorStrokePaint;
    public int bitmapHeight;
    public int bitmapWidth;
    /**
     * Must be assigned before saveSignature, which renders the view into it.
     */
    public Bitmap signBitmap;
    public ScaleGestureDetector scaleDetector;
    boolean hasMoved = false;
    boolean hasMultiTouch = false;
    private int activePointerId = -1;
    TextPaint textPaint = new TextPaint();
    private int brushColor = 16777215;
    private int alpha = 255;
    /**
     * In mode 1, onDraw clears the canvas and hides both cursors; saveSignature sets it back to 0.
     */
    public int mode = 0;
    boolean overlayVisible = false;
    private float scaleLast = 1.0f;
    private float scalePrev = 1.0f;
    private float scaleStart = 1.0f;
    private float rotateAngle = 0.0f;
    private float rotateStart = 0.0f;
    private float downX = -1.0f;
    private float downY = -1.0f;
    private boolean paused = false;
    /**
     * Cumulative zoom, held between 1 and 2.3 by ScaleListener; touch coordinates, cursor radius,
     * offset and stroke width are divided by it so they keep their size on screen.
     */
    public float scaleFactor = 1.0f;
    Paint auxPaint = new Paint();
    public boolean isDirty = false;
    float cursorX = -100;
    float cursorY = -100;
    private boolean drawMode = false;
    Paint shadowPaint = new Paint();

    /**
     * ******* PAINTS AND PATHS ********
     */
    Path currentPath = new Path();
    Path previewPath = new Path();
    /**
     * Offset distance divided by the zoom, in bitmap units; strokes are drawn this far above the
     * touch point.
     */
    int scaledOffset = 100;
    float cursorRadius = 10f;
    /**
     * Brush size divided by the zoom; onTouchEvent copies it into both paints on each touch, so
     * strokes are drawn at this width.
     */
    float strokeWidth = 40;
    float brushSize = 30;
    /**
     * offSet of finger
     */
    int offsetDistance = 100;
    float touchX = 100f;
    float touchY = 250f;
    int paddingLeft = 0;
    int paddingTop = 0;
    private LinkedList<Path> pathList = new LinkedList<>();
    /**
     * True by default, so touches zoom rather than paint until setZoomEnabled(false) is called.
     */
    public boolean zoomMode = true;
    float anchorX = 0;
    float anchorY = 0;

    /**
     * Constructor
     */
    public DrawingView(Context context, AttributeSet attrs) {
        // The three-argument constructor already builds the detector and calls initPaints, so on
        // this path both run twice and the fields keep the objects from the second run.
        this(context, attrs, 0);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        initPaints();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        initPaints();
    }

    /**
     * Sets up the stroke, guide, text and cursor paints; onDraw uses the translucent guide paint
     * to preview the path still under the finger, while brushPaint is used only when a stroke is
     * committed to the bitmap.
     */
    private void initPaints() {
        /**
         * Initialize paints with default values.
         */
        setFocusable(true);
        setFocusableInTouchMode(true);

        currentPath = new Path();
        brushPaint = new Paint();
        previewPath = new Path();
        guidePaint = new Paint();


        brushPaint.setColor(brushColor);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        guidePaint.setColor(Color.parseColor("#8140FF4A"));
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeWidth(strokeWidth);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        // The new path goes into both the instance list and the shared static history.
        pathList.add(currentPath);

        textPaint.setColor(Color.parseColor("#218c97"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setLinearText(true);

        cursorFillPaint = new Paint();
        cursorFillPaint.setAntiAlias(true);
        cursorFillPaint.setColor(Color.RED);
        cursorFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        cursorStrokePaint = new Paint();
        cursorStrokePaint.setColor(Color.BLUE);
        cursorStrokePaint.setAntiAlias(true);
        cursorStrokePaint.setStyle(Paint.Style.STROKE);
        cursorStrokePaint.setStrokeWidth(2f);
        cursorStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        pathHistory = new ArrayList<Path>();
        pathHistory.add(currentPath);
    }

    /**
     * Signature save function
     */

    public final Bitmap saveSignature() {
        // Blocks the calling thread for one second before capturing.
        SystemClock.sleep(1000);
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        setDrawingCacheEnabled(false);
        // Renders the whole view, at its current zoom and pan, into signBitmap; the cursor circles
        // are included unless mode is 1, since onDraw hides them in that mode.
        draw(new Canvas(this.signBitmap));
        // Writes to a fixed name at the root of external storage, overwriting any earlier file.
        File file = new File(Environment.getExternalStorageDirectory() + "/sign.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            this.signBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mode = 0;
        return this.signBitmap;
    }

    /**
     * Rebuilds the paths and paints as initPaints does, then makes the brush soft and textured:
     * committed strokes sample the texture through a bitmap shader, with edges blurred by a
     * 20-pixel normal mask filter. Any path in progress is dropped.
     */
    public final void setBrushTexture(Bitmap texture) {
        currentPath = new Path();
        brushPaint = new Paint();
        previewPath = new Path();
        guidePaint = new Paint();

        /**
         * Initialize paints with default values.
         */
        setFocusable(true);
        setFocusableInTouchMode(true);
        brushPaint.setAntiAlias(true);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        guidePaint.setColor(Color.parseColor("#8140FF4A"));
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeWidth(strokeWidth);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();

        pathHistory = new ArrayList<Path>();
        pathHistory.add(currentPath);

        this.blurFilter = new BlurMaskFilter(20.0f, BlurMaskFilter.Blur.NORMAL);
        this.brushPaint.setMaskFilter(this.blurFilter);
        this.brushPaint.setColor(this.brushColor);


        // CLAMP stretches the texture's edge pixels beyond its bounds instead of tiling, so
        // strokes outside the texture area take the edge colours.
        BitmapShader bitmapShader = new BitmapShader(texture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // With a shader set, only the alpha of the paint colour applies, so opaque white keeps the
        // texture fully opaque and replaces the brushColor set just above.
        this.brushPaint.setColor(Color.WHITE);
        this.brushPaint.setShader(bitmapShader);

    }

    /**
     * Shows or hides the touch dot and the offset ring; onTouchEvent resets these colours on every
     * event, so the choice lasts only until the next touch.
     */
    public final void setEraserMode(boolean enabled) {
        if (enabled) {
            this.cursorFillPaint.setColor(Color.RED);
            this.cursorStrokePaint.setColor(Color.BLUE);
        } else {
            this.cursorFillPaint.setColor(Color.TRANSPARENT);
            this.cursorStrokePaint.setColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * Draws the offset cursor.
     */
    public final void updateOffsetCursor() {
        // At zoom 2.3 with offsetDistance 100, the radius is 10/2.3 ≈ 4.35 and scaledOffset is
        // (int) 43.48 = 43, so the ring sits 43 bitmap units above the touch point, about 100
        // pixels on screen.
        this.cursorRadius = 10.0f / this.scaleFactor;
        this.scaledOffset = (int) (this.offsetDistance / this.scaleFactor);
        this.cursorY = this.touchY - this.scaledOffset;
        System.out.println("########## x" + this.cursorX + "  Y  " + this.cursorY + " offsetDistance " + this.offsetDistance);
        // These circles go to cursorCanvas; the cursor seen on screen is drawn by onDraw, which
        // the invalidate below triggers.
        this.cursorCanvas.drawCircle(this.cursorX, this.cursorY, this.scaledOffset, this.cursorStrokePaint);
        this.cursorCanvas.drawCircle(this.touchX, this.touchY, this.cursorRadius, this.cursorFillPaint);
        invalidate();
    }

    public final void updateBrushCursor() {
        // With brushSize 30 at zoom 2, strokeWidth becomes 15 bitmap units, which shows as 30
        // pixels after onDraw scales the canvas.
        this.cursorRadius = 10.0f / this.scaleFactor;
        this.strokeWidth = this.brushSize;
        this.strokeWidth /= this.scaleFactor;
        // The paints get the unscaled size here, but onTouchEvent overwrites their width with
        // strokeWidth on the next touch.
        this.brushPaint.setStrokeWidth(this.brushSize);
        this.guidePaint.setStrokeWidth(this.brushSize);
        System.out.println("########## x" + this.cursorX + "  Y  " + this.cursorY + "  brushsize  " + this.brushSize);
        this.cursorCanvas.drawCircle(this.touchX, this.touchY, this.cursorRadius, this.cursorFillPaint);
        this.cursorCanvas.drawCircle(this.cursorX, this.cursorY, this.strokeWidth, this.cursorStrokePaint);
        invalidate();
    }

    /**
     * Paint alpha (0 to 255) scaled to the range 0 to 40.
     */
    public int getPaintAlpha() {
        // With alpha 128: 128/255 × 40 = 20.08, which rounds to 20; the full 255 gives 40.
        return Math.round(((float) alpha / 255) * 40.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // While pinching, the view scales about the live focus; afterwards it scales about the
        // focus saved during the last move, so the view does not jump back to the origin.
        if (scaleDetector.isInProgress()) {
            canvas.scale(scaleFactor, scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        } else {
            canvas.scale(scaleFactor, scaleFactor, focusXSaved, focusYSaved);
        }
        if (scaleFactor <= 2.3f) {

            // Example: a 1000-wide bitmap on an 800-wide canvas at zoom 1 gives marginLeft (1000 -
            // 800) / 2 = 100, so panX is held between 50 and 850.
            int marginLeft = (int) ((bitmap.getWidth() / scaleFactor) - canvas.getWidth()) / 2;
            int marginTop = (int) ((bitmap.getHeight() / scaleFactor) - canvas.getHeight()) / 2;

            if (panX > marginLeft + canvas.getWidth() - 50) {
                panX = marginLeft + canvas.getWidth() - 50;
            }
            if (panX < marginLeft - 50) {
                panX = marginLeft - 50;
            }
            if (panY > marginTop + canvas.getHeight() - 50) {
                panY = marginTop + canvas.getHeight() - 50;
            }
            if (panY < 50 - bitmap.getHeight() - marginTop) {
                panY = 50 - bitmap.getHeight() - marginTop;
            }
            // The pan is divided by the zoom because the canvas is already scaled, so the shift on
            // screen equals panX pixels.
            canvas.translate(panX / scaleFactor, panY / scaleFactor);
        }

        paddingLeft = (canvas.getWidth() - bitmap.getWidth()) / 2;
        paddingTop = (canvas.getHeight() - bitmap.getHeight()) / 2;
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // Taken after the scale and translate, so it is in bitmap coordinates; onTouchEvent relies
        // on this value.
        clipBounds = canvas.getClipBounds();
        // Clears what was drawn, moves the origin to the clip's top-left corner and draws the
        // bitmap again there, with the cursor paints made transparent.
        if (mode == 1) {
            cursorFillPaint.setColor(Color.TRANSPARENT);
            cursorStrokePaint.setColor(Color.TRANSPARENT);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.translate(clipBounds.left, clipBounds.top);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        // A dot marks the finger, and a ring whose diameter is strokeWidth marks the point
        // scaledOffset above it, where strokes are drawn.
        canvas.drawCircle(touchX, touchY, cursorRadius, cursorFillPaint);
        // Offset Cursor
        canvas.drawCircle(touchX, touchY - scaledOffset, strokeWidth / 2, cursorStrokePaint);
        // The path being drawn is only previewed here with the translucent guide paint; it reaches
        // the bitmap when the finger lifts.
        canvas.drawPath(currentPath, guidePaint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Rescales to one pixel more than the requested size on each side; each size change
        // rescales the current bitmap again, and the canvas is rebuilt so committed strokes go
        // into the new copy.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth + 1, bitmapHeight + 1, true);
        drawCanvas = new Canvas(bitmap);
        cursorCanvas = new Canvas();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (scaleFactor == 1.0f) {
            cursorX = (int) event.getX();
            cursorY = (int) event.getY();
            System.out.println("Path -------------- " + cursorX + "  " + cursorY);
        } else {
            cursorX = (int) (event.getX() / scaleFactor);
            cursorY = (int) (event.getY() / scaleFactor);
        }
        // Maps the screen point into bitmap coordinates: at zoom 2 with a clip left of 50, a touch
        // at x 300 becomes 300 / 2 + 50 = 200.
        touchX = (int) ((event.getX() / scaleFactor) + clipBounds.left);
        touchY = (int) ((event.getY() / scaleFactor) + clipBounds.top);

        cursorX = touchX;
        // Strokes follow a point scaledOffset above the finger so the finger does not cover the
        // line being drawn.
        cursorY = touchY - scaledOffset;

        // Both paints take the width adjusted for zoom, so a stroke's width in bitmap units
        // depends on the zoom at the moment it is drawn.
        brushPaint.setStrokeWidth(strokeWidth);
        guidePaint.setStrokeWidth(strokeWidth);

        hasMoved = false;
        hasMultiTouch = false;
        cursorFillPaint.setColor(Color.RED);
        cursorStrokePaint.setColor(Color.BLUE);


        // In zoom mode a touch only feeds the scale detector: the drawing switch below is skipped,
        // so a pinch paints no stroke.
        if (this.zoomMode) {
            cursorFillPaint.setColor(Color.TRANSPARENT);
            cursorStrokePaint.setColor(Color.TRANSPARENT);
            // The detector must see every event of the gesture, so it is fed before the switch
            // reads its state.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (!scaleDetector.isInProgress()) {
                        float x = event.getX();
                        float y = event.getY();
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scaleDetector.isInProgress()) {
                        if (scaleDetector.isInProgress()) {
                            float focusX = scaleDetector.getFocusX();
                            float focusY = scaleDetector.getFocusY();
                            invalidate();
                            // Saved so onDraw can keep scaling about this point once the pinch is
                            // over.
                            focusXSaved = focusX;
                            focusYSaved = focusY;
                            System.out.println("move1:" + focusX + "move2:" + focusY);
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (scaleDetector.isInProgress()) {
                        float focusX = scaleDetector.getFocusX();
                        float focusY = scaleDetector.getFocusY();
                        focusXSaved = focusX;
                        focusYSaved = focusY;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    int actId = event.getActionIndex();
                    if (event.getPointerId(actId) != activePointerId) {
                        // findPointerIndex returns -1 when the tracked id is not in this event,
                        // and the last position is then left as it was.
                        int activeIndex = event.findPointerIndex(activePointerId);
                        if (activeIndex >= 0) {
                            lastTouchX = event.getX(activeIndex);
                            lastTouchY = event.getY(activeIndex);
                        }
                    } else {
                        // The active pointer went up: continue with the other one
                        int newIndex = actId == 0 ? 1 : 0;
                        // Only the first two pointers are considered: lifting index 0 switches to
                        // index 1, and lifting any other index switches to 0.
                        lastTouchX = event.getX(newIndex);
                        lastTouchY = event.getY(newIndex);
                        activePointerId = event.getPointerId(newIndex);
                    }
                    break;

                default:
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so later move and up events keep coming to this
            // view.
            return true;
        }


        cursorFillPaint.setColor(Color.RED);
        cursorStrokePaint.setColor(Color.BLUE);
        // DOWN starts a new subpath, MOVE extends it with straight segments, and UP adds the last
        // point, paints the path into the bitmap with brushPaint and empties it for the next
        // stroke.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath.moveTo(cursorX, cursorY);
                break;
            case MotionEvent.ACTION_UP:
                currentPath.lineTo(cursorX, cursorY);
                drawCanvas.drawPath(currentPath, brushPaint);
                // Resetting after the commit keeps the finished stroke from being previewed or
                // committed again.
                currentPath.reset();
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(cursorX, cursorY);
                break;
            default:
                break;
        }

        invalidate();
        System.out.println("############## mScaleDetector OnTouch " + scaleDetector + " mScaleFactor " + scaleFactor);
        return true;
    }


    /**
     * Both size setters redraw the cursors, so they must run after onSizeChanged has created
     * cursorCanvas.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        updateBrushCursor();
    }

    /**
     * offsetDistance is in screen pixels; updateOffsetCursor divides it by the zoom.
     */
    public void setOffsetDistanceSize(int offsetDistance) {
        this.offsetDistance = offsetDistance;
        updateOffsetCursor();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * A touch either zooms or paints, never both, depending on this flag at the time of the event.
     */
    public void setZoomEnabled(boolean enabled) {
        this.zoomMode = enabled;
    }

    /**
     * Pinch zoom: clamps the scale to [1, 2.3] and refreshes both cursors.
     */
    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The detector reports the change since its previous event, so the factors multiply:
            // 2.0 × 1.3 = 2.6, which is clamped to 2.3.
            DrawingView.this.scaleFactor = DrawingView.this.scaleFactor * scaleGestureDetector.getScaleFactor();
            DrawingView.this.scaleFactor = Math.max(1.0f, Math.min(DrawingView.this.scaleFactor, 2.3f));
            System.out.println("############# ScaleListener " + DrawingView.this.scaleFactor);
            // Both cursors are recomputed so brush width, offset and dot radius stay the same size
            // on screen at the new zoom.
            DrawingView.this.updateBrushCursor();
            DrawingView.this.updateOffsetCursor();
            DrawingView.this.invalidate();
            return true;
        }
    }
}
