/*
 * Keeps a rotatable crop rectangle over a source bitmap and turns touch events into moves,
 * symmetric resizes and rotations of it. The constructor clamps a requested rectangle to the
 * source and re-places it at a fixed spot. It also maps the rectangle back through the source's
 * scale and negative translation into displayRect and the mapped corner points. Touch handling
 * runs in order: hitTest picks the touched part and stores the start point, drag applies each step
 * against the last point, and endDrag rebuilds the rotated corners from cropRect and clears the
 * drag state. cropRect holds the unrotated rectangle, the four corner points hold its rotated
 * outline, and rotation links them through rotatePoint about center.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public final class CropOverlay
{
  /**
   * Moves, resizes and storing rotation all require this to be 2, the value the constructor sets.
   */
  private int mode = 0;
  private int cropWidth = 0;
  private int cropHeight = 0;
  protected int imageWidth = 0;
  protected int imageHeight = 0;
  /**
   * While false, hitTest skips the edge midpoints, so handles 2 to 5 can't be picked.
   */
  private boolean handlesEnabled = false;
  /**
   * When false, dragging the top-right corner resizes instead of rotating.
   */
  private boolean touchRotate = true;
  private Paint dashedPaint = null;
  private Paint guidePaint = null;
  private Paint handlePaint = null;
  private Paint grayPaint = null;

  protected BitmapInfo source = null;
  /**
   * Unrotated crop rectangle in source coordinates; the corner points below are this rectangle
   * turned by rotation about center.
   */
  protected RectF cropRect = null;
  /**
   * Size at construction; a resize must keep each side strictly between a quarter and twice this.
   */
  private RectF originalRect = null;
  protected RectF displayRect = null;
  private RectF screenRect = null;
  private PointF rotateStart = null;
  private PointF rotateEnd = null;
  private PointF mappedCenter = null;
  protected PointF topLeft = null;
  protected PointF topRight = null;
  protected PointF bottomRight = null;
  protected PointF bottomLeft = null;
  private PointF center = null;
  private PointF mappedTopLeft = null;
  private PointF mappedTopRight = null;
  private PointF mappedBottomRight = null;
  private PointF mappedBottomLeft = null;
  /**
   * Whole degrees, 0 to 360, clockwise on screen from the top-right corner's unrotated position.
   */
  protected int rotation;

  /**
   * Last touch position, seeded by hitTest and updated by every drag, so each drag works on the
   * step since the previous event.
   */
  private float lastX;
  private float lastY;

  private Bitmap cropBitmap = null;
  private Bitmap overlayBitmap = null;

  protected int minSize = 100;
  /**
   * Largest per-event step, along the rectangle's own axes, that a resize accepts.
   */
  protected int tolerance = 150;

  /**
   * Part picked by the last hitTest; endDrag resets it to 0.
   */
  protected int dragMode;
  /**
   * False when the clamped request is inverted; then cropRect and the corner points keep their
   * zero defaults.
   */
  private boolean valid;
  Bitmap bitmap;

  public CropOverlay(Rect bitmapRect, BitmapInfo bitmap)
  {
    source = bitmap;
    displayRect = null;
    rotateStart = null;
    center = null;
    mappedCenter = null;
    rotateEnd = null;
    rotation = 0;

    rotateStart = new PointF();
    center = new PointF();
    mappedCenter = new PointF();
    rotateEnd = new PointF();
    topLeft = new PointF();
    topRight = new PointF();
    bottomRight = new PointF();
    bottomLeft = new PointF();
    mappedTopLeft = new PointF();
    mappedTopRight = new PointF();
    mappedBottomRight = new PointF();
    mappedBottomLeft = new PointF();

    cropRect = new RectF();
    originalRect = new RectF();
    displayRect = new RectF();
    screenRect = new RectF();

    dashedPaint = new Paint();
    dashedPaint.setColor(Color.BLACK);
    // Dashes 5 on and 5 off, starting 3 into the pattern.
    dashedPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 3));
    dashedPaint.setStyle(Paint.Style.STROKE);
    dashedPaint.setStrokeWidth(1);

    guidePaint = new Paint();
    guidePaint.setColor(Color.WHITE);
    guidePaint.setStyle(Paint.Style.STROKE);
    guidePaint.setStrokeWidth(1);

    handlePaint = new Paint();
    handlePaint.setStrokeWidth(4.0F);
    handlePaint.setStyle(Paint.Style.STROKE);
    handlePaint.setColor(0xff115f80);

    grayPaint = new Paint();
    ColorMatrix colorMatrix = new ColorMatrix();
    // Zero saturation makes this paint draw colours as grayscale.
    colorMatrix.setSaturation(0);
    ColorMatrixColorFilter colorFilter =
      new ColorMatrixColorFilter(colorMatrix);
    grayPaint.setColorFilter(colorFilter);

    if (source != null)
    {
      imageWidth = source.bounds.width();
      imageHeight =  source.bounds.height();
    }

    handlesEnabled = false;
    mode = 2;
    this.bitmap = bitmap.bitmap;

    // Clamps to 0..width-1 by 0..height-1 of the BitmapInfo's given size, not the bitmap's pixel
    // size.
    if (bitmapRect.left < 0) { bitmapRect.left = 0; }
    if (bitmapRect.top < 0) { bitmapRect.top = 0; }
    if (bitmapRect.right > (bitmap.width - 1)) {
    	bitmapRect.right = (bitmap.width - 1); }
    if (bitmapRect.bottom > (bitmap.height - 1)) { 
    	bitmapRect.bottom = (bitmap.height - 1); }

    if ((bitmapRect.left > bitmapRect.right) ||
        (bitmapRect.top > bitmapRect.bottom))
    {
      valid = false;
    }
    else
    {
      valid = true;
    }

    if (valid)
    {
      cropRect = new RectF();
      // First placement is centred halfway across and one third down. Rect.width() is right minus
      // left, so with right = left + w - 1 cropWidth ends up one less than w: a request 300 wide
      // gives 299.
      int center_x = bitmap.width / 2;
      int center_y = bitmap.height / 3;
      
      int w = bitmapRect.width();
      int h = bitmapRect.height();
      
      Rect r = new Rect();
      r.left = center_x - w / 2;
      r.right = r.left + w - 1;
      r.top = center_y - h / 2;
      r.bottom = r.top + h - 1;

      this.cropWidth = r.width();
      this.cropHeight = r.height();

      cropRect.set(r);

      int cw = (int)cropRect.width();
      int ch = (int)cropRect.height();

      // cw and ch come from the same rectangle, so the ratio step only absorbs rounding. The
      // rectangle is then re-placed, centred across source's width in the wider case, or one third
      // down source's height otherwise. Example: a 299-wide rectangle in a source 1000 wide starts
      // at x 350.
      if (cw > ch)
      {
        float ratio = (float)this.cropWidth / cropHeight;
        int target = (int)(ch * ratio);
        if (target > cw)
        {
          cropRect.right += (target - cw);
        }
        else
        {
          cropRect.right -= (cw - target);
        }
        target = (int)((this.source.width - cropRect.width()) / 2.0F);
       

            cw = (int)cropRect.width();
            cropRect.left = target;
            cropRect.right =  (cropRect.left + cw);
      }
      else
      {
        float ratio =  (float)this.cropHeight / this.cropWidth;
        int target = (int)(cw * ratio);
        if (target > ch)
        {
          cropRect.bottom += (target - ch);
        }
        else
        {
          cropRect.bottom -= (ch - target);
        }
        target = (int)((this.source.height - cropRect.height()) / 3.0F);
       

            ch = (int)cropRect.height();
            
            cropRect.top = target;
            cropRect.bottom =  (cropRect.top + ch);
       
      }
      
      // Offsets by the source bounds' origin to give screen coordinates, as getScreenRect does
      // later.
      screenRect.left = cropRect.left + source.bounds.left;
      screenRect.right = cropRect.right + source.bounds.left;
      screenRect.top = cropRect.top + source.bounds.top;
      screenRect.bottom = cropRect.bottom + source.bounds.top;

      topLeft.set(cropRect.left, cropRect.top);
      topRight.set(cropRect.right, cropRect.top);
      bottomRight.set(cropRect.right, cropRect.bottom);
      bottomLeft.set(cropRect.left, cropRect.bottom);
      center.x = (cropRect.left + cropRect.right) / 2.0F;
      center.y = (cropRect.top + cropRect.bottom) / 2.0F;

      imageWidth =  source.bounds.width();
      imageHeight =  source.bounds.height();

      if (this.source != null)
      {
        float[] values = new float[9];
        Matrix m1 = new Matrix();
        Matrix d = this.source.matrix;
        Matrix invd = new Matrix();
        d.getValues(values);

        // Positive translations are dropped and negative ones kept; rotation or skew in the source
        // matrix plays no part, only scale and this translation are inverted.
        float tx = (values[Matrix.MTRANS_X] > 0) ? 0.0F :
          values[Matrix.MTRANS_X];
        float ty = (values[Matrix.MTRANS_Y] > 0) ? 0.0F :
          values[Matrix.MTRANS_Y];
        
        m1.postScale(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
        m1.postTranslate(tx, ty);
        
        // The inverse undoes scale then translate, so a point maps to (p - t) / scale: with scale
        // 2 and tx -100, crop left 300 maps to 200.
        m1.invert(invd);
        RectF r2 = new RectF();
        r2.set(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        
        RectF r3 = new RectF();
        invd.mapRect(r3, r2);
        displayRect.set(r3.left, r3.top, r3.right, r3.bottom);

        float[] pts = new float[8];
        pts[0] = center.x;
        pts[1] = center.y;
        invd.mapPoints(pts);
        // Mapped points are truncated to whole numbers.
        mappedCenter.x =  (int)pts[0];
        mappedCenter.y =  (int)pts[1];

        pts[0] = topLeft.x;
        pts[1] = topLeft.y;
        pts[2] = topRight.x;
        pts[3] = topRight.y;
        pts[4] = bottomRight.x;
        pts[5] = bottomRight.y;
        pts[6] = bottomLeft.x;
        pts[7] = bottomLeft.y;
        invd.mapPoints(pts);

        mappedTopLeft.x = (int)pts[0];
        mappedTopLeft.y = (int)pts[1];
        mappedTopRight.x = (int)pts[2];
        mappedTopRight.y = (int)pts[3];
        mappedBottomRight.x = (int)pts[4];
        mappedBottomRight.y = (int)pts[5];
        mappedBottomLeft.x = (int)pts[6];
        mappedBottomLeft.y = (int)pts[7];
      }

      // Reference size for the resize limits in resizeByHandle.
      originalRect.set(cropRect);
    }
  }

  /**
   * Z part of (b - a) x (t - a); with y pointing down and corners taken clockwise from top-left,
   * it is positive when t lies inside edge a to b. Example: a (0,0), b (10,0), t (5,5) gives 50.
   */
  private static float crossProduct(PointF a, PointF b, PointF t)
  {
    return (b.x - a.x) * (t.y - a.y) - (b.y - a.y) * (t.x - a.x);
  }

  /**
   * With y pointing down, positive degrees turn clockwise on screen. The offset is rounded before
   * the origin is added and the sum truncated, so (10,0) turned 90 about (0,0) gives (0,10).
   */
  private static PointF rotatePoint(float x0, float y0, float degrees,
        float originX, float originY)
  {
    PointF point = new PointF();
    float rad = (float)Math.toRadians(degrees);
    double c = Math.cos(rad);
    double s = Math.sin(rad);
    x0 -= originX;
    y0 -= originY;
    double x1 = x0 * c - y0 * s;
    point.x = (int)Math.round(x1);
    double y1 = x0 * s + y0 * c;
    point.y = (int)Math.round(y1);
    point.x = (int)(point.x + originX);
    point.y = (int)(point.y + originY);
    return point;
  }

  /**
   * Returns a new rectangle and leaves r untouched. Each handle moves opposite edges by the same
   * amount in opposite directions, so the centre stays put and a step of 10 changes a side by 20.
   * Positive dx shrinks for 2 and 6 and grows for 4 and 9; handle 1, or a mode other than 2,
   * returns a copy.
   */
  private RectF scaleRect(RectF r, int handleIndex, float dx, float dy)
  {
    RectF r2 = new RectF();
    float l = r.left;
    float t = r.top;
    float ri = r.right;
    float b = r.bottom;

    if (mode == 2)
    {
      switch (handleIndex)
      {
      case 9:
        l = r.left - dx;
        ri = r.right + dx;
        t = r.top + dy;
        b = r.bottom - dy;
        break;
      case 8:
        l = r.left + dx;
        ri = r.right - dx;
        t = r.top - dy;
        b = r.bottom + dy;
        break;
      case 7:
        l = r.left - dx;
        ri = r.right + dx;
        t = r.top - dy;
        b = r.bottom + dy;
        break;
      case 6:
        l = r.left + dx;
        ri = r.right - dx;
        t = r.top + dy;
        b = r.bottom - dy;
        break;
      case 5:
        t = r.top - dy;
        b = r.bottom + dy;
        break;
      case 4:
        l = r.left - dx;
        ri = r.right + dx;
        break;
      case 3:
        t = r.top + dy;
        b = r.bottom - dy;
        break;
      case 2:
        l = r.left + dx;
        ri = r.right - dx;
        break;
      case 1:
        l = r.left;
        ri = r.right;
        t = r.top;
        b = r.bottom;
      }
    }

    r2.set(l, t, ri, b);

    return r2;
  }

  private void resizeByHandle(float x, float y, int handleIndex)
  {
    // Both touch points are turned back by rotation about center, so dx and dy run along the
    // rectangle's own sides.
    PointF point1 = rotatePoint(x, y, -rotation, center.x, center.y);
    PointF point2 = rotatePoint(lastX, lastY, -rotation,
                                               center.x,
                                               center.y);

    float dx = point1.x - point2.x;
    float dy = point1.y - point2.y;

    // One oversized step on either axis changes nothing.
    if ((Math.abs(dx) > tolerance) || (Math.abs(dy) > tolerance))
    {
      return;
    }
    RectF origRect = null;

    // Edge handles use one axis; corner handles get both offsets from computeResizeOffset.
    if ((handleIndex == 2) || (handleIndex == 4))
    {
      origRect = scaleRect(cropRect, handleIndex, dx, 0.0F);
    }
    else if ((handleIndex == 3) || (handleIndex == 5))
    {
      origRect = scaleRect(cropRect, handleIndex, 0.0F, dy);
    }
    else if ((handleIndex == 6) || (handleIndex == 9) ||
             (handleIndex == 8) || (handleIndex == 7))
    {
      float[] amt = computeResizeOffset(dx, dy, handleIndex);
      origRect = scaleRect(cropRect, handleIndex, amt[0],
    		  amt[1]);
    }

    // With an original 400 by 300 the width must stay strictly within 100 to 800 and the height
    // within 75 to 600. A rejected step leaves cropRect unchanged; the corner points are only
    // rebuilt in endDrag.
    if ((mode == 2) &&
        (origRect.width() > originalRect.width() / 4.0F) &&
        (origRect.width() < originalRect.width() * 2.0F) &&
        (origRect.height() > originalRect.height() / 4.0F) &&
        (origRect.height() < originalRect.height() * 2.0F))
    {
      cropRect.set(origRect);
    }
  }

  // Offsets for a corner handle that keep the crop rectangle's aspect ratio
  private float[] computeResizeOffset(float dx, float dy,
    		  int handleIndex)
  {
    float[] amt = new float[2];
    float ax = Math.abs(dx);
    float ay = Math.abs(dy);

    // The larger step drives, ties going to the vertical branch; the other offset follows the
    // current ratio, signed so both sides change together. For a 400 by 200 rect, dx 30 and dy 5
    // give h 15, so handle 6 gets (30, 15) and shrinks by 60 by 30. Handles outside 6 to 9 get (0,
    // 0).
    if (ax > ay)
    {
      float h = ax * cropRect.height() / cropRect.width();
      switch (handleIndex)
      {
      case 9:
      case 8:
        if (dx < 0.0F)
        {
          amt[0] = dx;
          amt[1] = h;
        }
        else
        {
          amt[0] = dx;
          amt[1] = (-h);
        }
        break;
      case 7:
      case 6:
        if (dx < 0.0F)
        {
          amt[0] = dx;
          amt[1] = (-h);
        }
        else
        {
          amt[0] = dx;
          amt[1] = h;
        }
        break;
      }

    }
    else
    {
      float w = ay * cropRect.width() / cropRect.height();
      switch (handleIndex)
      {
      case 9:
      case 8:
        if (dy < 0.0F)
        {
          amt[0] = w;
          amt[1] = dy;
        }
        else
        {
          amt[0] = (-w);
          amt[1] = dy;
        }
        break;
      case 7:
      case 6:
        if (dy < 0.0F)
        {
          amt[0] = (-w);
          amt[1] = dy;
        }
        else
        {
          amt[0] = w;
          amt[1] = dy;
        }
        break;
      }

    }

    return amt;
  }

  private PointF cloneCenter()
  {
    // Gives getCenter's callers a copy instead of the shared center.
    PointF p = new PointF();
    p.set(center.x, center.y);
    return p;
  }

  // Returns the touched part: 9 top-right (rotate), 2-5 edge midpoints,
  // 6-8 other corners, 1 inside the rectangle, 0 nothing
  protected final int hitTest(float x, float y)
  {
    int handle = 0;
    dragMode = 0;
    int exp = 40;
    float min;

    boolean insideRect = false;

    // Grab radius is 40, or a quarter of the shorter side when either side is under 160, at least
    // 1: a 120 by 300 rectangle gets 30.
    if ((cropRect.width() < 160.0F) || (cropRect.height() < 160.0F))
    {
      min = cropRect.width() > cropRect.height() ? cropRect.height() :
        cropRect.width();
      exp = (int)(min / 4.0F);
      if (exp <= 0)
      {
        exp = 1;
      }
    }
    else
    {
      exp = 40;
    }

    // Where zones overlap, the top-right corner wins, then edge midpoints, then other corners. All
    // tests use the corner points, so zones follow the rotation.
    if ((Math.abs(x - topRight.x) < exp) &&
        (Math.abs(y - topRight.y) < exp))
    {
      // Rotation takes the unrotated top-right as its zero reference, so drag computes an absolute
      // angle rather than one added to rotation.
      float centerX = (cropRect.left + cropRect.right) / 2.0F;
      float centerY = (cropRect.top + cropRect.bottom) / 2.0F;
      center.set(centerX, centerY);
      rotateStart.set(cropRect.right, cropRect.top);
      handle = 9;
    }
    else if ((Math.abs(x - (topLeft.x + bottomLeft.x) / 2.0F) < exp) &&
             (Math.abs(y - (topLeft.y + bottomLeft.y) / 2.0F) < exp) &&
             (handlesEnabled))
    {
      handle = 2;
    }
    else if ((Math.abs(x - (topLeft.x + topRight.x) / 2.0F) < exp) &&
             (Math.abs(y - (topLeft.y + topRight.y) / 2.0F) < exp) &&
             (handlesEnabled))
    {
      handle = 3;
    }
    else if ((Math.abs(x - (topRight.x + bottomRight.x) / 2.0F) < exp) &&
             (Math.abs(y - (topRight.y + bottomRight.y) / 2.0F) < exp) &&
             (handlesEnabled))
    {
      handle = 4;
    }
    else if ((Math.abs(x - (bottomRight.x + bottomLeft.x) / 2.0F) < exp) &&
             (Math.abs(y - (bottomRight.y + bottomLeft.y) / 2.0F) < exp) &&
             (handlesEnabled))
    {
      handle = 5;
    }
    else if ((Math.abs(x - topLeft.x) < exp) &&
             (Math.abs(y - topLeft.y) < exp))
    {
      // 6 is top-left, 7 bottom-right, 8 bottom-left.
      handle = 6;
    }
    else if ((Math.abs(x - bottomRight.x) < exp) &&
             (Math.abs(y - bottomRight.y) < exp))
    {
      handle = 7;
    }
    else if ((Math.abs(x - bottomLeft.x) < exp) &&
             (Math.abs(y - bottomLeft.y) < exp))
    {
      handle = 8;
    }
    else
    {
      PointF p0 = topLeft;
      PointF p1 = topRight;
      PointF p2 = bottomRight;
      PointF p3 = bottomLeft;
      PointF p = new PointF();
      p.set(x, y);
      // Points on an edge give 0 and count as outside.
      insideRect = ((crossProduct(p0, p1, p) > 0.0F) &&
                    (crossProduct(p1, p2, p) > 0.0F) &&
                    (crossProduct(p2, p3, p) > 0.0F) &&
                    (crossProduct(p3, p0, p) > 0.0F));

      if (insideRect) { handle = 1; }
    }

    handle = dragMode = handle;
    // Seeds the last position so the first drag measures from the touch-down point.
    lastX = x;
    lastY = y;

    return handle;
  }

  public final RectF getScreenRect()
  {
    if (screenRect != null)
    {
      // Returns the shared screenRect object itself, so its values change on the next call.
      Matrix m1 = new Matrix();
      m1.postTranslate(source.bounds.left, source.bounds.top);

      RectF rin = new RectF();
      rin.set(cropRect);
      RectF rout = new RectF();

      m1.mapRect(rout, rin);
      screenRect.set(rout.left, rout.top, rout.right, rout.bottom);
      return screenRect;
    }
    else
    {
      return null;
    }
  }

  public final PointF getCenter()
  {
    PointF p = new PointF();
    p.x = (cloneCenter()).x + 0.0F;
    p.y = (cloneCenter()).y + 0.0F;
    return p;
  }

  protected final void drag(float x, float y)
  {
    RectF r1 = new RectF();
    int w1 = 0;
    int h1 = 0;
    // Without a source w1 and h1 stay 0, and no move passes the centre limit below.
    if (source != null)
    {
      w1 = source.width;
      h1 = source.height;
    }

    if (dragMode == 9)
    {
      if (touchRotate)
      {
        rotateEnd.set(x, y);
        PointF p1 = rotateStart;
        PointF p2 = rotateEnd;
        PointF center = this.center;
        PointF v1 = new PointF();
        PointF v2 = new PointF();
        v1.x = (p1.x - center.x);
        v1.y = (p1.y - center.y);
        v2.x = (p2.x - center.x);
        v2.y = (p2.y - center.y);
        // acos gives 0 to 180; a negative cross product, counter-clockwise with y down, maps it to
        // 360 minus that. Example: reference (100, -100) and touch (100, 100) give dot 0 and cross
        // 20000, so 90 degrees.
        double magV1 = Math.sqrt(v1.x * v1.x + v1.y * v1.y);
        double magV2 = Math.sqrt(v2.x * v2.x + v2.y * v2.y);
        double dotProduct = v1.x * v2.x + v1.y * v2.y;
        float cross = v1.x * v2.y - v1.y * v2.x;
        // A touch on center makes magV2 zero, and the NaN angle casts to 0 degrees.
        double angle = Math.acos(dotProduct / (magV1 * magV2));
        int degrees = (int)Math.toDegrees(angle);
        if (cross < 0.0F)
        {
          degrees = 360 - degrees;
        }
        if (degrees > 360)
        {
          degrees -= 360;
        }

        // Corners are rebuilt from the unrotated cropRect each time, so rounding from earlier
        // steps doesn't build up.
        PointF p = rotatePoint(cropRect.left, cropRect.top, degrees,
                                        this.center.x,
                                        this.center.y);
        topLeft.set(p.x, p.y);

        p = rotatePoint(cropRect.right, cropRect.top, degrees,
            this.center.x,
            this.center.y);
        topRight.set(p.x, p.y);

        p = rotatePoint(cropRect.right, cropRect.bottom, degrees,
            this.center.x,
            this.center.y);
        bottomRight.set(p.x, p.y);

        p = rotatePoint(cropRect.left, cropRect.bottom, degrees,
            this.center.x,
            this.center.y);
        bottomLeft.set(p.x, p.y);

        if (mode == 2)
        {
          rotation = degrees;
        }
      }
      else
      {
        resizeByHandle(x, y, dragMode);
      }
    }
    else if (dragMode > 0)
    {
      if (dragMode == 1)
      {
        // Step since the previous event, applied to all four rotated corners.
        float dx = x - lastX;
        float dy = y - lastY;
        float ulx = topLeft.x + dx;
        float uly = topLeft.y + dy;
        float urx = topRight.x + dx;
        float ury = topRight.y + dy;
        float lrx = bottomRight.x + dx;
        float lry = bottomRight.y + dy;
        float llx = bottomLeft.x + dx;
        float lly = bottomLeft.y + dy;

        if (mode == 2)
        {
          // Each axis moves only if the corners' centroid stays in 0..w1-1 or 0..h1-1, so edges
          // may leave the source but the centre can't. At w1 1000, a centroid of 995 moved by 10
          // rejects the x step but still takes the y step.
          float centerX = (ulx + urx + lrx + llx) / 4.0F;
          float centerY = (uly + ury + lry + lly) / 4.0F;
          if ((centerX >= 0.0F) && (centerX <= (w1 - 1)))
          {
            topLeft.x = ulx;
            topRight.x = urx;
            bottomRight.x = lrx;
            bottomLeft.x = llx;
          }
          if ((centerY >= 0.0F) && (centerY <= (h1 - 1)))
          {
            topLeft.y = uly;
            topRight.y = ury;
            bottomRight.y = lry;
            bottomLeft.y = lly;
          }

        }

        // Inclusive sizes, so the rebuilt rectangle keeps the same right minus left.
        float w2 = cropRect.right - cropRect.left + 1.0F;
        float h2 = cropRect.bottom - cropRect.top + 1.0F;

        float minX = Math.min(bottomLeft.x, Math.min(bottomRight.x,
          Math.min(topLeft.x, topRight.x)));
        float maxX = Math.max(bottomLeft.x, Math.max(bottomRight.x,
          Math.max(topLeft.x, topRight.x)));
        float minY = Math.min(bottomLeft.y, Math.min(bottomRight.y,
          Math.min(topLeft.y, topRight.y)));
        float maxY = Math.max(bottomLeft.y, Math.max(bottomRight.y,
          Math.max(topLeft.y, topRight.y)));

        r1.left = minX;
        r1.right = maxX;
        r1.top = minY;
        r1.bottom = maxY;

        // The middle of the rotated corners' bounding box is the rectangle's centre, which
        // rotation doesn't move.
        center.x = ((r1.left + r1.right) / 2.0F);
        center.y = ((r1.top + r1.bottom) / 2.0F);

        PointF pin = topLeft;

        PointF pout = new PointF();

        float x0 = pin.x;
        float y0 = pin.y;
        // Turns the moved top-left back by rotation about the new centre to recover the unrotated
        // top-left, as rotatePoint does but without the final truncation.
        float d = -rotation;
        float originX = center.x;
        float originY = center.y;

        float rad = (float)Math.toRadians(d);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        x0 -= originX;
        y0 -= originY;
        double x1 = x0 * c - y0 * s;
        pout.x = (int)Math.round(x1);
        double y1 = x0 * s + y0 * c;
        pout.y = (int)Math.round(y1);
        pout.x = (pout.x + originX);
        pout.y = (pout.y + originY);

        // cropRect keeps its size and only shifts to follow the corners.
        cropRect.left = pout.x;
        cropRect.top = pout.y;
        cropRect.right = (cropRect.left + w2 - 1.0F);
        cropRect.bottom = (cropRect.top + h2 - 1.0F);
      }
      else if ((dragMode >= 2) && (dragMode <= 8))
      {
        resizeByHandle(x, y, dragMode);
      }
    }

    // Always updated, so the next step is measured from here even when this one was rejected.
    lastX = x;
    lastY = y;
  }

  public final int getRotation()
  {
    return rotation;
  }

  public final void endDrag()
  {
    // Snaps the corners to cropRect turned by rotation, so the corner points and cropRect agree
    // again.
    if ((dragMode == 9) || (dragMode == 1))
    {
      if (mode == 2)
      {
        PointF p = rotatePoint(cropRect.left, cropRect.top, rotation,
            center.x,
            center.y);
        topLeft.set(p.x, p.y);

        p = rotatePoint(cropRect.right, cropRect.top, rotation,
            center.x,
            center.y);
        topRight.set(p.x, p.y);

        p = rotatePoint(cropRect.right, cropRect.bottom, rotation,
            center.x,
            center.y);
        bottomRight.set(p.x, p.y);

        p = rotatePoint(cropRect.left, cropRect.bottom, rotation,
            center.x,
            center.y);
        bottomLeft.set(p.x, p.y);
      }
    }
    else if ((dragMode > 0) && 
      (mode == 2))
    {
     
       // Corners, untouched during a resize, are rebuilt around the old center, which is then
       // re-derived from their bounding box.
       PointF p = rotatePoint(cropRect.left, cropRect.top, rotation,
                                               center.x,
                                               center.y);
            
      
       topLeft.set(p.x, p.y);

      
       p = rotatePoint(cropRect.right, cropRect.top, rotation,
    		               center.x,
                                               center.y);
  
      topRight.set(p.x, p.y);
     
      
        p = rotatePoint(cropRect.right, cropRect.bottom, rotation,
                                               center.x,
                                               center.y);
                
              
      bottomRight.set(p.x, p.y);
  
      
      p = rotatePoint(cropRect.left, cropRect.bottom, rotation,
                              center.x,
                              center.y);
     
      bottomLeft.set(p.x, p.y);
    

      RectF r1 = new RectF();
      float l = Math.min(bottomLeft.x,
        Math.min(bottomRight.x,
        Math.min(topLeft.x, topRight.x)));

      float r = Math.max(bottomLeft.x,
        Math.max(bottomRight.x,
        Math.max(topLeft.x, topRight.x)));

      float t = Math.min(bottomLeft.y,
        Math.min(bottomRight.y,
        Math.min(topLeft.y, topRight.y)));

      float b = Math.max(bottomLeft.y,
        Math.max(bottomRight.y,
        Math.max(topLeft.y, topRight.y)));

      r1.left = l;
      r1.right = r;
      r1.top = t;
      r1.bottom = b;

      center.x = ((r1.left + r1.right) / 2.0F);
      center.y = ((r1.top + r1.bottom) / 2.0F);
    }

    // With dragMode 0, drag only records the position until the next hitTest.
    dragMode = 0;
  }
}
