/*
 * Lets a user with a stored id request a new exam. The count, time and level fields are checked in
 * that order, and the first empty one gets an error that stops the tap. When all three hold text,
 * the keyboard is hidden and r sends them with the stored id as request parameters. The listener
 * parses the reply with Gson; on success it writes data.exam_custom_id into code and reveals
 * codebox, which initializeLogic hides at start. A failed reply shows its message in a toast, and
 * a failed request shows a connection toast.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

public class AdminActivity extends AppCompatActivity {
	
	/**
	 * Request parameters, rebuilt on every valid tap so no value from an earlier tap carries over.
	 */
	private HashMap<String, Object> remap = new HashMap<>();
	/**
	 * The whole parsed reply. Its success value is compared as text with "true", so a JSON boolean
	 * true and the string "true" both pass.
	 */
	private HashMap<String, Object> mapstate = new HashMap<>();
	/**
	 * The reply's data object, copied into a new map on success.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout header;
	private LinearLayout linear2;
	private LinearLayout codebox;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private EditText count;
	private TextView textview4;
	private EditText time;
	private TextView textview5;
	private EditText level;
	private LinearLayout create;
	private TextView textview6;
	private TextView textview7;
	private TextView code;
	
	private SharedPreferences user;
	private RequestNetwork r;
	private RequestNetwork.RequestListener _r_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.admin);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		header = findViewById(R.id.header);
		linear2 = findViewById(R.id.linear2);
		codebox = findViewById(R.id.codebox);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		count = findViewById(R.id.count);
		textview4 = findViewById(R.id.textview4);
		time = findViewById(R.id.time);
		textview5 = findViewById(R.id.textview5);
		level = findViewById(R.id.level);
		create = findViewById(R.id.create);
		textview6 = findViewById(R.id.textview6);
		textview7 = findViewById(R.id.textview7);
		code = findViewById(R.id.code);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		r = new RequestNetwork(this);
		
		// The click listener reads _r_request_listener only when tapped, which is after initialize
		// has assigned it below, so the request always gets the listener.
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The animation starts and returns at once; validation and the request go on
				// without waiting for it.
				_clickAnimation(create);
				if (count.getText().toString().equals("")) {
					count.setError("اكتب عدد الأسئلة");
				}
				else {
					if (time.getText().toString().equals("")) {
						time.setError("اكتب الوقت");
					}
					else {
						if (level.getText().toString().equals("")) {
							level.setError("اكتب المستوى");
						}
						else {
							SketchwareUtil.hideKeyboard(getApplicationContext());
							remap = new HashMap<>();
							// With no id stored in "user", an empty custom_id is sent.
							remap.put("custom_id", user.getString("id", ""));
							remap.put("question_count", count.getText().toString());
							remap.put("time", time.getText().toString());
							remap.put("level", level.getText().toString());
							r.setParams(remap, RequestNetworkController.REQUEST_PARAM);
							r.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/add_exam.php", "", _r_request_listener);
						}
					}
				}
			}
		});
		
		_r_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				// Gson maps nested JSON objects to Map values, which the cast of data below relies
				// on.
				mapstate = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				if (mapstate.get("success").toString().equals("true")) {
					map = new HashMap<>((Map<String, Object>) mapstate.get("data"));
					// _text keeps a whole-number id from showing a trailing ".0".
					code.setText(_text(map.get("exam_custom_id")));
					codebox.setVisibility(View.VISIBLE);
				}
				else {
					TastyToast.makeText(getApplicationContext(), mapstate.get("message").toString(), TastyToast.LENGTH_LONG, TastyToast.ERROR);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				TastyToast.makeText(getApplicationContext(), "تحقق من اتصال الانترنت", TastyToast.LENGTH_LONG, TastyToast.ERROR);
			}
		};
	}
	
	private void initializeLogic() {
		float d = getResources().getDisplayMetrics().density;
		
		GradientDrawable hdr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF10B981, 0xFF059669});
		// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the two bottom corners are rounded, by 32 dp; at density 2 that is 64 px.
		hdr.setCornerRadii(new float[]{0,0, 0,0, 32*d,32*d, 32*d,32*d});
		header.setBackground(hdr);
		
		// _card and _field each build a fresh drawable, so no two views share one background
		// object.
		_card(linear2);
		_card(codebox);
		_field(count);
		_field(time);
		_field(level);
		
		GradientDrawable codeBg = new GradientDrawable();
		codeBg.setColor(0xFFECFDF5);
		codeBg.setCornerRadius(16 * d);
		code.setBackground(codeBg);
		
		GradientDrawable createBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF10B981, 0xFF059669});
		createBg.setCornerRadius(16 * d);
		create.setBackground(createBg);
		create.setElevation(6 * d);
		
		// Hidden until a successful reply fills code.
		codebox.setVisibility(View.GONE);
		getWindow().setStatusBarColor(0xFF10B981);
	}
	
	/**
	 * White card with 24 dp corners and 10 dp elevation; density turns dp into pixels, e.g. 24 dp
	 * is 72 px at density 3.
	 */
	public void _card(final View _view) {
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable card = new GradientDrawable();
		card.setColor(0xFFFFFFFF);
		card.setCornerRadius(24 * d);
		_view.setBackground(card);
		_view.setElevation(10 * d);
	}
	
	/**
	 * Input background with a light fill, 16 dp corners and a 1.5 dp border. The border width is
	 * cast down to whole pixels, so at density 1 it becomes 1 px.
	 */
	public void _field(final View _view) {
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFF8FAFC);
		bg.setCornerRadius(16 * d);
		bg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		_view.setBackground(bg);
	}
	
	/**
	 * Grows the view from 90% to full size over 300 ms, around a point at half its width and 70%
	 * of its height; fillAfter keeps the final full-size state.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	/**
	 * null gives an empty string, a Double with a fraction such as 2.5 keeps its text "2.5", and
	 * any other value, such as a String, uses toString.
	 */
	public String _text(final Object _value) {
		// Gson reads JSON numbers as Double: a whole 12.0 becomes "12".
		if (_value == null) {
			return "";
		}
		if (_value instanceof Double && ((Double) _value) == Math.floor((Double) _value)) {
			return String.valueOf(((Double) _value).longValue());
		}
		return _value.toString();
	}
}
