/*
 * Lays out Pact items from an ArrayAdapter as rows inside this LinearLayout, grouped by pact type
 * in the order 3, 2, 1, each group headed by a centred title from Pact.getResourceId. setAdapter
 * clears the children, stores the context and builds the rows. Both listener setters only store a
 * listener that binding attaches to each row, so set them before setAdapter.
 */
package com.renlalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlalia.client.Pact;

/**
 * 在AListView 列表的基础上扩展的LinearLayout布局，带有标题（普通战法，特种战法，绝技）。使用时调用setAdapter（带数据的adpater）
 * 
 */
public class ListLinearLayout extends LinearLayout {

	private ArrayAdapter<Pact> adapter;
	private Context context;
	private OnLongClickListener onClickListener = null;
	private OnTouchListener onTouchListener = null;

	public ListLinearLayout(Context context) {
		super(context);
	}
	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void bindLinearLayout() {
		/*
		 * 将特种战法和绝技放在前面
		 */
		int count=adapter.getCount();
		if(count>0){
			int[] types={3,2,1};
			boolean[] isShow={true,true,true};
			int type_size=types.length;
			for (int j = 0,index=0; j < type_size; j++) {
				for (int i = 0; i < count; i++) {
					Pact tempPact = adapter.getItem(i);
					int type = tempPact.getPactType();

					if (types[j] == type) {
						// isShow[j] turns false at the first match, so each title appears once and
						// only for types that have items.
						if (isShow[j]) {
							isShow[j] = false;
							LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout line = new LinearLayout(context);
							line.setLayoutParams(p);
							line.setGravity(Gravity.CENTER);
							line.setGravity(Gravity.CENTER_HORIZONTAL);
							// 标题
							TextView textView = new TextView(context);
							line.addView(textView);
							int resourceId = Pact.getResourceId(type);
							textView.setText(resourceId);
							addView(line,index, p);
							index++;
						}
						// 布局
						View v = adapter.getView(i, null, null);
						v.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						v.setOnTouchListener(onTouchListener);
						v.setOnLongClickListener(onClickListener);
						// The id is the item's adapter position, not its child index; the two
						// differ once titles and reordering shift rows.
						v.setId(i);
						addView(v,index);
						index++;
					}
				}
			}
		}

	}

	public ListAdapter getAdpater() {
		return this.adapter;
	}

	public void setAdapter(ArrayAdapter<Pact> adpater, Context context) {
		this.adapter = adpater;
		removeAllViews();
		// The context must be set before bindLinearLayout, which builds every title and row with
		// it.
		this.context = context;
		bindLinearLayout();
	}
	public OnLongClickListener getOnLongClickListener() {
		return onClickListener;
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public OnTouchListener getOnTouchListener() {
		return onTouchListener;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		// The supplied listener is stored and attached to each row when binding.
		this.onTouchListener = onTouchListener;
	}
}
