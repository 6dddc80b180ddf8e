/*
 * Wires two spinners for choosing a source and target language and reports each chosen pair to a
 * listener. The constructor seeds the language source and a default pair, and
 * setupLanguageSpinners then builds the item lists and adapters and restores the pair saved in
 * bak_Profile. A selection in either spinner flows through onItemSelected to
 * setLanguagePairToSpinners, which saves the pair, stores it in mCurrentLanguage1/2 and rebuilds
 * both lists in place. The item lists and adapters created in setupLanguageSpinners are shared
 * state that later rebuilds mutate, so that method has to run before any selection event arrives.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.renlalia.client.Lists;
import com.renlalia.client.bak_Language;
import com.renlalia.client.bak_Languages;
import com.renlalia.client.bak_Profile;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class bak_LanguagePicker implements AdapterView.OnItemSelectedListener{
	private final Activity mActivity;
	private bak_Languages mLanguageList;
	private bak_Language mCurrentLanguage1;
	private bak_Language mCurrentLanguage2;
	private Spinner mSpinner1;
	private Spinner mSpinner2;
	private List<bak_Language> mAndroidSupportedFromLanguageList;
	private List<bak_Language> mAndroidSupportedToLanguageList;
	private List<LanguageDropDownItem> mFromItems;
	private List<LanguageDropDownItem> mToItems;	
	private final OnLanguagePairSelectedListener mOnLanguagePairSelectedListener;
	// Languages excluded from the supported language list.
	private static final String[] NO_FONT_SUPPORT_LANGUAGES =
		{"hi", "fa",  // Hindi, Farsi
		 "th", // Thai
		 "yi", // Yiddish
		};
	/**
	 * Built once at class load from NO_FONT_SUPPORT_LANGUAGES and read by
	 * getAndroidSupportedLanguages to filter by short name.
	 */
	private static HashSet<String> mUnsupportedLanguages = new HashSet<String>();
	static {
		for (int i = 0; i < NO_FONT_SUPPORT_LANGUAGES.length; i++) {
			String lang = NO_FONT_SUPPORT_LANGUAGES[i];
			mUnsupportedLanguages.add(lang);
		}					
	}

	/**
	 * Only the drop-down rows are customised here; the collapsed spinner uses ArrayAdapter's
	 * default view from textViewResourceId, which shows each item's toString().
	 */
	class LanguageAdapter extends ArrayAdapter<LanguageDropDownItem> {
		private final LayoutInflater mInflater;
		Context mActivity;

		public LanguageAdapter(Context context, int textViewResourceId, List<LanguageDropDownItem> langaugeItems) {
			super(context, textViewResourceId, langaugeItems);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mActivity = context;
		}

		/**
		 * Reuses convertView when the spinner passes a recycled row and inflates resourceId
		 * otherwise, then rebuilds the styled text on every call so a recycled row never keeps an
		 * earlier item's text.
		 */
		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resourceId) {
			View view;

			if (convertView == null) {
				view = mInflater.inflate(resourceId, parent, false);
			} else {
				view = convertView;
			}

			LanguageDropDownItem item = this.getItem(position);
			
			// Dropdown items are styled programmatically.
			final TextAppearanceSpan blue = new TextAppearanceSpan(bak_LanguagePicker.this.mActivity, R.style.blue);
			SpannableStringBuilder textBlue = new SpannableStringBuilder();
			
			String str = item.getLanguage().toString();
			
			textBlue.append(str);
			// The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps text later inserted
			// at either edge from taking the style.
			textBlue.setSpan(blue, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The cast needs android.R.id.text1 in the inflated layout to be a CheckedTextView.
			CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
			textView.setText(textBlue);
			
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
				R.layout.language_dropdown);
		}
	}
	
	/**
	 * Wraps one bak_Language as a spinner entry, and its toString() is what the collapsed spinner
	 * shows.
	 */
	public class LanguageDropDownItem implements Comparable<LanguageDropDownItem>
	{
 	    /**
 	     * The constructor is private, so only code inside bak_LanguagePicker can create a
 	     * LanguageSpec.
 	     */
 	    public class LanguageSpec {
 	    	public final int NORMAL = 1;
 	    	public final int RECENTLY_USED = 2;

 	    	private LanguageSpec(int priority, int resourceId) {
 	    		this.priority = priority;
 	    		this.resourceId = resourceId;
 	    	}
			private final int priority;
 	    	private final int  resourceId;
 	    	public int getPriority() { return this.priority; }
 	    	public int getResourceId() { return this.resourceId; }
 	    }		
	    private bak_Language language;
	    private final LanguageSpec spec = null;

		public int compareTo(LanguageDropDownItem rhs)
		{
            return 0;
		}
		public LanguageDropDownItem(bak_Language lang)
		{
			language = lang;
		}
		public bak_Language getLanguage()
		{
			return language;
		}
		public LanguageSpec getSpec()
		{
			return spec;
		}
		public String toString()
		{
			// Returns the wrapped language's string.
			return language.toString();
		}
	}
	
	/**
	 * Called from onItemSelected with the pair after it has been saved to bak_Profile and stored
	 * in mCurrentLanguage1/2.
	 */
	public interface OnLanguagePairSelectedListener {
		public abstract void onLanguagePairSelected(bak_Language fromLanguage, bak_Language toLanguage);
	}	
	
	/**
	 * The spinner listeners are registered before any adapter is set, so setupLanguageSpinners
	 * must be called before the spinners report a selection.
	 */
	public bak_LanguagePicker(Activity activity, Spinner spinner1, Spinner spinner2,
			OnLanguagePairSelectedListener listener) {
		mActivity = activity;	
		List<bak_Language> defaultFromLanguages = bak_Languages.getDefaultFromLanguages();
		List<bak_Language> defaultToLanguages = bak_Languages.getDefaultToLanguages();
		mLanguageList = new bak_Languages(defaultFromLanguages, defaultToLanguages);
		updateLanguageList(mLanguageList);		
		updateCurrentLanguagePair(mLanguageList.getDefaultFromLanguage(), mLanguageList.getDefaultFromLanguage());
		
		mSpinner1 = spinner1;
		mSpinner2 = spinner2;
		mSpinner1.setOnItemSelectedListener(this);
		mSpinner2.setOnItemSelectedListener(this);
		mOnLanguagePairSelectedListener = listener;
	}	
	
	/**
	 * Concatenates both inputs, with the first list's items first: from-lists of 3 and 2 languages
	 * give 5 items, where positions 0-2 come from the first list and 3-4 from the second.
	 */
	private List<LanguageDropDownItem> generateDropDownItems(List<bak_Language> androidSupportedFromLanguageList,
			List<bak_Language> androidSupportedToLanguageList) {
		List<LanguageDropDownItem> languageItems = Lists.newArrayList();
		Iterator<bak_Language> iter = androidSupportedFromLanguageList.iterator();
		while (iter.hasNext()) {
			bak_Language fromLang = iter.next();
			LanguageDropDownItem item = new LanguageDropDownItem(fromLang);
			languageItems.add(item);
		}
		
		iter = androidSupportedToLanguageList.iterator();
		while (iter.hasNext()) {
			bak_Language toLang = iter.next();
			LanguageDropDownItem item = new LanguageDropDownItem(toLang);
			languageItems.add(item);
		}
		return languageItems;
	}
	
	/**
	 * Keeps input order and drops excluded codes: short names hi, en, th give [en].
	 */
	private List<String> getAndroidSupportedLanguages(List<bak_Language> bingLanguages) {
		ArrayList<String> tvSupportedLanguages = new ArrayList<String>();
		Iterator<?> iter = bingLanguages.iterator();
		while (iter.hasNext()) {
			bak_Language language = (bak_Language)iter.next();
			String shortName = language.getShortName();
			if (!mUnsupportedLanguages.contains(shortName)) {
				tvSupportedLanguages.add(shortName);
			}
		}
		return tvSupportedLanguages;
	}
	
	/**
	 * Both spinners need a selected item, and the casts need their adapters to hold
	 * LanguageDropDownItem objects.
	 */
	private void setLanguagePairFromSpinners() {
		LanguageDropDownItem item1 = (LanguageDropDownItem) mSpinner1.getSelectedItem();
		LanguageDropDownItem item2 = (LanguageDropDownItem) mSpinner2.getSelectedItem();
		bak_Language fromLang = item1.getLanguage();
		bak_Language toLang = item2.getLanguage();
		setLanguagePairToSpinners(fromLang, toLang);
	}
	
	private void updateCurrentLanguagePair(bak_Language fromLang, bak_Language toLang) {
		mCurrentLanguage1 = fromLang;
		mCurrentLanguage2 = toLang;
	}
	
	/**
	 * Scans the whole list and calls setSelection on each match, so the last match wins: for [en,
	 * fr, en, de] and en, the selection ends at 2. With no match, the spinner keeps its current
	 * selection.
	 */
	private void updateLanguageSpinner(Spinner spinner, List<LanguageDropDownItem> spinnerList, 
			bak_Language lang) { 
		for (int i = 0; i < spinnerList.size(); i++) {
			if (spinnerList.get(i).getLanguage().equals(lang)) {
				spinner.setSelection(i);
			}
		}
	}
	
	private void updateLanguageSpinners() {
		
		Activity activity = mActivity;
		bak_Languages languageList = mLanguageList;
		// The lists are cleared and refilled in place because the adapters hold these same list
		// objects; assigning new lists would leave the adapters showing the old items.
		mFromItems.clear();
		mFromItems.addAll(generateDropDownItems(mAndroidSupportedFromLanguageList, bak_Languages.getDefaultToLanguages()));
		((LanguageAdapter)(mSpinner1.getAdapter())).notifyDataSetChanged();
		// Runs after notifyDataSetChanged so the new positions are the ones searched.
		updateLanguageSpinner(mSpinner1, mFromItems, mCurrentLanguage1);
		
		mToItems.clear();
		mToItems.addAll(generateDropDownItems(mAndroidSupportedToLanguageList, bak_Languages.getDefaultToLanguages()));
		((LanguageAdapter)(mSpinner2.getAdapter())).notifyDataSetChanged();
		updateLanguageSpinner(mSpinner2, mToItems, mCurrentLanguage2);
	}
	
	/**
	 * Refills the given list in place with one item per default target language, so an adapter
	 * holding that list sees the change after notifyDataSetChanged.
	 */
	private void updateRecentDropDownItems(List<LanguageDropDownItem> spinnerList, 
			bak_Languages bingLanguages) {
		List<LanguageDropDownItem> recentDropDownItems = Lists.newArrayList();		
		List<bak_Language> recentlyUsedLanguages = bak_Languages.getDefaultToLanguages();
		Iterator<bak_Language> iter = recentlyUsedLanguages.iterator();
		while (iter.hasNext()) {
			bak_Language lang = iter.next();
			LanguageDropDownItem item = new LanguageDropDownItem(lang);
			recentDropDownItems.add(item);
		}
		// Replace everything in the list.
		spinnerList.clear();
		spinnerList.addAll(recentDropDownItems);		
	}

	/**
	 * Both spinners share this handler, so a change in either one re-reads both selections before
	 * the listener is told.
	 */
	public void onItemSelected(AdapterView adapterView, View view, int pos, long id) {
        setLanguagePairFromSpinners();		
        if (mOnLanguagePairSelectedListener != null) {
        	mOnLanguagePairSelectedListener.onLanguagePairSelected(mCurrentLanguage1, mCurrentLanguage2);
        }
	}

	public void onNothingSelected(AdapterView arg0) {
		// do nothing.	
	}
	
	/**
	 * The pair is saved and stored before updateLanguageSpinners runs, because that rebuild
	 * reselects from mCurrentLanguage1/2.
	 */
	public void setLanguagePairToSpinners(final bak_Language fromLang, final bak_Language toLang) {
		Activity activity = mActivity;
		bak_Profile.setLanguagePair(activity, fromLang, toLang);
		updateCurrentLanguagePair(fromLang, toLang);
		updateLanguageSpinners();
	}	
	
	public void setupLanguageSpinners() {
		bak_Languages languages = mLanguageList;
		// The saved pair replaces the current one only when both entries are non-null; otherwise
		// the pair set in the constructor stays.
		bak_Language[] langPair = bak_Profile.getLanguagePair(mActivity, mLanguageList);
		if (langPair[0] != null && langPair[1] != null) {
			updateCurrentLanguagePair(langPair[0], langPair[1]);
		}
	
		mAndroidSupportedFromLanguageList = mLanguageList.getSupportedFromLanguages();
		mAndroidSupportedToLanguageList = mLanguageList.getSupportedToLanguages();		
		List<bak_Language> recentToLanguages = bak_Languages.getDefaultToLanguages();
		
        mFromItems = generateDropDownItems(mAndroidSupportedFromLanguageList, recentToLanguages);
		// Each adapter keeps a reference to its list, which updateLanguageSpinners later refills
		// in place.
		LanguageAdapter languageAdapter = new LanguageAdapter(mActivity, R.layout.language_spinner, mFromItems);
		mSpinner1.setAdapter(languageAdapter);
		updateLanguageSpinner(mSpinner1, mFromItems, mCurrentLanguage1);
		
		mToItems = generateDropDownItems(mAndroidSupportedToLanguageList, bak_Languages.getDefaultToLanguages());
		languageAdapter = new LanguageAdapter(mActivity, R.layout.language_spinner, mToItems);
		mSpinner2.setAdapter(languageAdapter);
		updateLanguageSpinner(mSpinner2, mToItems, mCurrentLanguage2);
	}
	
	/**
	 * Only swaps the source and recomputes the cached supported lists; the spinners show them
	 * after the next setupLanguageSpinners or updateLanguageSpinners.
	 */
	public void updateLanguageList(bak_Languages languages) {
		mLanguageList = languages;
		mAndroidSupportedFromLanguageList = mLanguageList.getSupportedFromLanguages();
		mAndroidSupportedToLanguageList = mLanguageList.getSupportedToLanguages();
	}	

}
