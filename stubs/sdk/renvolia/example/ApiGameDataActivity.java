package renvolia.example;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the UC SDK sample's game-data screen: collects category/key/value pairs into the
 * JSON it shows; the SDK that would take the submit is not here, so submit only says so.
 */
public class ApiGameDataActivity extends Activity implements OnClickListener {
	private final JSONObject data = new JSONObject();
	private EditText category, key, value;
	private TextView json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamedatacfg);
		category = (EditText) findViewById(R.id.editTextCategory);
		key = (EditText) findViewById(R.id.editTextKey);
		value = (EditText) findViewById(R.id.editTextValue);
		json = (TextView) findViewById(R.id.gameDataJsonText);
		findViewById(R.id.buttonAdd).setOnClickListener(this);
		findViewById(R.id.buttonDel).setOnClickListener(this);
		findViewById(R.id.buttonSubmit).setOnClickListener(this);
	}

	public void onClick(View v) {
		String c = category.getText().toString(), k = key.getText().toString();
		try {
			JSONObject group = data.optJSONObject(c);
			if (v.getId() == R.id.buttonAdd) {
				if (group == null)
					data.put(c, group = new JSONObject());
				group.put(k, value.getText().toString());
			} else if (v.getId() == R.id.buttonDel && group != null) {
				group.remove(k);
			} else if (v.getId() == R.id.buttonSubmit) {
				Toast.makeText(this, "The SDK is not available.", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		json.setText(data.toString());
	}
}
