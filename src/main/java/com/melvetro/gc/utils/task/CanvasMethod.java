/*
 * Static helpers that convert between dp and px, rescale and combine bitmaps, and wrap them back
 * into drawables. Most methods first turn the input Drawable into a Bitmap with drawableTobitmap,
 * then transform it with a Matrix or a Canvas and return a new BitmapDrawable. They therefore all
 * need a BitmapDrawable as input.
 */
package com.melvetro.gc.utils.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;

public class CanvasMethod {
	/** 
	 *  px转dp
	 */
	public static int pxToDp(int px){
	   // Divides by the density that DisplayMetrics.setToDefaults assigns, not by any Context's
	   // own metrics, and truncates; at density 2.0, 151 px gives 75.
	   DisplayMetrics dm = new DisplayMetrics();
	   dm.setToDefaults();
	   return (int) (px / dm.density);
	}
	/** 
	 *  dp转Px
	 */
	public static int dpToPx(int dp){
	   // applyDimension multiplies dp by the same default density, and the int cast truncates: at
	   // density 1.5, 10 dp gives 15 and 3 dp gives 4 (4.5 truncated).
	   DisplayMetrics dm = new DisplayMetrics();
	   dm.setToDefaults();
	   return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, dm);
	}
	
	/**
	 * 缩放icon到72px
	 */
	public static Drawable scaleDrawable(Drawable iconDrawable) {
		// Scales each axis independently to 72x72 pixels, so the aspect ratio is lost; a 144x96
		// icon uses factors 0.5 and 0.75. A drawable that is not a BitmapDrawable yields null
		// here, and getWidth then throws.
		Bitmap bpIcon = drawableTobitmap(iconDrawable);
		int width = bpIcon.getWidth();
		int height = bpIcon.getHeight();
		int newWidth = 72;
		int newHeight = 72;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bpIcon, 0, 0, width,
				height, matrix, true);
		// make a Drawable from Bitmap to allow to set the Bitmap
		// to the ImageView, ImageButton or what ever
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		return bmd;
	}
	/**
	 * 缩放icon到size dp见方
	 */
	public static Drawable scaleDrawableSize(Drawable iconDrawable, int size) {
		// Same steps as scaleDrawable, but the target is a square of size dp converted with
		// dpToPx; size 48 at density 2.0 gives 96x96 pixels.
		Bitmap bpIcon = drawableTobitmap(iconDrawable);
		int width = bpIcon.getWidth();
		int height = bpIcon.getHeight();
		int px=CanvasMethod.dpToPx(size);
		int newWidth = px;
		int newHeight = px;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bpIcon, 0, 0, width,
				height, matrix, true);
		// make a Drawable from Bitmap to allow to set the Bitmap
		// to the ImageView, ImageButton or what ever
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		return bmd;
	}
	
	/**
	 * 缩放icon到宽width、高width+40的像素尺寸
	 */
	public static Drawable scaleDrawable(Drawable iconDrawable, int width) {
		// The target height is always 40 pixels more than the target width, so width 100 gives a
		// 100x140 result.
		Bitmap bpIcon = drawableTobitmap(iconDrawable);
		int orginalWidth = bpIcon.getWidth();
		int originalHeight = bpIcon.getHeight();
		int newWidth = width;
		int newHeight = width + 40;
		// calculate the scale
		float scaleWidth = ((float) newWidth) / orginalWidth;
		float scaleHeight = ((float) newHeight) / originalHeight;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bpIcon, 0, 0, orginalWidth,
				originalHeight, matrix, true);
		// make a Drawable from Bitmap to allow to set the Bitmap
		// to the ImageView, ImageButton or what ever
		BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		return bmd;
	}

	/**
	 * 设置单个图片的平铺
	 *
	 */
	public static Drawable tileImage(Resources res, int id) {
		// Decodes the resource and repeats it on both axes to fill whatever bounds the drawable is
		// given, with dithering enabled.
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		return bd;
	}

	/**
	 * 合并3张图
	 * 
	 * @param sD
	 *            前
	 * @param middle
	 *            中
	 * @param eD
	 *            后
	 */
	public static Drawable add3Bitmap(Drawable sD, Bitmap middle, Drawable eD) {
		// Joins the three images left to right, top-aligned, on a new transparent ARGB_8888 bitmap
		// whose width is the sum and whose height is the tallest piece. For example, 10x20, 50x16
		// and 10x24 give 70x24, with middle drawn at x=10 and end at x=60; space under shorter
		// pieces stays transparent.
		Bitmap start = drawableTobitmap(sD);
		Bitmap end = drawableTobitmap(eD);
		int width = start.getWidth() + middle.getWidth() + end.getWidth();
		int height = Math.max(start.getHeight(), middle.getHeight());
		height = Math.max(height, end.getHeight());
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(start, 0, 0, null);
		canvas.drawBitmap(middle, start.getWidth(), 0, null);
		canvas.drawBitmap(end, start.getWidth() + middle.getWidth(), 0, null);
		BitmapDrawable bmd = new BitmapDrawable(result);
		return bmd;
	}

	/**
	 * 合并9path图
	 * 
	 * @param sD
	 *            前
	 * @param middle
	 *            中
	 * @param eD
	 *            后
	 */
	public static Drawable add3Bitmap9path(Drawable sD, Bitmap middle,
			Drawable eD) {
		// Performs the same left-to-right join as add3Bitmap.
		Bitmap start = drawableTobitmap(sD);
		Bitmap end = drawableTobitmap(eD);
		int width = start.getWidth() + middle.getWidth() + end.getWidth();
		int height = Math.max(start.getHeight(), middle.getHeight());
		height = Math.max(height, end.getHeight());
		Bitmap result = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(start, 0, 0, null);
		// 从第一个的结束位置开始填充横向图
		canvas.drawBitmap(middle, start.getWidth(), 0, null);
		canvas.drawBitmap(end, start.getWidth() + middle.getWidth(), 0, null);
		BitmapDrawable bmd = new BitmapDrawable(result);
		return bmd;
	}

	/**
	 * 拉伸图片
	 * 
	 * @param drawable
	 * @param width
	 *            图片变化后的宽度
	 * @param height
	 *            图片变换后的高度
	 * @return new Bitmap object.
	 */
	public static Bitmap stretchImage(Drawable drawable, int width, int height) {
		// Scales to exactly width by height pixels with filtering, ignoring the aspect ratio.
		Bitmap mBitmap = Bitmap.createScaledBitmap(drawableTobitmap(drawable),
				width, height, true);
		return mBitmap;
	}

	/**
	 * Returns the wrapped bitmap of a BitmapDrawable; any other drawable, or null, raises an
	 * exception that is caught, so the result is null.
	 */
	public static Bitmap drawableTobitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		} catch (Exception e) {
			e.toString();
		}
		return bitmap;
	}

	public static Drawable bitmapTpdrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	// 将Bitmap转换成PNG字节数组
	public static byte[] convertBitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so the quality argument of 100 does not change the output.
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		data = baos.toByteArray();
		return data;
	}

	// 将字节数组转换成Bitmap类型
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array returns null without decoding; decodeByteArray also returns null when the
		// bytes cannot be decoded.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * The pressed state shows bgRes and every other state shows imgRes. The empty state set
	 * matches any state, and StateListDrawable takes the first match, so that entry has to be
	 * added last.
	 */
	public static StateListDrawable setSelector(int imgRes, int bgRes,
			Context context) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, context
				.getResources().getDrawable(bgRes));
		drawable.addState(new int[] {}, context.getResources().getDrawable(
				imgRes));
		return drawable;
	}
}
