package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * An item (hair, beard, cap, tattoo, ...) laid over the photo. Its rectangle is a CropOverlay over a
 * width x height area: a drag inside moves it, a corner resizes it about its centre and the top-right
 * corner rotates it. The item is drawn in the rectangle, turned by the overlay's rotation, with its frame
 * and corner handles while it is held.
 */
public class ImageEditView extends View {
    private static final float HANDLE_RADIUS = 12.0F;

    final CropOverlay overlay;
    private final Paint framePaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageEditView(Context context, Bitmap item, int width, int height) {
        super(context);
        // The item starts at its own size, at most half the area's width, keeping its aspect ratio.
        int itemWidth = Math.min(item.getWidth(), width / 2);
        int itemHeight = item.getHeight() * itemWidth / item.getWidth();
        overlay = new CropOverlay(new Rect(0, 0, itemWidth, itemHeight), new BitmapInfo(item, width, height));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2.0F);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(0xff115f80);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (overlay.hitTest(event.getX(), event.getY()) == 0) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                overlay.drag(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overlay.endDrag();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = overlay.cropRect;
        canvas.save();
        canvas.rotate(overlay.getRotation(), rect.centerX(), rect.centerY());
        canvas.drawBitmap(overlay.bitmap, null, rect, bitmapPaint);
        // The frame and handles show only while a finger holds the item, so Done merges the item alone.
        if (overlay.dragMode != 0) {
            canvas.drawRect(rect, framePaint);
            canvas.drawCircle(rect.left, rect.top, HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(rect.right, rect.top, HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(rect.right, rect.bottom, HANDLE_RADIUS, handlePaint);
            canvas.drawCircle(rect.left, rect.bottom, HANDLE_RADIUS, handlePaint);
        }
        canvas.restore();
    }
}
