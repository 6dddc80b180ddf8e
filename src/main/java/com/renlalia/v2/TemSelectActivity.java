/*
 * Lets the user named by the defaultUsername and defaultPassword extras pick a team point and a
 * country, then join a team. onCreate posts GETPOINT, and dispactch then sends b_teampoints. Its
 * GETPOINT_OK reply is parsed as a JSON array of strings into points, which fills the spinner and
 * enables the register button. Register sends b_jointeam with the name, password, country and
 * chosen point. The JION reply either caches the credentials and sets result 33 or shows a toast,
 * and both paths leave the screen.
 */
package com.renlalia.v2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonToEntity;
import com.renlalia.utils.CacheMgr;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class TemSelectActivity extends CustomizeActivity {
	Button btnRegister;
	Spinner sp;
	TextView tv_name;
	private String curname = "";
	private List<String> points;
	private final int SUCCESS = 10;
	private final int FAILE = 11;
	private final int JION = 12;
	private final int CREATEUSER = 13;
	private final int GETPOINT = 14;
	private final int GETPOINT_OK = 15;
	/**
	 * The chosen point: set to the first point when the list arrives, changed by spinner
	 * selection, and null until then.
	 */
	String pointId;
	String pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_select_point_layout);
		curname = getIntent().getExtras().getString("defaultUsername");
		pwd = getIntent().getExtras().getString("defaultPassword");
		TextView indextext = (TextView) this.findViewById(R.id.textView1);
		indextext.setText(curname);
		sp = (Spinner) this.findViewById(R.id.team_point);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner's adapter is built from points, so position indexes the same list.
				pointId = points.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		btnRegister = (Button) this.findViewById(R.id.register_btnRegister);
		// Stays disabled until GETPOINT_OK has filled points, so no join can be sent before a
		// point list exists.
		btnRegister.setEnabled(false);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This happens when the returned point list was empty and the spinner had nothing
				// to select.
				if(pointId == null){
					Utils.getToastShort(TemSelectActivity.this, R.string.new_21).show();
					return;
				}
				if(curname != null && pwd != null){
					// Disabled again while the request is in flight so it cannot be sent twice;
					// the screen closes on the reply.
					btnRegister.setEnabled(false);
					progress.show();
					int country = 1;
					// Country is 1 or 2 from the first two radio buttons, and 3 when neither is
					// checked.
					if (((RadioButton) findViewById(R.id.register_rbCountry1)).isChecked()) {
						country = 1;
					} else if (((RadioButton) findViewById(R.id.register_rbCountry2)).isChecked()) {
						country = 2;
					} else {
						country = 3;
					}

					Orderbroadcast.sendCommand(TemSelectActivity.this, JION,"b_jointeam",curname,pwd,country,pointId);
				}
			}
		});
		
		Button btnBack = (Button) this.findViewById(R.id.register_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TemSelectActivity.this.onBackPressed();
			}
		});
		handler.sendEmptyMessage(GETPOINT);

	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		JsonNode rootNode = null;
		switch (msg.what) {
			case GETPOINT:
				Orderbroadcast.sendCommand(TemSelectActivity.this, GETPOINT_OK,"b_teampoints",curname);
				break;
			case GETPOINT_OK:
				rootNode = JsonToEntity.parseJson(strs[0]);
				// Each array element's text value becomes one point; for example, ["A","B1"] gives
				// the points A and B1 in that order.
				Iterator<JsonNode> elements = rootNode.getElements();
				points = new ArrayList<String>();
				while (elements.hasNext()) {
					JsonNode temp = elements.next();
					points.add(temp.getTextValue());
				}
				ArrayAdapter<String> adapter_ = new ArrayAdapter<String>(TemSelectActivity.this,
							android.R.layout.simple_spinner_item, points);
				sp.setAdapter(adapter_);
				if (points.size() > 0) {
					pointId = points.get(0);
				}
				btnRegister.setEnabled(true);
				break;
			case JION:
				progress.dismiss();
				// Only an exact "ok" counts as success; any other reply shows new_26 and leaves
				// the credentials uncached.
				if(strs[0].equals("ok")){
					CacheMgr.addCache("defaultPassword", pwd);
					CacheMgr.addCache("defaultUsername", curname);
					setResult(33);
				}else{
					Utils.getToastShort(this, R.string.new_26).show();
				}
				// Runs on both outcomes, so the screen closes after success or failure.
				onBackPressed();
				break;


		}
	}
	/**
	 * Adapter for 64 text cells, where a cell shows a label if mImageIds holds one for its
	 * position plus one.
	 */
	class ImageAdapter extends BaseAdapter {
		private Map<Integer,String> mImageIds;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			mImageIds = new HashMap<Integer, String>();
			mImageIds.put(57, "A");
			mImageIds.put(8, "A1");
			
			mImageIds.put(41, "B");
			mImageIds.put(6, "B1");
			
			mImageIds.put(59, "C");
			mImageIds.put(24, "C1");
			
			mImageIds.put(25, "D");
			mImageIds.put(4, "D1");
			
			mImageIds.put(43, "E");
			mImageIds.put(22, "E1");
			
			mImageIds.put(9, "F");
			mImageIds.put(48, "F1");
			
			mImageIds.put(27, "G");
			mImageIds.put(2, "G1");
			
			mImageIds.put(45, "H");
			mImageIds.put(20, "H1");
			
			mImageIds.put(45, "I");
			mImageIds.put(38, "I1");
			
			mImageIds.put(63, "J");
			mImageIds.put(56, "J1");
		}

		@Override
		public int getCount() {
			// Fixed at 64 cells, independent of how many labels the map holds.
			return 64;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView i;
			if (convertView == null) {
				i = new TextView(mContext);
			} else {
				i = (TextView) convertView;
			}

			// Keys are one-based: cell 56 looks up key 57 and shows A, while cell 0 looks up key
			// 1, which has no label.
			String t = mImageIds.get(position+1);
			// Cleared first so a recycled TextView does not keep a previous cell's label.
			i.setText(" ");
			if(t != null){
				i.setText(t);
				i.setBackgroundColor(Color.CYAN);
				// A labelled cell whose label is also among the fetched points is drawn in red on
				// green instead of on cyan.
				for(Iterator<String> iter = points.iterator();iter.hasNext();){
					String point = iter.next();
					if(point.equals(t)){
						i.setTextColor(Color.RED);
						i.setBackgroundColor(Color.GREEN);
						break;
					}
				}
			}else{
				i.setBackgroundColor(Color.CYAN);
			}
			return i;
		}
	}

}
