package com.renlalia.client;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

/**
 * Languages of the translator and of alliances (the alliance country is a short name).
 */
public class Languages {

	public enum Language {
		/**
		 * shortName is the key stored as an alliance country. Keep each one unique, as lookup
		 * returns the first match.
		 */
		CHINESE_SIMPLIFIED("cn", "中文", R.drawable.cn),
		ENGLISH("en", "English", R.drawable.gb),
		JAPANESE("ja", "日本語", R.drawable.jp),
		KOREAN("ko", "한국어", R.drawable.kr),
		GERMAN("de", "Deutsch", R.drawable.de),
		FRENCH("fr", "Français", R.drawable.fr),
		SPANISH("es", "Español", R.drawable.es),
		ITALIAN("it", "Italiano", R.drawable.it),
		PORTUGUESE("pt", "Português", R.drawable.pt),
		DUTCH("nl", "Nederlands", R.drawable.nl),
		POLISH("pl", "Polski", R.drawable.pl),
		RUSSIAN("ru", "Русский", R.drawable.ru),
		TURKISH("tr", "Türkçe", R.drawable.tr);

		private final String shortName;
		private final String longName;
		private final int flagId;

		Language(String shortName, String longName, int flagId) {
			this.shortName = shortName;
			this.longName = longName;
			this.flagId = flagId;
		}

		public String getShortName() {
			return shortName;
		}

		/** The language with that short name, or null. */
		public static Language findLanguageByShortName(String shortName) {
			for (Language l : values()) {
				// A null shortName matches nothing, so the result is null.
				if (l.shortName.equals(shortName)) return l;
			}
			return null;
		}

		/** Shows flag and name on the button and keeps the language as its tag. */
		public void configureButton(Context context, Button button) {
			// The tag holds the enum itself so a click handler can read the language back.
			button.setTag(this);
			button.setText(longName);
			// The flag goes on the left; 0 means no drawable on the other sides.
			button.setCompoundDrawablesWithIntrinsicBounds(flagId, 0, 0, 0);
		}

		/** Shows only the flag on the button and keeps the language as its tag. */
		public void configureButtonWithoutText(Context context, Button button) {
			button.setTag(this);
			button.setText("");
			button.setCompoundDrawablesWithIntrinsicBounds(flagId, 0, 0, 0);
		}
	}

	/** Flag of the language with that short name, or null. */
	public static Drawable getIconByName(String shortName) {
		Language l = Language.findLanguageByShortName(shortName);
		// Loads through the application's resources, so no Context is needed.
		return l == null ? null : MGameApplication.Instance().getResources().getDrawable(l.flagId);
	}
}
