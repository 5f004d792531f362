package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.galnotor.manphotoeditor.activitys.EraserActivity;

import java.util.ArrayList;

/**
 * The background eraser's canvas. The mask starts as the photo itself (alpha 255 where the photo
 * shows); the view shows the photo through it. Erase clears the mask along the finger with a round
 * brush, unerase paints the photo back; the magic modes hide or restore every pixel whose colour is
 * near the touched one; position mode drags the picture. Each finished stroke or wand is a history
 * state, after the untouched mask as the first.
 */
public class EraserView extends View {
    public static final int MODE_ERASE = 1;
    public static final int MODE_UNERASE = 2;
    public static final int MODE_MAGIC_REMOVE = 3;
    public static final int MODE_MAGIC_RESTORE = 4;
    public static final int MODE_POSITION = 5;

    /** The canvas that draws into the mask; rebuilt whenever maskBitmap is replaced. */
    public static Canvas maskCanvas;

    public Context context;
    public Bitmap originalBitmap;
    public int[] originalPixels;
    public Bitmap maskBitmap;
    /** The mask as it was when the magic wand last touched; the threshold bar re-applies against it. */
    public int[] basePixels;
    public int bitmapWidth;
    public int bitmapHeight;
    public PointF magicTouchPoint;
    public int magicThreshold = 0;
    public ArrayList<int[]> historyPixels = new ArrayList<>();
    public ArrayList<Boolean> historyMirrored = new ArrayList<>();
    public int historyIndex;

    private final int viewWidth;
    private final int viewHeight;
    private int mode = MODE_ERASE;
    private float brushSize = 40;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint();
    private final Paint maskPaint = new Paint();

    public EraserView(Context context, Bitmap bitmap, int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        super(context);
        this.context = context;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        originalPixels = new int[bitmapWidth * bitmapHeight];
        originalBitmap.getPixels(originalPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        maskBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskCanvas = new Canvas(maskBitmap);
        refreshPixels();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        historyPixels.add(maskPixels());
        historyMirrored.add(false);
        historyIndex = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** The brush size in pixels, as the four brush buttons set it. */
    public void setEraseOffset(int size) {
        brushSize = size;
    }

    public void setMagicThreshold(int threshold) {
        magicThreshold = threshold;
    }

    public boolean canUndo() {
        return historyIndex > 0;
    }

    public boolean canRedo() {
        return historyIndex < historyPixels.size() - 1;
    }

    private int[] maskPixels() {
        int[] pixels = new int[bitmapWidth * bitmapHeight];
        maskBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        return pixels;
    }

    /** Stores the mask as the newest state, dropping any redo tail, and refreshes the buttons. */
    public void saveHistory(boolean mirrored) {
        while (historyPixels.size() > historyIndex + 1) {
            historyPixels.remove(historyPixels.size() - 1);
            historyMirrored.remove(historyMirrored.size() - 1);
        }
        historyPixels.add(maskPixels());
        historyMirrored.add(mirrored);
        historyIndex = historyPixels.size() - 1;
        ((EraserActivity) context).updateUndoState();
        ((EraserActivity) context).updateRedoState();
    }

    /** Before undo or redo: the wand's last touch no longer applies to the mask that comes back. */
    public void prepareUndoRedo() {
        magicTouchPoint = null;
    }

    /** Takes the current mask as the base that the magic rule compares against. */
    public void refreshPixels() {
        basePixels = maskPixels();
    }

    /**
     * The wand: remove hides visible pixels within the threshold of the touched colour and shows
     * again hidden-by-wand pixels outside it; restore does the reverse. The same rule as the
     * threshold bar of EraserActivity.
     */
    private void applyMagic(boolean restore) {
        int[] mask = maskPixels();
        int touched = originalPixels[(int) magicTouchPoint.y * bitmapWidth + (int) magicTouchPoint.x];
        for (int i = 0; i < mask.length; i++) {
            int pixel = originalPixels[i];
            boolean near = Math.abs(((pixel >> 16) & 0xff) - ((touched >> 16) & 0xff)) < magicThreshold
                    && Math.abs(((pixel >> 8) & 0xff) - ((touched >> 8) & 0xff)) < magicThreshold
                    && Math.abs((pixel & 0xff) - (touched & 0xff)) < magicThreshold;
            boolean shown = (mask[i] >>> 24) > 0;
            boolean wasShown = (basePixels[i] >>> 24) > 0;
            if (restore ? !shown && near : shown && near) {
                mask[i] = restore ? pixel : 0;
            } else if (restore ? shown && !wasShown && !near : !shown && wasShown && !near) {
                mask[i] = restore ? 0 : pixel;
            }
        }
        maskBitmap.setPixels(mask, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
    }

    private float left() {
        return (viewWidth - bitmapWidth) / 2.0F + offsetX;
    }

    private float top() {
        return (viewHeight - bitmapHeight) / 2.0F + offsetY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - left();
        float y = event.getY() - top();
        int action = event.getActionMasked();
        if (mode == MODE_POSITION) {
            if (action == MotionEvent.ACTION_MOVE) {
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
            }
        } else if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE) {
            if (action == MotionEvent.ACTION_DOWN && x >= 0 && y >= 0 && x < bitmapWidth && y < bitmapHeight) {
                magicTouchPoint = new PointF((int) x, (int) y);
                refreshPixels();
                applyMagic(mode == MODE_MAGIC_RESTORE);
                saveHistory(false);
            }
        } else {
            if (mode == MODE_ERASE) {
                erasePaint.setShader(null);
                erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                erasePaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
            erasePaint.setStrokeWidth(brushSize);
            if (action == MotionEvent.ACTION_DOWN) {
                maskCanvas.drawPoint(x, y, erasePaint);
            } else if (action == MotionEvent.ACTION_MOVE) {
                maskCanvas.drawLine(lastX - left(), lastY - top(), x, y, erasePaint);
            } else if (action == MotionEvent.ACTION_UP) {
                saveHistory(false);
            }
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }

    /** Shows the photo through the mask, as Next exports it. */
    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(null, layerPaint);
        canvas.drawBitmap(originalBitmap, left(), top(), null);
        canvas.drawBitmap(maskBitmap, left(), top(), maskPaint);
        canvas.restoreToCount(layer);
    }
}
