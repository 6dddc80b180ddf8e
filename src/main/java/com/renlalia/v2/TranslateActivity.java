/*
 * Translates text between two chosen languages on a background thread and hands the result back to
 * the UI. Submit copies the input into the shared text field and starts run on a new Thread. run
 * fetches the translateUrl-format URL, extracts the first <string> element into result_text, and
 * posts Translate to eventHandler. The handler shows the unescaped result, records non-empty
 * results in TranslateHistory and re-enables submit. Language choices live as Language tags on the
 * from/to buttons; onResume restores them from preferences and onPause saves them. A history
 * screen (request code 19) can refill both fields, and the back-to-input button returns the result
 * as "input_text".
 */
package com.renlalia.v2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.Languages.Language;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.NetDataManager;
import com.renlalia.client.TextEntities;
import com.renlalia.client.TranslateHistory;
import com.renlalia.client.TranslateInfo;
import com.renlalia.widget.LanguageDialog;

import hy.ysg.uc.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateActivity extends CustomizeActivity implements
		View.OnClickListener, Runnable {
	public static final String TAG = "Translate";

	private static final String ENCODING = "UTF-8";

	/**
	 * Base of the JSON endpoint used by run2 and doTranslate2; the language pair and the encoded
	 * text are appended to it.
	 */
	private static final String URL_STRING = "http://ajax.googleapis.com/ajax/services/language/translate?v=1.0&langpair=";

	private static final String TEXT_VAR = "&q=";

	private static final String FROM = "from";
	private static final String TO = "to";

	private static final String DEFAULT_FROM = Language.CHINESE_SIMPLIFIED
			.getShortName();
	private static final String DEFAULT_TO = Language.ENGLISH.getShortName();

	/**
	 * Non-greedy and DOTALL, so it captures the inner text of the first <string ...> element even
	 * when that text spans lines.
	 */
	private static Pattern txtPattern = Pattern
			.compile("<string\\s.*?>(.*?)</string>", Pattern.DOTALL);

	private Button mFromButton;
	private Button mToButton;
	private Button mSwapButton;

	private Button mLatestButton;

	private EditText editText;
	private EditText resutText;
	private Button submit;

	/**
	 * Handler message id; it shares the value 1 with LANGUAGE_DIALOG_ID, but the two are used in
	 * separate channels and never compared.
	 */
	private static final int Translate = 1;

	private static final int LANGUAGE_DIALOG_ID = 1;

	private Button history_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate_layout);

		submit = (Button) findViewById(R.id.translate_submit);
		editText = (EditText) findViewById(R.id.translate_input);
		resutText = (EditText) findViewById(R.id.translate_result);

		// Input is prefilled from the "chat_data" extra of the launching intent.
		text = getIntent().getStringExtra("chat_data");
		editText.setText(text);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submit stays disabled until eventHandler handles Translate, so only one request
				// runs at a time; text is copied here because the worker thread reads the field,
				// not the EditText.
				submit.setEnabled(false);
				text = editText.getText().toString();
				Thread t = new Thread(TranslateActivity.this);
				t.start();
			}

		});
		mFromButton = (Button) findViewById(R.id.from);
		mToButton = (Button) findViewById(R.id.to);

		mFromButton.setOnClickListener(mClickListener);
		mToButton.setOnClickListener(mClickListener);

		mSwapButton = (Button) findViewById(R.id.button_swap);
		mSwapButton.setOnClickListener(this);

		history_btn = (Button) findViewById(R.id.translate_history_btn);
		history_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHistory();
			}
		});

		Button btn_back = (Button) findViewById(R.id.translate_back);
		Button btn_input = (Button) findViewById(R.id.translate_to_input);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.putExtra("input_text", resutText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

		// Save preferences
		SharedPreferences.Editor editor = getPrefs(this).edit();
		// Casts the button tags to Language, so both buttons must already hold a Language tag by
		// the time the activity pauses.
		String fromCode = ((Language) mFromButton.getTag()).getShortName();
		String toCode = ((Language) mToButton.getTag()).getShortName();

		String input = editText.getText().toString();

		String output = resutText.getText().toString();

		savePreferences(editor, fromCode, toCode, input, output);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = getPrefs(this);

		// An unknown stored code yields null, and the default for that side is used instead.
		Language from = Language.findLanguageByShortName(prefs.getString(FROM,
				DEFAULT_FROM));
		if (from == null) {
			from = Language.findLanguageByShortName(DEFAULT_FROM);
		}
		updateButton(mFromButton, from, false);

		Language to = Language.findLanguageByShortName(prefs.getString(TO,
				DEFAULT_TO));
		if (to == null) {
			to = Language.findLanguageByShortName(DEFAULT_TO);
		}
		updateButton(mToButton, to, true);

	}

	/**
	 * Writes only the two language codes; commit saves them synchronously.
	 */
	static void savePreferences(SharedPreferences.Editor editor, String from,
			String to, String input, String output) {
		editor.putString(FROM, from);
		editor.putString(TO, to);
		editor.commit();
	}

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	private void showHistory() {
		Intent intent = new Intent(this, TranslateHistoryActivity.class);
		startActivityForResult(intent, 19);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 19 matches the request code used in showHistory. The raw result is kept in result_text
		// and only unescaped for display.
		if (resultCode == RESULT_OK && requestCode == 19) {
			String h_input = data.getStringExtra("h_input");
			String h_result = data.getStringExtra("h_result");
			text = h_input;
			result_text = h_result;

			editText.setText(h_input);
			resutText.setText(new TextEntities().unescape(h_result));
		}

	}

	String result_text;
	String translateFormat = "https://ajax.googleapis.com/ajax/services/language/translate?v=1.0&langpair=%s|%s&q=%s";
	/**
	 * Format string read from the properties map; run fills its three %s slots in the order
	 * encoded text, source code, target code.
	 */
	String microsoftTranslateFormat = MConsCalculate.propertiesMap.get("translateUrl");
	String text = "";

	/**
	 * Builds a langpair of the form from%7Cto (the encoded '|'), for example "cn%7Cen", then
	 * URL-encodes the text as UTF-8. It parses the JSON reply and keeps the translation only when
	 * responseStatus is 200.
	 */
	public void run2() {
		final Language from = (Language) mFromButton.getTag();
		final Language to = (Language) mToButton.getTag();

		String fromShortName = from.getShortName();
		String toShortName = to.getShortName();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(URL_STRING).append(fromShortName).append("%7C")
					.append(toShortName);

			sb.append(TEXT_VAR).append(URLEncoder.encode(text, ENCODING));
			NetDataManager net = new NetDataManager();
			String t = net.url2String(sb.toString(), "utf-8");
			Utils.debug(t);
			TranslateInfo info = (TranslateInfo) JsonParseUtil.parse(t,
					TranslateInfo.class);
			if (info != null && info.getResponseStatus() == 200) {
				result_text = info.getResponseData().getTranslatedText();
				TranslateHistory.addHistoryRecord(this, from, to, text, info
						.getResponseData().getTranslatedText());

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		eventHandler.sendEmptyMessage(Translate);
	}
	
	/**
	 * Created during construction on the UI thread, so its messages and posted Runnables run
	 * there; this is what lets run, a worker-thread method, update views.
	 */
	public Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Translate:
				resutText.setText(new TextEntities()
						.unescape(result_text));
				if (result_text != null && !result_text.equals("")) {
					Language from = (Language) mFromButton.getTag();
					Language to = (Language) mToButton.getTag();
					TranslateHistory.addHistoryRecord(TranslateActivity.this,
							from, to, text, result_text);
				}
				submit.setEnabled(true);
				break;
			}
		}
	};

	@Override
	public void run() {
		final Language from = (Language) mFromButton.getTag();
		final Language to = (Language) mToButton.getTag();
		// Codes go through check, so "cn" becomes "zh-CN" before being put into the URL.
		String fromShortName = check(from.getShortName());
		String toShortName = check(to.getShortName());

		try {
			String strUrl;
			strUrl = String.format(microsoftTranslateFormat,
					URLEncoder.encode(text, ENCODING), fromShortName,
					toShortName);
			NetDataManager net = new NetDataManager();
			String t = net.url2String(strUrl, "utf-8");
			Utils.debug(t);
			// An unmatched response yields "". On IOException, result_text is cleared to "".
			result_text = getText(t);
		} catch (IOException e) {
			result_text = "";
			e.printStackTrace();
		}
		// Posted on both success and failure so the submit button is always re-enabled.
		eventHandler.sendEmptyMessage(Translate);

	}

	private String getText(String t) {
		Matcher m = txtPattern.matcher(t);
		if (m.find()) {
			return m.toMatchResult().group(1);
		}
		return "";
	}

	/**
	 * Only "cn" is remapped; every other code passes through unchanged.
	 */
	private String check(String shortName) {
		if (shortName.equals("cn")) {
			return "zh-CN";
		}

		return shortName;
	}

	private void doTranslate() {
		// The posted Runnable runs on the handler's thread and writes the raw response body
		// straight into the result field.
		eventHandler.post(new Runnable() {
			public void run() {
				try {
					String t = "";
					final Language from = (Language) mFromButton.getTag();
					final Language to = (Language) mToButton.getTag();
					String fromShortName = from.getShortName();
					String toShortName = to.getShortName();
					String text = editText.getText().toString();

					String strUrl;
					strUrl = String.format(microsoftTranslateFormat,
							URLEncoder.encode(text, ENCODING), fromShortName,
							toShortName);
					try {
						NetDataManager net = new NetDataManager();
						t = net.url2String(strUrl, "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
					Utils.debug(t);
					resutText.setText(t);
				} catch (Exception e) {
				}
			}
		});

	}

	private void doTranslate2() {
		// On status 200 it shows and selects the translation and records it in history; otherwise
		// it stores the response details in result_text.
		eventHandler.post(new Runnable() {
			public void run() {
				try {
					String t = "";
					final Language from = (Language) mFromButton.getTag();
					final Language to = (Language) mToButton.getTag();
					String fromShortName = from.getShortName();
					String toShortName = to.getShortName();
					String text = editText.getText().toString();
					StringBuilder sb = new StringBuilder();
					sb.append(URL_STRING).append(fromShortName).append("%7C")
							.append(toShortName);

					sb.append(TEXT_VAR).append(URLEncoder.encode(text, ENCODING));
					try {
						NetDataManager net = new NetDataManager();
						t = net.url2String(sb.toString(), "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
					}
					Utils.debug(t);
					TranslateInfo info = (TranslateInfo) JsonParseUtil
							.parse(t, TranslateInfo.class);
					if (info != null && info.getResponseStatus() == 200) {
						result_text = info.getResponseData()
								.getTranslatedText();
						TranslateHistory.addHistoryRecord(
								TranslateActivity.this, from, to, text, info
										.getResponseData().getTranslatedText());
						resutText.setText(info.getResponseData()
								.getTranslatedText());
						resutText.selectAll();

					} else {
						result_text = info.getResponseDetails();
					}
				} catch (Exception e) {
				}
			}
		});

	}

	@Override
	public void serverCommand(String cmdname, String[] paras) {

	}

	/**
	 * Remembers which language button was tapped so onPrepareDialog can tell the dialog whether it
	 * is choosing the source or the target.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			mLatestButton = (Button) v;
			showDialog(LANGUAGE_DIALOG_ID);
		}
	};

	public void onClick(View v) {
		if (v == mSwapButton) {

			// Both tags are read before either button changes; otherwise the second update would
			// copy the language the first had just set.
			Object newFrom = mToButton.getTag();
			Object newTo = mFromButton.getTag();

			setNewLanguage((Language) newFrom, true, false);
			setNewLanguage((Language) newTo, false, true);
		}
	}

	/**
	 * Shows the given language on the "from" or the "to" button.
	 * 
	 * @param language
	 *            Language enum to show
	 */
	public void setNewLanguage(Language language, boolean isFrom,
			boolean changedAutomatically) {
		updateButton(isFrom ? mFromButton : mToButton, language,
				changedAutomatically);
	}

	private void updateButton(Button button, Language language,
			boolean changedAutomatically) {
		language.configureButton(this, button);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == LANGUAGE_DIALOG_ID) {
			boolean isFrom = mLatestButton == mFromButton;
			((LanguageDialog) dialog).setFrom(isFrom);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Any other id returns null.
		Dialog dialog = null;

		if (id == LANGUAGE_DIALOG_ID) {
			dialog = new LanguageDialog(this);
		}

		return dialog;
	}
}
