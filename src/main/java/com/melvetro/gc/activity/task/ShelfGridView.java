/*
 * Paints a repeating shelf bitmap behind the grid's cells, then draws the cells over it. Rows
 * start at the top of the first child, so the shelves move with scrolling. Horizontal and vertical
 * spacing depend on the screen density, which the constructor reads once.
 */
package com.melvetro.gc.activity.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.GridView;

import com.melvetro.gc.utils.task.CanvasMethod;
import com.game.gc.R;

public class ShelfGridView extends GridView {
	private Bitmap background;

	private DisplayMetrics mDisplayMetrics;

	private int dpi;

	@SuppressWarnings("static-access")
	public ShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Decoded once and reused on every draw.
		background = BitmapFactory.decodeResource(getResources(), R.drawable.wf_activity_task_shop_item_bg);

		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		mDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
		dpi = mDisplayMetrics.densityDpi;
	}

	/**
	 * 绘制方法
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int childCount = getChildCount();
		int top = 0;
		// With no children, shelf rows start at 0.
		if (childCount > 0)
			top = getChildAt(0).getTop();

		int backgroundWidth = background.getWidth();
		// Each row step is the bitmap height plus 2 pixels.
		int backgroundHeight = background.getHeight() + 2;
		int width = getWidth();
		int height = getHeight();

		for (int i = top; i < height; i += backgroundHeight) {
			int x = 0;
			int j = 0;
			// At 320 dpi and above, the span covered in a row is two bitmap widths rather than the
			// view width.
			if (dpi >= 320) {
				width = backgroundWidth * 2;
			}
			while (x < width) {
				if (width > 500 && width <= 800 && dpi <= 320) {
					// At up to 320 dpi with a width of 501 to 800, x moves right by half the spare
					// width before each draw. For example, width 720 with a 300-wide bitmap adds
					// 210.
					x += (width - backgroundWidth) / 2;
				}
				// 书架间距
				if (dpi >= 320) {
					// The offsets are added to i itself, so they also move every later draw in
					// this pass and the start of the next row.
					i += CanvasMethod.dpToPx(2) * j;
					i += 50;
				} else {
					// j grows by 2 per bitmap, so below 320 dpi the second bitmap in a pass is
					// lowered by dpToPx(13)*2 and the third by a further dpToPx(13)*4.
					if (j > 0) {
						i += CanvasMethod.dpToPx(13) * j;
					}
				}
				canvas.drawBitmap(background, x, i, null);
				x += backgroundWidth;
				j++;
				j++;
			}
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * 画九宫格
	 * 
	 * @param canvas
	 * @param id
	 * @param bounds
	 */
	public void drawNinepath(Canvas canvas, int id, Rect bounds) {
		// The id must name a nine-patch image so the decoded bitmap carries the chunk NinePatch
		// needs. The resource is decoded again on each call.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		NinePatch nin = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		nin.draw(canvas, bounds);
	}
}
