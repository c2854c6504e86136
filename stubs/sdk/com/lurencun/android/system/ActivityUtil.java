// Replacement for lurencun's ActivityUtil (that library is not served): show is a short toast.
package com.lurencun.android.system;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtil {

	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
