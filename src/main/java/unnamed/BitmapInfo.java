/*
 * Bundles a bitmap with caller-given width and height, bounds covering the bitmap's own pixel size
 * from the origin, and an identity matrix; bmp must be non-null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

public final class BitmapInfo
{
	public Bitmap bitmap = null;
	public Rect bounds;
	public int width;
	public int height;
	public Matrix matrix;

	public BitmapInfo(Bitmap bmp, final int w, final int h)
	{
		bitmap = bmp;
		width = w;
		height = h;
		bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix = new Matrix();
	}
}
