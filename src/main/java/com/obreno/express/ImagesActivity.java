/*
 * Shows a two-column grid of selectable profile pictures. The list holds 37 entries:
 * `profiles_1`..`profiles_4` followed by `profile_1`..`profile_33`, each a map whose "img" key
 * holds a drawable name. Each cell resolves that name to a resource at draw time. Tapping a cell
 * opens `UpdateProfileActivity` with the chosen name as the "img" extra and closes this screen.
 */
package com.obreno.express;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ImagesActivity extends AppCompatActivity {
	
	
	private LinearLayout linear1;
	private GridView gridview1;
	
	/**
	 * Scratch map, replaced with a new instance for every list entry so that entries do not share
	 * one map.
	 */
	private HashMap<String, Object> map = new HashMap<>();
	private ArrayList<HashMap<String, Object>> lis = new ArrayList<>();
	/**
	 * One intent is reused for every tap; each click resets its target class and overwrites the
	 * "img" extra.
	 */
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.images);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		gridview1 = findViewById(R.id.gridview1);
	}
	
	private void initializeLogic() {
		for (int i = 0; i < 4; i++) {
			map = new HashMap<>();
			map.put("img", "profiles_".concat(String.valueOf(i + 1)));
			lis.add(map);
		}
		for (int j = 0; j < 33; j++) {
			map = new HashMap<>();
			map.put("img", "profile_".concat(String.valueOf(j + 1)));
			lis.add(map);
		}
		// The adapter receives `lis` itself, so `_data` and `lis` are the same list, which is why
		// `getView` can read from `lis`.
		gridview1.setAdapter(new Gridview1Adapter(lis));
		gridview1.setNumColumns(2);
	}
	
	public class Gridview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Gridview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// Reuses a recycled cell when the grid supplies one and inflates a new layout only
			// when it does not.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.image, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final CircleImageView circleimageview1 = _view.findViewById(R.id.circleimageview1);
			
			// Looks up the drawable ID by name at run time. The names built in `initializeLogic`
			// must match drawable resource names.
			circleimageview1.setImageResource(getResources().getIdentifier(lis.get(_position).get("img").toString(), "drawable", getPackageName()));
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					intent.setClass(getApplicationContext(), UpdateProfileActivity.class);
					intent.putExtra("img", lis.get(_position).get("img").toString());
					startActivity(intent);
					// Finishing removes the picker from the back stack, so returning from the
					// update screen does not show it again.
					finish();
				}
			});
			
			return _view;
		}
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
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
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
