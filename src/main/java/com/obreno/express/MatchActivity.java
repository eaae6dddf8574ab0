/*
 * Shows one of three screens, chosen by intent extras. With "result", it sends the player's result
 * and shows both scores. Otherwise, with "creat", it asks for a new match and shows its id, and
 * with neither extra it shows a join form. All requests share one listener: on success it copies
 * the reply's data into map and branches on its first argument, read as the tag. "create" sets
 * player to "1" and shows play, "join" sets player to "2" and goes straight to _play, and anything
 * else runs _result. _play and _result read map, so they run only after a successful reply has
 * filled it.
 */
package com.obreno.express;

import android.app.Activity;
import android.content.Intent;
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

public class MatchActivity extends AppCompatActivity {
	
	/**
	 * Request parameters; each request builds a new map.
	 */
	private HashMap<String, Object> remap = new HashMap<>();
	private HashMap<String, Object> mapstate = new HashMap<>();
	/**
	 * Data of the last successful reply; _play and _result read from it.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	/**
	 * "1" on the device that created the match and "2" on one that joined; set in the listener
	 * before _play reads it.
	 */
	private String player = "";
	private Intent i = new Intent();
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private LinearLayout header;
	private LinearLayout joinbox;
	private LinearLayout createbox;
	private LinearLayout resultbox;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private EditText edit;
	private LinearLayout join;
	private TextView textview4;
	private TextView textview5;
	private TextView code;
	private LinearLayout play;
	private TextView textview6;
	private TextView textview7;
	private TextView myresult;
	private TextView otherresult;
	private TextView state;
	
	private SharedPreferences user;
	/**
	 * Preferences that _play writes level, count and time into just before MainActivity starts.
	 */
	private SharedPreferences jumper;
	private RequestNetwork match;
	private RequestNetwork.RequestListener _match_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.match);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		header = findViewById(R.id.header);
		joinbox = findViewById(R.id.joinbox);
		createbox = findViewById(R.id.createbox);
		resultbox = findViewById(R.id.resultbox);
		textview1 = findViewById(R.id.textview1);
		textview2 = findViewById(R.id.textview2);
		textview3 = findViewById(R.id.textview3);
		edit = findViewById(R.id.edit);
		join = findViewById(R.id.join);
		textview4 = findViewById(R.id.textview4);
		textview5 = findViewById(R.id.textview5);
		code = findViewById(R.id.code);
		play = findViewById(R.id.play);
		textview6 = findViewById(R.id.textview6);
		textview7 = findViewById(R.id.textview7);
		myresult = findViewById(R.id.myresult);
		otherresult = findViewById(R.id.otherresult);
		state = findViewById(R.id.state);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		jumper = getSharedPreferences("jumper", Activity.MODE_PRIVATE);
		match = new RequestNetwork(this);
		
		// The request is tagged "join", the tag the listener's join branch tests for.
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(join);
				if (edit.getText().toString().equals("")) {
					edit.setError("اكتب كود التحدي");
				}
				else {
					SketchwareUtil.hideKeyboard(getApplicationContext());
					remap = new HashMap<>();
					remap.put("match_id", edit.getText().toString());
					remap.put("user_custom_id", user.getString("id", ""));
					match.setParams(remap, RequestNetworkController.REQUEST_PARAM);
					match.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/join_match.php", "join", _match_request_listener);
				}
			}
		});
		
		// play is shown only after a create reply, so map then holds the created match's data.
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				_clickAnimation(play);
				_play();
			}
		});
		
		_match_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _tag = _param1;
				final String _response = _param2;
				mapstate = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
				// Compared as text, so a boolean true and the string "true" both pass.
				if (mapstate.get("success").toString().equals("true")) {
					map = new HashMap<>((Map<String, Object>) mapstate.get("data"));
					if (_tag.equals("create")) {
						player = "1";
						code.setText(_text(map.get("match_id")));
						play.setVisibility(View.VISIBLE);
					}
					else {
						if (_tag.equals("join")) {
							player = "2";
							_play();
						}
						else {
							// In the shown requests, the only other tag is "result", so this
							// branch shows the scores.
							_result();
						}
					}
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
		
		GradientDrawable hdr = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF8B5CF6, 0xFF6D28D9});
		hdr.setCornerRadii(new float[]{0,0, 0,0, 32*d,32*d, 32*d,32*d});
		header.setBackground(hdr);
		
		_card(joinbox);
		_card(createbox);
		_card(resultbox);
		
		GradientDrawable editBg = new GradientDrawable();
		editBg.setColor(0xFFF8FAFC);
		editBg.setCornerRadius(16 * d);
		editBg.setStroke((int)(1.5f * d), 0xFFE2E8F0);
		edit.setBackground(editBg);
		
		GradientDrawable codeBg = new GradientDrawable();
		codeBg.setColor(0xFFF3E8FF);
		codeBg.setCornerRadius(16 * d);
		code.setBackground(codeBg);
		
		_button(join);
		_button(play);
		
		getWindow().setStatusBarColor(0xFF8B5CF6);
		
		// All three boxes start hidden; exactly one of them is shown below.
		joinbox.setVisibility(View.GONE);
		createbox.setVisibility(View.GONE);
		resultbox.setVisibility(View.GONE);
		// "result" is checked before "creat", so an intent carrying both opens the result screen.
		if (getIntent().hasExtra("result")) {
			textview1.setText("نتيجة التحدي");
			textview2.setText("جاري ارسال نتيجتك...");
			resultbox.setVisibility(View.VISIBLE);
			// The intent's own result is shown at once, before any reply; matchid, player and
			// result are sent on exactly as they came.
			myresult.setText("نتيجتك: ".concat(getIntent().getStringExtra("result")));
			otherresult.setText("");
			state.setText("");
			remap = new HashMap<>();
			remap.put("match_id", getIntent().getStringExtra("matchid"));
			remap.put("player", getIntent().getStringExtra("player"));
			remap.put("result", getIntent().getStringExtra("result"));
			match.setParams(remap, RequestNetworkController.REQUEST_PARAM);
			match.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/match_result.php", "result", _match_request_listener);
		}
		else {
			if (getIntent().hasExtra("creat")) {
				textview1.setText("إنشاء تحدي");
				textview2.setText("ارسل الكود لصديقك ثم ابدأ التحدي");
				createbox.setVisibility(View.VISIBLE);
				// Placeholder until the create reply brings the match id; play stays hidden until
				// then.
				code.setText("...");
				play.setVisibility(View.GONE);
				remap = new HashMap<>();
				remap.put("user_custom_id", user.getString("id", ""));
				match.setParams(remap, RequestNetworkController.REQUEST_PARAM);
				match.startRequestNetwork(RequestNetworkController.GET, "https://backend.example/create_match.php", "create", _match_request_listener);
			}
			else {
				textview1.setText("الدخول لتحدي");
				textview2.setText("اكتب الكود الذي ارسله لك صديقك");
				joinbox.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void _play() {
		// Whole numbers from the reply are written without ".0", e.g. 10.0 becomes "10", and a
		// missing field is written as "".
		jumper.edit().putString("level", _text(map.get("level"))).commit();
		jumper.edit().putString("count", _text(map.get("question_count"))).commit();
		jumper.edit().putString("time", _text(map.get("time"))).commit();
		// finish ends this screen once MainActivity is started, so back from MainActivity does not
		// return here.
		i.setClass(getApplicationContext(), MainActivity.class);
		i.putExtra("matchid", _text(map.get("match_id")));
		i.putExtra("player", player);
		startActivity(i);
		finish();
	}
	
	public void _result() {
		String mine = "";
		String other = "";
		// The player extra decides which of player1 and player2 belongs to this device.
		if (getIntent().getStringExtra("player").equals("1")) {
			mine = _text(map.get("player1"));
			other = _text(map.get("player2"));
		}
		else {
			mine = _text(map.get("player2"));
			other = _text(map.get("player1"));
		}
		textview2.setText("تم ارسال نتيجتك");
		myresult.setText("نتيجتك: ".concat(mine));
		// An empty text means the field was null or absent, which is shown as the other side
		// having no result yet.
		if (other.equals("")) {
			otherresult.setText("نتيجة المنافس: -");
			state.setText("المنافس لم يلعب بعد");
		}
		else {
			otherresult.setText("نتيجة المنافس: ".concat(other));
			state.setText("");
		}
	}
	
	/**
	 * White card with 24 dp corners and 10 dp elevation, e.g. 72 px corners at density 3.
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
	 * Purple left-to-right gradient with 16 dp corners and 6 dp elevation; each call makes its own
	 * drawable.
	 */
	public void _button(final View _view) {
		float d = getResources().getDisplayMetrics().density;
		GradientDrawable btn = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF8B5CF6, 0xFF6D28D9});
		btn.setCornerRadius(16 * d);
		_view.setBackground(btn);
		_view.setElevation(6 * d);
	}
	
	/**
	 * Scales the view from 90% to full size in 300 ms, around half its width and 70% of its
	 * height, and keeps the end state.
	 */
	public void _clickAnimation(final View _view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.7f);
		scale.setDuration(300);
		scale.setFillAfter(true);
		_view.startAnimation(scale);
	}
	
	/**
	 * null gives "", a fraction such as 2.5 keeps "2.5", and other values such as a String use
	 * toString.
	 */
	public String _text(final Object _value) {
		// Gson reads JSON numbers as Double: a whole 3.0 becomes "3".
		if (_value == null) {
			return "";
		}
		if (_value instanceof Double && ((Double) _value) == Math.floor((Double) _value)) {
			return String.valueOf(((Double) _value).longValue());
		}
		return _value.toString();
	}
}
