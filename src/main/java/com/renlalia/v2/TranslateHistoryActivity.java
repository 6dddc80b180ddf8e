/*
 * Shows the saved translation history, newest first, as a list built from records loaded out of
 * TranslateActivity's preferences. Tapping a row hands that row's input and output back to the
 * calling activity and closes the screen. A long press asks the user whether to clear all history.
 * The activity closes at once when there are no records. onCreate has to run initializeAdapter
 * before it checks mListData, because that method is what assigns the field.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.renlalia.client.Lists;
import com.renlalia.client.Maps;
import com.renlalia.client.TranslateHistory;
import com.renlalia.client.TranslateHistoryRecord;

import hy.ysg.uc.R;

import java.util.List;
import java.util.Map;

public class TranslateHistoryActivity extends ListActivity
  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
  private static final String INPUT = "input";
  private static final String OUTPUT = "output";
  private static final String FROM = "from";
  private static final String TO = "to";
  private static final String FROM_SHORT_NAME = "from-short-name";
  private static final String TO_SHORT_NAME = "to-short-name";
  /**
   * These keys are paired by index with VIEW_IDS, so the "input" value goes to R.id.input,
   * "output" to R.id.output, and so on; the short-name keys are stored in each row but are not
   * bound to any view.
   */
  private static final String[] COLUMN_NAMES = { "input", "output", "from", "to" };
  private static final int[] VIEW_IDS = { R.id.input, R.id.output, R.id.from, R.id.to };
  /**
   * Loaded in onCreate and reused by the clear dialog, which clears it and reads it again.
   */
  private TranslateHistory mHistory;
  private SimpleAdapter mAdapter;
  /**
   * Each call to initializeAdapter replaces this list whole, with one map per history record.
   */
  private List<Map<String, String>> mListData;

  public void onCreate(Bundle icicle)
  {
    // requestWindowFeature must run before setContentView, or Android rejects the request.
    requestWindowFeature(1);
    super.onCreate(icicle);

    setContentView(R.layout.translate_history_activity);

    this.mHistory = new TranslateHistory(TranslateActivity.getPrefs(this));
    initializeAdapter(this.mHistory.getHistoryRecordsMostRecentFirst());

    getListView().setEmptyView(findViewById(R.id.empty));
    // An empty history ends the activity right away, so the user goes straight back to the caller.
    if (this.mListData.size() == 0)
      finish();
  }

  /**
   * Keeps the order of historyRecords and stores each language as its name() in lower case plus
   * its short name.
   */
  private void initializeAdapter(List<TranslateHistoryRecord> historyRecords)
  {
    this.mListData = Lists.newArrayList();
    for (TranslateHistoryRecord hr : historyRecords) {
      Map data = Maps.newHashMap();
      data.put("input", hr.input);
      data.put("output", hr.output);
      data.put("from", hr.from.name().toLowerCase());
      data.put("to", hr.to.name().toLowerCase());
      data.put("from-short-name", hr.from.getShortName());
      data.put("to-short-name", hr.to.getShortName());
      this.mListData.add(data);
    }

    this.mAdapter = new SimpleAdapter(this, this.mListData, R.layout.translate_history_record, COLUMN_NAMES, VIEW_IDS);
    // The colour -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
    getListView().setBackgroundColor(-1);
    getListView().setAdapter(this.mAdapter);
    getListView().setOnItemClickListener(this);
    getListView().setOnItemLongClickListener(this);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The item is one of the maps built in initializeAdapter, so "input" and "output" hold the
    // record's text.
    Map data = (Map)parent.getItemAtPosition(position);

    TranslateActivity.getPrefs(this).edit();

    Intent intent = new Intent();
    // The caller reads the result under the extra keys "h_input" and "h_result".
    intent.putExtra("h_input", (String)data.get("input"));
    intent.putExtra("h_result", (String)data.get("output"));
    // -1 equals Activity.RESULT_OK.
    setResult(-1, intent);
    finish();
  }

  /**
   * Returning true consumes the long press, so onItemClick does not also fire for the same touch.
   */
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
  {
    String msg = getResources().getString(R.string.txt_330);

    AlertDialog.Builder b = new AlertDialog.Builder(view.getContext())
            .setTitle(getResources().getString(R.string.loading_71)).setMessage(msg);

    b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton) {
        // The stored history is cleared first, then the list is rebuilt from the emptied history
        // before the screen closes.
        TranslateHistoryActivity.this.mHistory.clear(TranslateHistoryActivity.this);
        TranslateHistoryActivity.this.initializeAdapter(TranslateHistoryActivity.this.mHistory.getHistoryRecordsByLanguages());
        TranslateHistoryActivity.this.finish();
      }     
    }).setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        dialog.cancel();
      }     
    }).create();
    b.show();
    return true;
  }
}
