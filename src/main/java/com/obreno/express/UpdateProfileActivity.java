/*
 * Edits the signed-in user's profile: an English three-word name typed into edittext1 and an
 * avatar chosen by drawable name, plus a dialog that stores the app language. onCreate binds the
 * views and listeners in initialize, then styles the screen and fills it from the "user"
 * preferences and the "img" intent extra in initializeLogic. Pressing ok runs _change, directly or
 * after a confirmation dialog. _change compares the input with the stored values, validates the
 * name through _checkname and the shared checkk flag, then sends a request whose reply
 * _r_request_listener handles. Only a successful reply writes the new values back to the "user"
 * preferences.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class UpdateProfileActivity extends AppCompatActivity {
	
	/**
	 * Parameters for the update request, rebuilt on every send so that no key from an earlier
	 * attempt is carried over.
	 */
	private HashMap<String, Object> remap = new HashMap<>();
	/**
	 * Last server reply parsed from JSON; replaced on every response.
	 */
	private HashMap<String, Object> res = new HashMap<>();
	/**
	 * Result of the most recent _checkname call; _change reads it right after the call, so it must
	 * not be trusted between calls.
	 */
	private boolean checkk = false;
	/**
	 * Name captured from edittext1 by _change; _checkname validates this copy, not the live field.
	 */
	private String name = "";
	/**
	 * One Intent reused for every navigation; only its target class is changed, and no extras are
	 * ever put on it here.
	 */
	private Intent intent = new Intent();
	
	private ScrollView vscroll_profile;
	private LinearLayout content_wrapper;
	private LinearLayout profile_header;
	private RelativeLayout profile_relative;
	private LinearLayout profile_form_card;
	private LinearLayout bottom_spacer;
	private LinearLayout ok;
	private TextView tv_profile_title;
	private TextView tv_profile_sub;
	private FrameLayout frame_layout2;
	private LinearLayout choose_wrapper;
	private CircleImageView profile_image;
	private LinearLayout choose_layout;
	private ImageView choose_image;
	private TextView textview1;
	private LinearLayout linear1;
	private LinearLayout linear2;
	private EditText edittext1;
	private LinearLayout linear3;
	private TextView tv_lang_arrow;
	private LinearLayout space_lang;
	private TextView textview3;
	private TextView textview2;
	
	private RequestNetwork r;
	private SharedPreferences user;
	private SharedPreferences settings;
	private RequestNetwork.RequestListener _r_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// initialize must run before initializeLogic, because the latter styles views and reads
		// preferences that initialize binds.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.update_profile);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll_profile = findViewById(R.id.vscroll_profile);
		content_wrapper = findViewById(R.id.content_wrapper);
		profile_header = findViewById(R.id.profile_header);
		profile_relative = findViewById(R.id.profile_relative);
		profile_form_card = findViewById(R.id.profile_form_card);
		bottom_spacer = findViewById(R.id.bottom_spacer);
		ok = findViewById(R.id.ok);
		tv_profile_title = findViewById(R.id.tv_profile_title);
		tv_profile_sub = findViewById(R.id.tv_profile_sub);
		frame_layout2 = findViewById(R.id.frame_layout2);
		choose_wrapper = findViewById(R.id.choose_wrapper);
		profile_image = findViewById(R.id.profile_image);
		choose_layout = findViewById(R.id.choose_layout);
		choose_image = findViewById(R.id.choose_image);
		textview1 = findViewById(R.id.textview1);
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		edittext1 = findViewById(R.id.edittext1);
		linear3 = findViewById(R.id.linear3);
		tv_lang_arrow = findViewById(R.id.tv_lang_arrow);
		space_lang = findViewById(R.id.space_lang);
		textview3 = findViewById(R.id.textview3);
		textview2 = findViewById(R.id.textview2);
		r = new RequestNetwork(this);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only launches that carry a "settingss" extra ask for confirmation; any other
				// launch saves at once.
				if (UpdateProfileActivity.this.getIntent().hasExtra("settingss")) {
					final AlertDialog d = new AlertDialog.Builder(UpdateProfileActivity.this).create();
					View _view1 = getLayoutInflater().inflate(R.layout.settings, null);
					d.setView(_view1);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					d.setCancelable(true);
					LinearLayout l1 = _view1.findViewById(R.id.linear1);
					LinearLayout l2 = _view1.findViewById(R.id.ar);
					LinearLayout l3 = _view1.findViewById(R.id.en);
					LinearLayout l4 = _view1.findViewById(R.id.linear2);
					TextView t1   = _view1.findViewById(R.id.textview1);
					TextView t2   = _view1.findViewById(R.id.textview4);
					TextView t3   = _view1.findViewById(R.id.textview9);
					// Reuses the language dialog layout as a yes/no prompt by replacing its texts,
					// so the "ar" cell becomes confirm and the "en" cell becomes cancel.
					t1.setText("هل انت متأكد من تغيير بيانات ملفك الشخصي "); t3.setText("موافق"); t2.setText("الغاء");
					l2.setOnClickListener(new View.OnClickListener() {
						// Confirm saves first and then closes; cancel only closes.
						@Override public void onClick(View v) { _change(); d.dismiss(); }
					});
					l3.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) { d.dismiss(); }
					});
					// Density turns dp into pixels: at density 2.0 the 26dp corner becomes 52px,
					// and the 1.5dp stroke becomes (int)3.0 = 3px. At density 1.0 the stroke
					// truncates from 1.5 to 1px.
					float dp = getResources().getDisplayMetrics().density;
					android.graphics.drawable.GradientDrawable dlgBg = new android.graphics.drawable.GradientDrawable();
					dlgBg.setColor(0xFFFFFFFF); dlgBg.setCornerRadius(26*dp); dlgBg.setStroke((int)(1.5*dp), 0xFFE2E8F0);
					l1.setBackground(dlgBg); l1.setElevation(12*dp);
					View iconBox = _view1.findViewById(R.id.settings_icon_box);
					// The icon box is optional in the inflated layout, so it is styled only when
					// found.
					if (iconBox != null) { android.graphics.drawable.GradientDrawable ib = new android.graphics.drawable.GradientDrawable(); ib.setColor(0xFFF3E8FF); ib.setCornerRadius(24*dp); iconBox.setBackground(ib); }
					android.graphics.drawable.GradientDrawable encell = new android.graphics.drawable.GradientDrawable();
					encell.setColor(0xFFF3E8FF); encell.setCornerRadius(16*dp); encell.setStroke((int)(1.5*dp), 0xFFDDD6FE); l3.setBackground(encell);
					t2.setTextColor(0xFF6D28D9);
					android.graphics.drawable.GradientDrawable grad = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF8B5CF6, 0xFF6D28D9});
					grad.setCornerRadius(16*dp); l2.setBackground(grad); l2.setElevation(4*dp);
					t3.setTextColor(0xFFFFFFFF); t1.setTextColor(0xFF0F172A);
					d.show();
				}
				else {
					_change();
				}
			}
		});
		
		choose_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Opening the image picker ends this screen with finish(), so text typed into
				// edittext1 is not kept here.
				intent.setClass(getApplicationContext(), ImagesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		choose_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				intent.setClass(getApplicationContext(), ImagesActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// The language dialog writes only the "language" key in "settings". commit() stores it
		// synchronously, and nothing on this screen is redrawn afterwards.
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(linear3);
				final AlertDialog d = new AlertDialog.Builder(UpdateProfileActivity.this).create();
				View _view1 = getLayoutInflater().inflate(R.layout.settings, null);
				d.setView(_view1);
				d.requestWindowFeature(Window.FEATURE_NO_TITLE);
				d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				d.setCancelable(true);
				LinearLayout l1 = _view1.findViewById(R.id.linear1);
				LinearLayout l2 = _view1.findViewById(R.id.ar);
				LinearLayout l3 = _view1.findViewById(R.id.en);
				LinearLayout l4 = _view1.findViewById(R.id.linear2);
				TextView t1   = _view1.findViewById(R.id.textview1);
				TextView t2   = _view1.findViewById(R.id.textview4);
				TextView t3   = _view1.findViewById(R.id.textview9);
				l2.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { settings.edit().putString("language", "ar").commit(); SketchwareUtil.showMessage(getApplicationContext(), "تم تغيير اللغة"); d.dismiss(); }
				});
				l3.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) { settings.edit().putString("language", "en").commit(); SketchwareUtil.showMessage(getApplicationContext(), "تم تغيير اللغة"); d.dismiss(); }
				});
				float dp = getResources().getDisplayMetrics().density;
				android.graphics.drawable.GradientDrawable dlgBg = new android.graphics.drawable.GradientDrawable();
				dlgBg.setColor(0xFFFFFFFF); dlgBg.setCornerRadius(26*dp); dlgBg.setStroke((int)(1.5*dp), 0xFFE2E8F0);
				l1.setBackground(dlgBg); l1.setElevation(12*dp);
				View iconBox = _view1.findViewById(R.id.settings_icon_box);
				if (iconBox != null) { android.graphics.drawable.GradientDrawable ib = new android.graphics.drawable.GradientDrawable(); ib.setColor(0xFFF3E8FF); ib.setCornerRadius(24*dp); iconBox.setBackground(ib); }
				android.graphics.drawable.GradientDrawable encell = new android.graphics.drawable.GradientDrawable();
				encell.setColor(0xFFF3E8FF); encell.setCornerRadius(16*dp); encell.setStroke((int)(1.5*dp), 0xFFDDD6FE); l3.setBackground(encell);
				t2.setTextColor(0xFF6D28D9);
				android.graphics.drawable.GradientDrawable grad = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF8B5CF6, 0xFF6D28D9});
				grad.setCornerRadius(16*dp); l2.setBackground(grad); l2.setElevation(4*dp);
				t3.setTextColor(0xFFFFFFFF); t1.setTextColor(0xFF0F172A);
				
				d.show();
			}
		});
		
		_r_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				// _param2 holds the response body. With Gson a JSON true becomes a Boolean whose
				// toString is "true", so the check below accepts either a boolean or the string
				// "true". A reply that is no such JSON (an error page, an empty body, a missing key)
				// is handled as a failed request.
				try {
					res = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					SketchwareUtil.showMessage(getApplicationContext(), res.get("message").toString());
					if (res.get("success").toString().equals("true")) {
						// The avatar is stored only when this launch carried an "img" extra, matching
						// what _change sent.
						if (getIntent().hasExtra("img")) {
							user.edit().putString("caracter", getIntent().getStringExtra("img")).commit();
						}
						// Saves the name that _change validated and sent, then opens StartActivity.
						// This screen is not finished here.
						user.edit().putString("en_name", remap.get("en_name").toString()).commit();
						intent.setClass(getApplicationContext(), StartActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					onErrorResponse(_param1, _param2);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Transport failures and unreadable replies only raise a toast; no preference is
				// changed and the user can press ok again.
				TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الأنترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
	}
	
	private void initializeLogic() {
		// Clears any earlier validation result so a save always validates afresh.
		checkk = false;
		float dp = getResources().getDisplayMetrics().density;

		GradientDrawable header = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR,
				new int[]{0xFF8B5CF6, 0xFF6D28D9});
		// The radii pairs go top-left, top-right, bottom-right, bottom-left, so only the two
		// bottom corners of the header are rounded, by 32dp.
		header.setCornerRadii(new float[]{0,0, 0,0,  32*dp,32*dp, 32*dp,32*dp});
		profile_header.setBackground(header);

		GradientDrawable ring = new GradientDrawable();
		ring.setColor(0xFFFFFFFF);
		ring.setShape(GradientDrawable.OVAL);
		ring.setStroke((int)(3*dp), 0xFFEDE9FE);
		frame_layout2.setBackground(ring);
		frame_layout2.setElevation(8*dp);

		GradientDrawable badge = new GradientDrawable();
		badge.setColor(0xFF7C3AED);
		badge.setShape(GradientDrawable.OVAL);
		badge.setStroke((int)(2.5*dp), 0xFFFFFFFF);
		choose_layout.setBackground(badge);
		choose_layout.setElevation(10*dp);
		// SRC_IN repaints every visible pixel of the chooser icon in the filter color while
		// keeping its shape.
		choose_image.setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);

		GradientDrawable card = new GradientDrawable();
		card.setColor(0xFFFFFFFF);
		card.setCornerRadius(24*dp);
		profile_form_card.setBackground(card);
		profile_form_card.setElevation(8*dp);

		GradientDrawable fld = new GradientDrawable();
		fld.setColor(0xFFF8FAFC);
		fld.setCornerRadius(16*dp);
		fld.setStroke((int)(1.5*dp), 0xFFE2E8F0);
		linear1.setBackground(fld);

		GradientDrawable langBox = new GradientDrawable();
		langBox.setColor(0xFFF3E8FF);
		langBox.setCornerRadius(16*dp);
		langBox.setStroke((int)(1.5*dp), 0xFFDDD6FE);
		linear3.setBackground(langBox);

		GradientDrawable saveBtn = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT,
				new int[]{0xFF8B5CF6, 0xFF6D28D9});
		saveBtn.setCornerRadius(16*dp);
		ok.setBackground(saveBtn);
		ok.setElevation(6*dp);

		getWindow().setStatusBarColor(0xFF8B5CF6);

		// An empty or "0" stored value means no avatar, so the layout's default image stays. Any
		// other value is looked up as a drawable name.
		if ((!user.getString("caracter", "").equals("")) && (!user.getString("caracter", "").equals("0"))) {
			profile_image.setImageResource(getResources().getIdentifier(user.getString("caracter", ""), "drawable", getPackageName()));
		}
		// Prefills the last saved name, so pressing ok without edits reports that nothing changed.
		edittext1.setText(user.getString("en_name", ""));
		// Runs after the stored avatar is applied, so an image passed by the picker takes
		// precedence on screen.
		if (getIntent().hasExtra("img")) {
			profile_image.setImageResource(getResources().getIdentifier(getIntent().getStringExtra("img"), "drawable", getPackageName()));
		}
	}
	
	/**
	 * Gives press feedback by growing the view from 90% to full size over 300 ms. The pivot sits
	 * at 50% of its width and 70% of its height, and fillAfter keeps the final full-size state.
	 */
	public void _clickAnimation(final View _view) {
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, 
			ScaleAnimation.RELATIVE_TO_SELF, 0.5f, 
			ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	
	/**
	 * Reports its result only through checkk and shows a toast for the first rule that fails.
	 * Example: "  John  Paul Smith " trims and splits on runs of whitespace into three letter-only
	 * words and passes. "Ali Hassan" fails the count, and "Jean-Luc Paul Smith" fails the letters
	 * rule because of the hyphen.
	 */
	public void _checkname() {
		// التحقق من أن name ليس null أو فارغ
		if (name == null || name.trim().isEmpty()) {
			TastyToast.makeText(getApplicationContext(), "الاسم فارغ", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			checkk = false;
			return;
		}

		String cleanName = name.trim(); // إزالة المسافات الزائدة
		String[] words = cleanName.split("\\s+"); // تقسيم الاسم إلى كلمات

		// تحقق من أن الاسم يحتوي على 3 كلمات فقط
		if (words.length != 3) {
			TastyToast.makeText(getApplicationContext(), "يجب ان يكون الاسم ثلاثي", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			checkk = false;
			return;
		}

		// تحقق من أن كل كلمة تحتوي فقط على حروف إنجليزية
		for (String word : words) {
			// The pattern allows only ASCII letters, so digits, accented letters and Arabic script
			// are all rejected.
			if (!word.matches("^[A-Za-z]+$")) {
				TastyToast.makeText(getApplicationContext(), "يجب ان يكون الاسم باللغة الانجليزية", TastyToast.LENGTH_LONG, TastyToast.ERROR);
				checkk = false;
				return;
			}
		}

		// Set only after every word passes; each early return above leaves checkk false.
		checkk = true;
	}
	
	
	/**
	 * With an "img" extra, it counts as no change only when both the image and the name equal the
	 * stored ones, so a new image with an old name is still sent. The name is then still
	 * validated. Without the extra, only the name is compared and sent.
	 */
	public void _change() {
		_clickAnimation(ok);
		name = edittext1.getText().toString();
		if (getIntent().hasExtra("img")) {
			if ((getIntent().getStringExtra("img").equals(user.getString("caracter", ""))) && edittext1.getText().toString().equals(user.getString("en_name", ""))) {
				SketchwareUtil.showMessage(getApplicationContext(), " لا يوجد بيانات لتغيرها");
			}
			else {
				_checkname();
				if (checkk) {
					remap = new HashMap<>();
					// custom_id comes from the stored "id", with an empty string when that key is
					// absent.
					remap.put("custom_id", user.getString("id", ""));
					remap.put("caracter", getIntent().getStringExtra("img"));
					remap.put("en_name", edittext1.getText().toString());
					// The parameters go to r before startRequestNetwork. The outcome arrives
					// asynchronously in _r_request_listener, so nothing is saved here.
					r.setParams(remap, RequestNetworkController.REQUEST_PARAM);
					r.startRequestNetwork("GET", "https://backend.example/update_profile.php", "", _r_request_listener);
				}
			}
		}
		else {
			if (edittext1.getText().toString().equals(user.getString("en_name", ""))) {
				SketchwareUtil.showMessage(getApplicationContext(), " لا يوجد بيانات لتغيرها");
			}
			else {
				_checkname();
				if (checkk) {
					remap = new HashMap<>();
					remap.put("custom_id", user.getString("id", ""));
					// Without a picked image the request carries no "caracter" key, and the
					// success handler likewise leaves the stored avatar alone.
					remap.put("en_name", edittext1.getText().toString());
					r.setParams(remap, RequestNetworkController.REQUEST_PARAM);
					r.startRequestNetwork("GET", "https://backend.example/update_profile.php", "", _r_request_listener);
				}
			}
		}
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Short toast built on the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Coordinates are relative to the window, not the screen. Index 0 holds x.
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		// Index 1 of the same window-relative pair holds y.
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive. With _min 1 and _max 6, nextInt(6) yields 0 to 5, and adding
		// 1 gives 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can also hold positions that were unchecked, so only entries whose
		// value is true are added. Each is returned as a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display metrics: 16 at density 2.0 returns 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width of the current display in pixels, taken from the resources' metrics.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		// Height counterpart, read from the same display metrics.
		return getResources().getDisplayMetrics().heightPixels;
	}
}
