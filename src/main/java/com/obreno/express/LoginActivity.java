/*
 * Handles entry into an exam or tournament by code. A typed or pasted code goes from the enter
 * button to a GET request whose parameters are the code and the saved user id. The shared listener
 * parses the JSON reply into `mapstate` and `map`. If the item is available, a dialog asks for
 * confirmation; confirming writes the timing values to `jumper` and opens `MainActivity`. A
 * tournament code that was entered once is kept as a key in `settings`, so later attempts stop
 * before any request is sent.
 */
package com.obreno.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LoginActivity extends AppCompatActivity {
	
	/**
	 * Holds the sound id that `SoundPool.load` returns in `initializeLogic`, stored as a double
	 * and cast back to int on play; it stays 0 until that load runs.
	 */
	private double click = 0;
	/**
	 * The "data" object of the latest successful reply. The dialog's confirm handler reads this
	 * field when tapped, not when built, so a newer reply changes what it uses.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * Query parameters for the next request, rebuilt on every enter tap so no key from an earlier
	 * tournament or exam request remains.
	 */
	private HashMap<String, Object> remap = new HashMap<>();
	private HashMap<String, Object> mapstate = new HashMap<>();
	private Intent i = new Intent();
	/**
	 * Created lazily on the first `_Custom_Loading(true)` and reused on later calls; dismissing it
	 * never clears the field.
	 */
	private ProgressDialog coreprog;
	
	private ScrollView vscroll_exam;
	private LinearLayout linear1;
	private LinearLayout exam_header;
	private LinearLayout linear;
	private LinearLayout tips_card;
	private LinearLayout exam_badge;
	private TextView tv_exam_title;
	private TextView tv_exam_sub;
	private TextView tv_exam_emoji;
	private TextView textview2;
	private LinearLayout linearedit;
	private LinearLayout enter;
	private LinearLayout paste_exam_box;
	private EditText edit;
	private ImageView imageview2;
	private TextView textview4;
	private LinearLayout tips_texts;
	private TextView tv_tip_icon;
	private TextView tv_tip_title;
	private TextView tv_tip_body;
	
	/**
	 * The "id" key here supplies the user id sent with every request, or an empty string if none
	 * is saved.
	 */
	private SharedPreferences user;
	private RequestNetwork exam;
	private RequestNetwork.RequestListener _exam_request_listener;
	/**
	 * Receives time, count and level just before `MainActivity` starts.
	 */
	private SharedPreferences jumper;
	private SoundPool sound;
	/**
	 * Used as a set of tournament codes already entered: the key's presence is what counts, and
	 * its stored value is always empty.
	 */
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll_exam = findViewById(R.id.vscroll_exam);
		linear1 = findViewById(R.id.linear1);
		exam_header = findViewById(R.id.exam_header);
		linear = findViewById(R.id.linear);
		tips_card = findViewById(R.id.tips_card);
		exam_badge = findViewById(R.id.exam_badge);
		tv_exam_title = findViewById(R.id.tv_exam_title);
		tv_exam_sub = findViewById(R.id.tv_exam_sub);
		tv_exam_emoji = findViewById(R.id.tv_exam_emoji);
		textview2 = findViewById(R.id.textview2);
		linearedit = findViewById(R.id.linearedit);
		enter = findViewById(R.id.enter);
		paste_exam_box = findViewById(R.id.paste_exam_box);
		edit = findViewById(R.id.edit);
		imageview2 = findViewById(R.id.imageview2);
		textview4 = findViewById(R.id.textview4);
		tips_texts = findViewById(R.id.tips_texts);
		tv_tip_icon = findViewById(R.id.tv_tip_icon);
		tv_tip_title = findViewById(R.id.tv_tip_title);
		tv_tip_body = findViewById(R.id.tv_tip_body);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		exam = new RequestNetwork(this);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(enter);
				// Plays the loaded click sound at full volume on both channels, with no loop and
				// normal rate.
				sound.play((int)click, 1, 1, 1, 0, 1);
				// Only an exactly empty field is rejected, so a code made only of spaces is still
				// sent.
				if (edit.getText().toString().equals("")) {
					edit.setError("اكتب الكود");
				}
				else {
					_Custom_Loading(true);
					SketchwareUtil.hideKeyboard(getApplicationContext());
					// Only tournament codes are ever written to `settings` (at the confirm step),
					// so only they are blocked here; exam codes can be entered again.
					if (settings.contains(edit.getText().toString())) {
						_Custom_Loading(false);
						SketchwareUtil.showMessage(getApplicationContext(), "لا يمكنك دخول البطولة مرة اخرى ");
					}
					else {
						// The marker may appear anywhere in the text. For example, "tournament_7"
						// goes to the tournament endpoint and "A12" to the exam endpoint.
						if (edit.getText().toString().contains("tournament_")) {
							remap = new HashMap<>();
							remap.put("tournament_custom_id", edit.getText().toString());
							remap.put("user_custom_id", user.getString("id", ""));
							exam.setParams(remap, RequestNetworkController.REQUEST_PARAM);
							exam.startRequestNetwork("GET", "https://quiz-host.example/get_tournament.php", "", _exam_request_listener);
						}
						else {
							remap = new HashMap<>();
							remap.put("exam_custom_id", edit.getText().toString());
							remap.put("user_custom_id", user.getString("id", ""));
							exam.setParams(remap, RequestNetworkController.REQUEST_PARAM);
							exam.startRequestNetwork("GET", "https://quiz-host.example/get_exam.php", "", _exam_request_listener);
						}
					}
				}
			}
		});
		
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Only the first clip item is used, and it replaces the field's text rather than
				// being appended. A clip with no text, such as an image, counts as no copied text.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasPrimaryClip()) {
					ClipData clip = clipboard.getPrimaryClip();
					if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
						edit.setText(clip.getItemAt(0).getText().toString());
					} else {
						SketchwareUtil.showMessage(getApplicationContext(), "لا يوجد نص منسوخ");
					}
				} else {
					SketchwareUtil.showMessage(getApplicationContext(), "لا يوجد نص منسوخ");
				}
			}
		});
		
		// Assigned after the click handler is created, but that handler reads the field only when
		// tapped, which happens after `onCreate` returns.
		_exam_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				_Custom_Loading(false);
				final String _response = _param2;
				// Gson turns JSON numbers into Double here, which is why counts and levels are
				// later passed through `parseDouble` and a long cast.
				mapstate = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				// Compared as text, so a JSON boolean true and the string "true" both pass.
				if (mapstate.get("success").toString().equals("true")) {
					// Copied into a new map so later edits to `map` do not touch `mapstate`.
					map = new HashMap<>((Map<String, Object>) mapstate.get("data"));
					if (map.get("status").toString().equals("available")) {
						AlertDialog dialog= new AlertDialog.Builder(LoginActivity.this).create();
						View inflate=getLayoutInflater().inflate(R.layout.readydialog, null); 
						dialog.setView(inflate); 
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)); 
						dialog.setCancelable(true);
						
						final LinearLayout linear1 = inflate.findViewById(R.id.linear1);
						final LinearLayout back = inflate.findViewById(R.id.back);
						final TextView textview1 = inflate.findViewById(R.id.textview1);
						final TextView text = inflate.findViewById(R.id.text);
						
						// A "name" key marks a tournament reply. Exams have no name, so the dialog
						// shows the question count instead.
						if (map.containsKey("name")) {
							textview1.setText(map.get("name").toString());
						}
						else {
							// A count of 10 arrives as 10.0, and the long cast makes it show as
							// 10.
							textview1.setText("الاختبار مكون من ".concat(String.valueOf((long)(Double.parseDouble(map.get("question_count").toString()))).concat("من الاسئلة")));
						}
						text.setText("موافق");
						// The anonymous subclass sets radius, stroke and fill in one expression.
						// Stroke and fill share one colour, so the 1-pixel border blends into the
						// fill.
						linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xfff4a261, 0xfff4a261));
						back.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 1, 0xff0077b6, 0xff0077b6));
						back.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								// Each value is committed synchronously before `MainActivity`
								// starts, so the next screen can read it at once. For example, a
								// level of 3.0 is stored as "3".
								jumper.edit().putString("time", map.get("time").toString()).commit();
								jumper.edit().putString("count", map.get("question_count").toString()).commit();
								jumper.edit().putString("level", String.valueOf((long)(Double.parseDouble(map.get("level").toString())))).commit();
								i.setClass(getApplicationContext(), MainActivity.class);
								if (map.containsKey("name")) {
									// When the tournament is closed, only a toast appears and the
									// dialog stays open.
									if (map.get("open").toString().equals("true")) {
										// The code is recorded before navigation, so the check in
										// the enter handler blocks it from now on.
										settings.edit().putString(map.get("tournament_custom_id").toString(), "").commit();
										i.putExtra("id", map.get("tournament_custom_id").toString());
										i.putExtra("tournament", map.get("open").toString());
										startActivity(i);
										finish();
									}
									else {
										TastyToast.makeText(getApplicationContext(), "تم انتهاء البطولة", TastyToast.LENGTH_LONG, TastyToast.ERROR);
									}
								}
								else {
									// The exam path sends only the exam id; no "tournament" extra
									// is added, which lets `MainActivity` tell the two paths
									// apart.
									i.putExtra("id", map.get("exam_custom_id").toString());
									startActivity(i);
									finish();
								}
							}
						});
						dialog.show();
					}
					else {
						if (map.containsKey("name")) {
							TastyToast.makeText(getApplicationContext(), "لم يحن وقت البطولة بعد", TastyToast.LENGTH_LONG, TastyToast.ERROR);
						}
						else {
							TastyToast.makeText(getApplicationContext(), "تم إيقاف هذا الأختبار من قبل المشرف", TastyToast.LENGTH_LONG, TastyToast.ERROR);
						}
					}
				}
				else {
					// On failure, the server's own message is shown, and the reply must contain a
					// "message" key.
					TastyToast.makeText(getApplicationContext(), mapstate.get("message").toString(), TastyToast.LENGTH_LONG, TastyToast.ERROR);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// The loader is hidden on network errors too; otherwise the non-cancelable dialog
				// would stay on screen.
				_Custom_Loading(false);
				TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
	}
	
	private void initializeLogic() {

        // Sizes below are in dp and multiplied by density. At density 2.0, a 32 dp radius becomes
        // 64 px.
        float d = getResources().getDisplayMetrics().density;

        GradientDrawable hdr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF10B981, 0xFF059669});
        // The radii go in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom corners of the header are rounded.
        hdr.setCornerRadii(new float[]{0,0, 0,0, 32*d,32*d, 32*d,32*d});
        exam_header.setBackground(hdr);

        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFFFFFF);
        badge.setCornerRadius(22 * d);
        exam_badge.setBackground(badge);
        exam_badge.setElevation(8 * d);

        GradientDrawable card = new GradientDrawable();
        card.setColor(0xFFFFFFFF);
        card.setCornerRadius(24 * d);
        linear.setBackground(card);
        linear.setElevation(10 * d);

        GradientDrawable editBg = new GradientDrawable();
        editBg.setColor(0xFFF8FAFC);
        editBg.setCornerRadius(16 * d);
        editBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
        linearedit.setBackground(editBg);

        GradientDrawable pasteBg = new GradientDrawable();
        pasteBg.setColor(0xFFECFDF5);
        pasteBg.setCornerRadius(12 * d);
        paste_exam_box.setBackground(pasteBg);
        imageview2.setColorFilter(0xFF059669, PorterDuff.Mode.SRC_IN);

        GradientDrawable enterBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF10B981, 0xFF059669});
        enterBg.setCornerRadius(16 * d);
        enter.setBackground(enterBg);
        enter.setElevation(6 * d);

        GradientDrawable tipsBg = new GradientDrawable();
        tipsBg.setColor(0xFFECFDF5);
        tipsBg.setCornerRadius(18 * d);
        tipsBg.setStroke((int)(1 * d), 0xFFA7F3D0);
        tips_card.setBackground(tipsBg);

        getWindow().setStatusBarColor(0xFF10B981);
        // Allows one stream at a time, so a new click sound replaces one that is still playing.
        sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        click = sound.load(getApplicationContext(), R.raw.click, 1);

        Window window = getWindow();
        // Clearing the translucent flag and drawing system bar backgrounds lets the window paint
        // the status bar colour; the colour set last is the one shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF5CCAF2);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
	
	public void _clickAnimation(final View _view) {
		// Grows from 90% to full size around a pivot at the horizontal centre and 70% of the
		// height. `FillAfter` keeps the view at full size when it ends.
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
        scale.setDuration(300);
        scale.setFillAfter(true);
        _view.startAnimation(scale);
	}
	
	
	public String _cleaner(final String _str) {
		// Trims the text, removes U+200F, U+202C and U+FEFF, then applies NFC. This way text with
		// the same visible content but different hidden marks or decomposed accents compares
		// equal.
		String clean = _str.trim();
  
       
        clean = clean.replaceAll("[\\u200F\\u202C\\uFEFF]", "");
  
        
        return Normalizer.normalize(clean, Normalizer.Form.NFC);
	}
	
	
	public void _DARK_ICONS() {
		// Sets the flag as the only visibility flag, which replaces any others set earlier through
		// `setSystemUiVisibility`.
		getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}
	
	
	public String _UrlEncode(final String _sendTxt) {
        try {
            // A space is encoded as "+" and non-ASCII characters as UTF-8 percent escapes. If
            // encoding throws, the input is returned unchanged.
            return URLEncoder.encode(_sendTxt, "UTF-8");
        } catch (Exception e) {
            return _sendTxt;
        }
	}
	
	
	public void _Custom_Loading(final boolean _visi) {
		if (_visi) {
            // إذا لم يتم إنشاؤه مسبقاً، ننشئ الـ Dialog لأول مرة
            if (coreprog == null) {
                coreprog = new ProgressDialog(this);
                coreprog.setCancelable(false);
                coreprog.setCanceledOnTouchOutside(false); // لمنع الإغلاق بالضغط خارج الهالة
                coreprog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                coreprog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            
            // نزيل أي رسالة نصية
            coreprog.setMessage(null);
            
            // إظهار الـ Dialog
            coreprog.show();

            // A new layout is inflated on every show, so the white rounded background is rebuilt
            // each time.
            View v = getLayoutInflater().inflate(R.layout.custom_dialog, null);
            LinearLayout bg = v.findViewById(R.id.linear_base);

            GradientDrawable g = new GradientDrawable();
            g.setColor(Color.parseColor("#FFFFFF")); // خلفية بيضاء
            g.setCornerRadius(100f); // تصميم أفقي دائري
            bg.setBackground(g);

            // This is set after `show()`, because `ProgressDialog` installs its own layout when it
            // is first shown, and that would replace a view set earlier.
            coreprog.setContentView(v);
            
        } else {
            // عند إيقاف التحميل فقط نقوم بعملية الإخفاء (الإغلاق)
			if (coreprog != null) {
				coreprog.dismiss();
			}
		}
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Fills the array with the view's x and y in window coordinates and returns the x.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: for 1 and 6, `nextInt(6)` gives 0–5, plus 1 gives 1–6. The
		// bound must be positive, so `_max` less than `_min` throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Only positions whose checked value is true are added, converted to doubles in the
		// array's key order.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the current display metrics; 16 at density 3.0 gives 48.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
