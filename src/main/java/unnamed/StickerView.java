/*
 * Draws one bitmap through a matrix and edits that matrix with single-finger touches. The matrix
 * is centred on the first size change after a bitmap is set. onDraw and onTouchEvent both take the
 * mapped corners from corners(), so the frame and the hit tests follow the sticker through moves,
 * scales and rotations. A down event picks what happens: a handle action, a turn, a drag or a
 * pass-through. Move events then apply the chosen gesture until any other action ends it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the photo. A drag moves it and a touch on it selects it (onEdit). While in edit, its
 * frame shows three handles: top-left deletes it (onDelete), top-right brings it to the top (onTop),
 * bottom-right scales and rotates it about its centre.
 */
public class StickerView extends View {
    public interface OperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * The gesture chosen on ACTION_DOWN and applied on each ACTION_MOVE.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;
    private static final float HANDLE_RADIUS = 16.0F;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Whether the matrix has been centred for the current bitmap; setBitmap clears it so that the
     * next onSizeChanged centres the new bitmap.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;
    private int gesture = NONE;
    private float lastX, lastY;
    private final Paint framePaint = new Paint();
    private final Paint handlePaint = new Paint();

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2.0F);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(0xff115f80);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** The sticker's corners on the view: top-left, top-right, bottom-right, bottom-left, then its centre. */
    float[] corners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Pairs of x and y: indices 0, 2, 4 and 6 are the corners clockwise and 8 is the centre.
        // For example, a 100x60 bitmap translated by (10, 20) maps its centre to (60, 50).
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null) {
            // Centres the bitmap: for example, a 400x300 view and a 100x60 bitmap give a
            // translation of (150, 120).
            matrix.setTranslate((w - bitmap.getWidth()) / 2.0F, (h - bitmap.getHeight()) / 2.0F);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the fourth edge from bottom-left back to top-left, so four
                // lines close the frame; the centre pair is never used.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(p[0], p[1], HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(p[2], p[3], HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(p[4], p[5], HANDLE_RADIUS, handlePaint);
        }
    }

    private static boolean near(float[] p, int i, float x, float y) {
        // The hit area is 1.5 times the drawn radius, so a touch within 24 px of a handle's centre
        // counts.
        return Math.hypot(p[i] - x, p[i + 1] - y) <= HANDLE_RADIUS * 1.5F;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap space, so a rotated or scaled sticker is tested as a
        // plain rectangle from (0, 0) to (width, height).
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are checked only in edit mode and in the order delete, top, turn, so
                // where handles overlap on a small sticker the earlier one wins. Delete and top
                // consume the down without starting a gesture. The listener must be set before the
                // sticker can be touched.
                if (inEdit && near(p, 0, x, y)) {
                    listener.onDelete();
                    return true;
                }
                if (inEdit && near(p, 2, x, y)) {
                    // Reorders this view to the end of its parent's children so it draws over the
                    // other stickers, then notifies the listener.
                    bringToFront();
                    listener.onTop(this);
                    return true;
                }
                if (inEdit && near(p, 4, x, y)) {
                    gesture = TURN;
                } else if (inside(x, y)) {
                    gesture = DRAG;
                    listener.onEdit(this);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == DRAG) {
                    // Moves by the finger's travel since the previous down or move event.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (gesture == TURN) {
                    // The centre comes from corners computed before this move, so the scale and
                    // the rotation both pivot on the same point.
                    PointF centre = new PointF(p[8], p[9]);
                    float before = (float) Math.hypot(lastX - centre.x, lastY - centre.y);
                    float after = (float) Math.hypot(x - centre.x, y - centre.y);
                    double turn = Math.atan2(y - centre.y, x - centre.x) - Math.atan2(lastY - centre.y, lastX - centre.x);
                    if (before > 0) {
                        // Scales by the ratio of distances from the centre: a finger going from 50
                        // to 75 px away scales by 1.5. The step is skipped when the earlier
                        // distance is zero, to avoid dividing by zero.
                        matrix.postScale(after / before, after / before, centre.x, centre.y);
                    }
                    // Rotates by the change in the finger's angle about the centre. Because screen
                    // y grows downward, moving from directly right of the centre to directly below
                    // it is +90 degrees, which is clockwise on screen.
                    matrix.postRotate((float) Math.toDegrees(turn), centre.x, centre.y);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture, but the event is still
                // consumed.
                gesture = NONE;
                break;
        }
        // Stored for every handled event, so the next move measures its change from here.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
