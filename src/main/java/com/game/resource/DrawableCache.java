/*
 * Loads images by integer id, scales them for the screen and caches the resulting Drawables so
 * that each id is decoded at most once until it is evicted. getDrawable is the entry point: it
 * checks the SparseArray cache and, on a miss, maps the id to a resource, decodes it through
 * decodeBitmap with the shared options, scales it in loadScaledDrawable, wraps it in
 * transformToDrawable and stores it. putBitmap lets callers place their own bitmap under an id,
 * while clear and remove evict entries so that later lookups reload them.
 */
package com.game.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.game.config.ScreenSettings;
import com.game.wifiavalon.R;

public class DrawableCache {

	/**
	 * Shared by every decodeBitmap call, so the settings made in the constructor apply to all
	 * images this cache loads.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private Context context;

	/**
	 * Keyed by drawable id; a value may be null, because getDrawable stores whatever the switch
	 * produced, including the null for id -2.
	 */
	private SparseArray<Drawable> drawables;

	/**
	 * DrawableCache Constructor
	 * 
	 * @param context
	 */
	public DrawableCache(Context context) {
		// 初始化解码参数与关联上下文
		this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags ask the decoder to let pixel memory be reclaimed under pressure and
		// re-decoded from the shared input, together with the 16-bit RGB_565 format that drops
		// alpha to cut memory per pixel.
		this.decodeOptions.inPurgeable = true;
		this.decodeOptions.inInputShareable = true;
		this.context = context;
		this.drawables = new SparseArray<Drawable>();
	}

	/**
	 * 图片转化绘图
	 * 
	 * @param bitmap
	 * @param matrix
	 * @return
	 */
	private Drawable transformToDrawable(Bitmap bitmap, Matrix matrix) {
		// Filtering is on, so scaled pixels are smoothed; when the matrix changes nothing,
		// createBitmap may hand back the source bitmap object itself instead of a copy.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		Drawable drawable = new BitmapDrawable(context.getResources(), newBitmap);
		// The source is recycled only when a distinct bitmap was produced; recycling it when
		// createBitmap returned the same object would free the pixels the new drawable still
		// draws.
		if (bitmap.hashCode() != newBitmap.hashCode()) {
			bitmap.recycle();
		}
		return drawable;
	}

	/**
	 * 图片转化绘图(带缩放）
	 * 
	 * @param resourceId
	 * @return
	 */
	private Drawable loadScaledDrawable(int resourceId) {
		// 初始化变换矩阵
		Matrix matrix = new Matrix();
		// The x factor is ScreenSettings.scale and the y factor is ScreenSettings.alpha; with both
		// at 1.5, a 100x40 image becomes 150x60.
		matrix.postScale(ScreenSettings.scale, ScreenSettings.alpha);
		// 生成新的绘图
		return transformToDrawable(decodeBitmap(resourceId), matrix);
	}

	/**
	 * 获得图片
	 * 
	 * @param drawableId
	 * @return
	 */
	public Drawable getDrawable(int drawableId) {
		// A hit returns the cached object itself, so all callers asking for the same id share one
		// Drawable instance.
		Drawable drawable = drawables.get(drawableId);
		if (drawable == null) {
			switch (drawableId) {
			// Id -2 yields null, which is still stored, so every later request for -2 misses the
			// cache and returns null again.
			case -2:
				drawable = null;
				break;
			case -1:
				// 不缩放的原始绘图
				drawable = ContextCompat.getDrawable(context, R.drawable.ground);
				break;
			case 1:
				// Ids 1 to 100 each map to one fixed resource that is decoded and scaled on the
				// first request only.
				drawable = loadScaledDrawable(R.drawable.ground);
				break;
			case 2:
				drawable = loadScaledDrawable(R.raw.ai01);
				break;
			case 3:
				drawable = loadScaledDrawable(R.raw.ai02);
				break;
			case 4:
				drawable = loadScaledDrawable(R.raw.player01);
				break;
			case 5:
				drawable = loadScaledDrawable(R.raw.player02);
				break;
			case 6:
				drawable = loadScaledDrawable(R.raw.chat);
				break;
			case 7:
				drawable = loadScaledDrawable(R.raw.webcam);
				break;
			case 8:
				drawable = loadScaledDrawable(R.raw.mahjong);
				break;
			case 9:
				drawable = loadScaledDrawable(R.raw.talkie);
				break;
			case 10:
				drawable = loadScaledDrawable(R.raw.title);
				break;
			case 11:
				drawable = loadScaledDrawable(R.raw.role1);
				break;
			case 12:
				drawable = loadScaledDrawable(R.raw.role2);
				break;
			case 13:
				drawable = loadScaledDrawable(R.raw.role3);
				break;
			case 14:
				drawable = loadScaledDrawable(R.raw.role4);
				break;
			case 15:
				drawable = loadScaledDrawable(R.raw.role5);
				break;
			case 16:
				drawable = loadScaledDrawable(R.raw.role6);
				break;
			case 17:
				drawable = loadScaledDrawable(R.raw.role7);
				break;
			case 18:
				drawable = loadScaledDrawable(R.raw.role8);
				break;
			case 19:
				drawable = loadScaledDrawable(R.raw.role9);
				break;
			case 20:
				drawable = loadScaledDrawable(R.raw.role10);
				break;
			case 21:
				drawable = loadScaledDrawable(R.raw.role11);
				break;
			case 22:
				drawable = loadScaledDrawable(R.raw.role12);
				break;
			case 23:
				drawable = loadScaledDrawable(R.raw.role13);
				break;
			case 24:
				drawable = loadScaledDrawable(R.raw.role14);
				break;
			case 25:
				drawable = loadScaledDrawable(R.raw.role0);
				break;
			case 26:
				drawable = loadScaledDrawable(R.raw.icon_blue);
				break;
			case 27:
				drawable = loadScaledDrawable(R.raw.icon_red);
				break;
			case 28:
				drawable = loadScaledDrawable(R.raw.icon_pick);
				break;
			case 29:
				drawable = loadScaledDrawable(R.raw.icon_vote);
				break;
			case 30:
				drawable = loadScaledDrawable(R.raw.icon_quest);
				break;
			case 31:
				drawable = loadScaledDrawable(R.raw.pick01);
				break;
			case 32:
				drawable = loadScaledDrawable(R.raw.pick02);
				break;
			case 33:
				drawable = loadScaledDrawable(R.raw.icon_no);
				break;
			case 34:
				drawable = loadScaledDrawable(R.raw.icon_yes);
				break;
			case 35:
				drawable = loadScaledDrawable(R.raw.vote_back);
				break;
			case 36:
				drawable = loadScaledDrawable(R.raw.vote_yes);
				break;
			case 37:
				drawable = loadScaledDrawable(R.raw.vote_no);
				break;
			case 38:
				drawable = loadScaledDrawable(R.raw.quest);
				break;
			case 39:
				drawable = loadScaledDrawable(R.raw.success);
				break;
			case 40:
				drawable = loadScaledDrawable(R.raw.fail);
				break;
			case 41:
				drawable = loadScaledDrawable(R.raw.icon_edit);
				break;
			case 42:
				drawable = loadScaledDrawable(R.raw.icon_add);
				break;
			case 43:
				drawable = loadScaledDrawable(R.raw.info);
				break;
			case 44:
				drawable = loadScaledDrawable(R.raw.eye);
				break;
			case 45:
				drawable = loadScaledDrawable(R.raw.eyebrow);
				break;
			case 46:
				drawable = loadScaledDrawable(R.raw.red);
				break;
			case 47:
				drawable = loadScaledDrawable(R.raw.blue);
				break;
			case 48:
				drawable = loadScaledDrawable(R.raw.round);
				break;
			case 49:
				drawable = loadScaledDrawable(R.raw.refresh);
				break;
			case 50:
				drawable = loadScaledDrawable(R.raw.end);
				break;
			case 51:
				drawable = loadScaledDrawable(R.raw.next);
				break;
			case 52:
				drawable = loadScaledDrawable(R.raw.back);
				break;
			case 53:
				drawable = loadScaledDrawable(R.raw.clear);
				break;
			case 54:
				drawable = loadScaledDrawable(R.raw.save);
				break;
			case 55:
				drawable = loadScaledDrawable(R.raw.choice);
				break;
			case 56:
				drawable = loadScaledDrawable(R.raw.skip);
				break;
			case 57:
				drawable = loadScaledDrawable(R.raw.merlin);
				break;
			case 58:
				drawable = loadScaledDrawable(R.raw.next_round);
				break;
			case 59:
				drawable = loadScaledDrawable(R.raw.vote);
				break;
			case 60:
				drawable = loadScaledDrawable(R.raw.mission);
				break;
			case 61:
				drawable = loadScaledDrawable(R.raw.icon_vote_yes);
				break;
			case 62:
				drawable = loadScaledDrawable(R.raw.icon_vote_no);
				break;
			case 63:
				drawable = loadScaledDrawable(R.raw.text_end);
				break;
			case 64:
				drawable = loadScaledDrawable(R.raw.color);
				break;
			case 65:
				drawable = loadScaledDrawable(R.raw.name);
				break;
			case 66:
				drawable = loadScaledDrawable(R.raw.create);
				break;
			case 67:
				drawable = loadScaledDrawable(R.raw.join);
				break;
			case 68:
				drawable = loadScaledDrawable(R.raw.ssid);
				break;
			case 69:
				drawable = loadScaledDrawable(R.raw.secrity);
				break;
			case 70:
				drawable = loadScaledDrawable(R.raw.password);
				break;
			case 71:
				drawable = loadScaledDrawable(R.raw.edit);
				break;
			case 72:
				drawable = loadScaledDrawable(R.raw.setting);
				break;
			case 73:
				drawable = loadScaledDrawable(R.raw.wifi_on);
				break;
			case 74:
				drawable = loadScaledDrawable(R.raw.wifi_off);
				break;
			case 75:
				drawable = loadScaledDrawable(R.raw.refresh_on);
				break;
			case 76:
				drawable = loadScaledDrawable(R.raw.refresh_off);
				break;
			case 77:
				drawable = loadScaledDrawable(R.raw.time_on);
				break;
			case 78:
				drawable = loadScaledDrawable(R.raw.time_off);
				break;
			case 79:
				drawable = loadScaledDrawable(R.raw.loading);
				break;
			case 80:
				drawable = loadScaledDrawable(R.raw.finger);
				break;
			case 81:
				drawable = loadScaledDrawable(R.raw.line);
				break;
			case 82:
				drawable = loadScaledDrawable(R.raw.signal01);
				break;
			case 83:
				drawable = loadScaledDrawable(R.raw.signal02);
				break;
			case 84:
				drawable = loadScaledDrawable(R.raw.signal03);
				break;
			case 85:
				drawable = loadScaledDrawable(R.raw.signal04);
				break;
			case 86:
				drawable = loadScaledDrawable(R.raw.signal05);
				break;
			case 87:
				drawable = loadScaledDrawable(R.raw.signal06);
				break;
			case 88:
				drawable = loadScaledDrawable(R.raw.add);
				break;
			case 89:
				drawable = loadScaledDrawable(R.raw.wifi01);
				break;
			case 90:
				drawable = loadScaledDrawable(R.raw.wifi02);
				break;
			case 91:
				drawable = loadScaledDrawable(R.raw.refresh01);
				break;
			case 92:
				drawable = loadScaledDrawable(R.raw.refresh02);
				break;
			case 93:
				drawable = loadScaledDrawable(R.raw.hotspot_on);
				break;
			case 94:
				drawable = loadScaledDrawable(R.raw.hotspot_off);
				break;
			case 95:
				drawable = loadScaledDrawable(R.raw.play01);
				break;
			case 96:
				drawable = loadScaledDrawable(R.raw.play02);
				break;
			case 97:
				drawable = loadScaledDrawable(R.raw.go01);
				break;
			case 98:
				drawable = loadScaledDrawable(R.raw.go02);
				break;
			case 99:
				drawable = loadScaledDrawable(R.raw.go03);
				break;
			case 100:
				drawable = loadScaledDrawable(R.raw.go04);
				break;	
			default:
				// Any id not listed, such as 0, 101 or -5, falls back to this image, and each such
				// id caches its own separately decoded copy.
				drawable = loadScaledDrawable(R.mipmap.mark);
				break;
			}
			// Cached only after a load; a later remove or clear forces the next request to decode
			// again.
			drawables.put(drawableId, drawable);
		}
		return drawable;
	}

	/**
	 * 清除所有图片
	 */
	public void clear() {
		// Only drops the references; the bitmaps are not recycled here, and each id is rebuilt on
		// its next request.
		this.drawables.clear();
	}

	/**
	 * 放入图片
	 * 
	 * @param resourceId
	 * @param bitmap
	 */
	public void putBitmap(int resourceId, Bitmap bitmap) {
		// The bitmap is wrapped as it is, without the screen scaling that getDrawable applies to
		// ids it loads itself.
		this.drawables.put(resourceId, new BitmapDrawable(context.getResources(), bitmap));
		// The entry stored just above is found at once, so this lookup loads nothing and its
		// result is not used.
		getDrawable(resourceId);
	}

	/**
	 * 转化图片Bitmap
	 * 
	 * @param resourceId
	 * @return
	 */
	public Bitmap decodeBitmap(int resourceId) {
		// Decodes the raw resource with the shared RGB_565 options; BitmapFactory returns null
		// when the data cannot be decoded.
		return BitmapFactory.decodeResource(context.getResources(), resourceId, decodeOptions);
	}

	/**
	 * 删除图片
	 * 
	 * @param drawableId
	 */
	public void remove(int drawableId) {
		// Evicting a single id makes the next getDrawable call for it decode and scale the
		// resource anew.
		drawables.remove(drawableId);
	}
}
