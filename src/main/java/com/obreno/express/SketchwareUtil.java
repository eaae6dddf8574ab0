/*
 * Static helpers for a short toast, hiding the soft keyboard of an Activity's focused view, and a
 * random int.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Random;

public class SketchwareUtil {
	
	public static void showMessage(Context _context, String _s) {
		Toast.makeText(_context, _s, Toast.LENGTH_SHORT).show();
	}
	
	public static void hideKeyboard(Context _context) {
		InputMethodManager _imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only an Activity context can have a focused view; with any other context, or when no
		// view has focus, the call does nothing.
		View _view = _context instanceof Activity ? ((Activity) _context).getCurrentFocus() : null;
		if (_view != null) {
			_imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
		}
	}
	
	public static int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both ends are inclusive. For 1 and 6 this is nextInt(6) + 1, which gives 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
}
