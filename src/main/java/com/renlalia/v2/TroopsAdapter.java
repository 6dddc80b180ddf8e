/*
 * Builds one list row per CityTroop, with an icon, a quantity label, a SeekBar and an EditText
 * that both edit how many of that troop to send. The chosen counts live in the caller's Bundle
 * mapSendTroops, keyed by the troop ID as a string, so the caller reads the result from it. The
 * SeekBar and the EditText mirror each other, and each committed change writes the Bundle and then
 * calls callback().
 */
package com.renlalia.v2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.client.CityTroop;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;

public class TroopsAdapter extends ArrayAdapter<CityTroop>
{
	Context context;
	boolean isAll;
	/**
	 * Owned by the caller; a troop with no entry reads as 0 through Bundle.getInt.
	 */
	Bundle mapSendTroops;
	ArrayList<CityTroop> objects = null;
	protected LayoutInflater mInflater;
	
	public TroopsAdapter(Context context, ArrayList<CityTroop> objects, Bundle mapSendTroops, boolean isAll)
	{
		super(context, R.layout.send_troops_row, objects);
		this.context = context;
		this.mapSendTroops = mapSendTroops;
		this.isAll = isAll;
		this.objects = (ArrayList<CityTroop>)objects;
		// With isAll every troop starts fully selected: a troop of quantity 12 gets 12 stored
		// under its ID.
		if (isAll)
		{
			for (int i = 0; i < objects.size(); i++)
			{
				mapSendTroops.putInt(String.valueOf(objects.get(i).getTroopID()), objects.get(i).getQuantity());
			}
		}
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<CityTroop> getTroops()
	{
		return this.objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.send_troops_row, null);
			holder = new Holder();
			holder.nameView = (TextView) convertView.findViewById(R.id.barrack_create_name);
			holder.icoView = (ImageView) convertView.findViewById(R.id.barrack_create_img);
			holder.seekBar = (SeekBar) convertView.findViewById(R.id.barrack_create_count_bar);
			holder.countView = (EditText) convertView.findViewById(R.id.barrack_create_count_num);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		final CityTroop cityTroop = getItem(position);
		// The label shows the available quantity, which is also the SeekBar maximum.
		holder.nameView.setText(String.valueOf(cityTroop.getQuantity()));
		holder.icoView.setImageDrawable(MGameApplication.Instance().getGameResource()
				.getTroopBitmap(context, cityTroop.getTroopID()));
		holder.seekBar.setMax(cityTroop.getQuantity());
		holder.seekBar.setProgress(mapSendTroops.getInt(String.valueOf(cityTroop.getTroopID())));
		// The tag lets watchers left on a recycled row tell whether the row still shows their
		// troop.
		holder.countView.setTag(cityTroop.getTroopID());
		final Holder holder1 = holder;
		// This replaces the previous binding's listener, unlike the text watchers, which pile up
		// on a recycled row.
		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The Bundle is written only when the drag ends, not on every step.
				mapSendTroops.putInt(String.valueOf(cityTroop.getTroopID()), seekBar.getProgress());
				callback();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags are mirrored into the text; the text then equals the progress, so
				// afterTextChanged skips re-setting it and no loop forms.
				if (fromUser)
				{
					holder1.countView.setText(String.valueOf(progress));
					holder1.countView.requestFocus();
					holder1.countView.setSelection(holder1.countView.getText().toString().length());
				}
			}
		});
		// This runs the watchers already on a recycled row before the new one is added; their tag
		// check makes them ignore it.
		holder.countView.setText(String.valueOf(mapSendTroops.getInt(String.valueOf(cityTroop.getTroopID()))));
		holder.countView.addTextChangedListener(new TextWatcher()
		{
			int selection = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Remembers where the cursor should land: it stays at start when characters are
				// replaced, and moves past the new character on a pure insert, so typing at index
				// 2 gives 3.
				if (count > 0)
				{
					selection = start;
				}
				else
				{
					selection = start + 1;
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Drops a leading zero, so typing 7 after a "0" gives "7", not "07".
				if (s.toString().length() == 2 && s.charAt(0) == '0')
				{
					s.delete(0, 1);
					holder1.countView.setSelection(1);
				}
				// recycled rows keep old watchers; only react for the troop currently bound
				if (holder1.countView.getTag().equals(cityTroop.getTroopID()))
				{
					// The "0" prefix makes an empty field parse as 0.
					int count = Integer.parseInt("0" + s.toString());
					if (!s.toString().equals(String.valueOf((holder1.seekBar.getProgress()))))
					{
						// Input above the available quantity is clamped: with a max of 30, typing
						// "45" becomes "30" and the cursor goes to the end.
						if (count > holder1.seekBar.getMax())
						{
							count = holder1.seekBar.getMax();
							s.replace(0, s.length(), String.valueOf(count));
							selection = s.length();
						}
						holder1.countView.setSelection(selection);
						holder1.seekBar.setProgress(count);
						mapSendTroops.putInt(String.valueOf(cityTroop.getTroopID()), count);
						callback();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Empty hook that subclasses override to react after each committed count change.
	 */
	public void callback(){}

	static final class Holder {
		TextView nameView;
		ImageView icoView;
		SeekBar seekBar;
		EditText countView;
	}
}
