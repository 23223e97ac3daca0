/*
 * Stand-in for the Android support library's ContextCompat, which no reachable registry serves.
 * Only the member this project calls; it looks the drawable up through the context itself.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
	public static Drawable getDrawable(Context context, int id) {
		// Unlike the library, no fallback below API 21.
		return context.getDrawable(id);
	}
}
