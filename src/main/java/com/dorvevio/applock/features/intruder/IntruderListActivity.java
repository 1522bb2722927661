/*
 * Lists intruder photos grouped by their intruderLongTime value and opens the detail pager for a
 * tapped photo. Loading and refreshing start by posting MSG_LOAD or MSG_REFRESH from a new thread,
 * but the grouping runs in handleMessage on the thread that created the handler. buildDateKeys
 * fills dateKeys with distinct keys, and groupByDate fills groupedIntruders with one list per key.
 * Both lists are refilled in place, so the adapter holding them sees every rebuild. The clean
 * button deletes every photo file and empties the stored list, and the screen closes when nothing
 * is left.
 */
package com.dorvevio.applock.features.intruder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.features.intruder.view.IntruderAlbumAdapter;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.util.ArrayList;

public class IntruderListActivity extends FullscreenActivity {

	private ImageView backButton,cleanButton;
	private ListView listView;

	/**
	 * This list runs parallel to dateKeys: group i holds the items whose key equals
	 * dateKeys.get(i).
	 */
	private ArrayList<ArrayList<IntruderModel>> groupedIntruders;
	private ArrayList<String> dateKeys;

	private IntruderAlbumAdapter adapter;
	private boolean fromNotification;

	private CustomStyleBigDialog clearDialog = null;

	private int MSG_LOAD = 101;
	private int MSG_REFRESH = 102;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// MSG_LOAD is what creates the adapter, so it has to be handled before any
			// MSG_REFRESH, which calls the adapter.
			if(msg.what == MSG_LOAD){
				ArrayList<IntruderModel> items = IntruderManager.getInstance().getIntruders();
				buildDateKeys(items);
				groupByDate(items);
				initListView();
			}
			if(msg.what == MSG_REFRESH){
				ArrayList<IntruderModel> items = IntruderManager.getInstance().getIntruders();
				buildDateKeys(items);
				groupByDate(items);
				// A refresh rebuilds the same list objects and notifies the adapter. The screen
				// closes if the detail screen deleted every photo.
				adapter.notifyDataSetChanged();
				if(adapter.getCount()==0)
					onBackPressed();
			}

		}
	};

	private void initBackButton() {
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initCleanButton() {
		cleanButton = findViewById(R.id.img_clean);
		cleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no rows, a toast is shown instead of the confirmation dialog.
				if(adapter.getCount()>0)
					showClearDialog();
				else
					Toast.makeText(IntruderListActivity.this, getResources().getString(R.string.no_intruder_found), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void initListView() {
		listView = findViewById(R.id.listview);
		// The adapter keeps references to dateKeys and groupedIntruders. Those lists must be
		// cleared and refilled, never replaced, or the adapter would keep the old data.
		adapter = new IntruderAlbumAdapter(this,dateKeys,groupedIntruders);
		listView.setAdapter(adapter);
		adapter.setItemClickListener(new IntruderAlbumAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int groupIndex, int innerIndex) {
				openDetail(groupIndex, innerIndex);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intruder_list);
		// This flag changes how openDetail launches the detail screen.
		fromNotification = getIntent().getBooleanExtra(PrefKeys.EXTRA_FROM_NOTIFICATION,false);
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message m = new Message();
				m.what = MSG_LOAD;
				handler.sendMessage(m);
			}
		}).start();
        initBackButton();
        initCleanButton();
	}
	
	@Override
	protected void onRestart() {
		// onRestart runs when returning from the detail screen, where photos may have been
		// deleted, so the groups are rebuilt.
		super.onRestart();
		new Thread(new Runnable(){
			@Override
			public void run() {
				Message m = new Message();
				m.what = MSG_REFRESH;
				handler.sendMessage(m);
			}
		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isInternalJump()) {
			LockerApplication.initialized = false;
			finish();
			try{
				IntruderShowActivity.instance.finish();
			}catch(Exception e){

			}
		}
	}

	private void showClearDialog() {
		CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.clear_all_intruders_photo));
		builder.setPositiveButton(getResources().getString(R.string.cance),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// As in the detail screen, the negative button carries the confirm label and performs the
		// deletion.
		builder.setNegativeButton(getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ArrayList<IntruderModel> intruders = IntruderManager.getInstance().getIntruders();
						if(intruders != null && intruders.size()>0){
							// Each stored photo's file is deleted before the list itself is
							// emptied.
							for(int i=0;i<intruders.size();i++)
								ThemeFileManager.deleteFile(intruders.get(i).photoFilePath);
						}
						groupedIntruders.clear();
						ArrayList<IntruderModel> emptyList = new ArrayList<IntruderModel>();
						// The store is emptied first, so later loads and refreshes find no
						// intruders.
						IntruderManager.getInstance().replaceIntruders(emptyList);
						buildDateKeys(emptyList);
						groupByDate(emptyList);
						adapter.notifyDataSetChanged();
						// The screen closes once the adapter reports no rows.
						if(adapter.getCount()==0){
							onBackPressed();
						}
					}
				});
		clearDialog = builder.create();
		clearDialog.setCancelable(false);
		clearDialog.show();
	}

	/**
	 * Keys keep the order in which they first appear, and each equal key is kept once. For
	 * example, items with keys A, B, A give [A, B].
	 */
	private void buildDateKeys(ArrayList<IntruderModel> items) {
		if(dateKeys != null)
			dateKeys.clear();
		else
			dateKeys = new ArrayList<String>();
		String tmpData = null;
		for (int i = 0; i < items.size(); i++) {
			tmpData = items.get(i).intruderLongTime;
			if (!dateKeys.contains(tmpData)) {
				dateKeys.add(tmpData);
			}
		}
	}

	/**
	 * A linear search that returns -1 when no key equals the item's value.
	 */
	private int indexOfDate(IntruderModel item) {
		for (int i = 0; i < dateKeys.size(); i++) {
			if (dateKeys.get(i).equals(item.intruderLongTime))
				return i;
		}
		return -1;
	}

	/**
	 * One empty list is made per key first so indexes line up with dateKeys. Each item is then
	 * appended in its original order. For example, A1, B1, A2 with keys [A, B] give [[A1, A2],
	 * [B1]].
	 */
	private void groupByDate(ArrayList<IntruderModel> items) {
		if(groupedIntruders != null)
			groupedIntruders.clear();
		else
			groupedIntruders = new ArrayList<ArrayList<IntruderModel>>();
		ArrayList<IntruderModel> tmpItems = null;
		for(int j=0;j<dateKeys.size();j++){
			tmpItems = new ArrayList<IntruderModel>();
			groupedIntruders.add(tmpItems);
		}
		for (int i = 0; i < items.size(); i++) {
			int dateIndex = indexOfDate(items.get(i));
			// Items whose key is not found are skipped.
			if (dateIndex >= 0) {
				groupedIntruders.get(dateIndex).add(items.get(i));
			}
		}
	}

	private void openDetail(int groupIndex, int innerIndex) {
	    // The flat index is the sizes of all earlier groups plus innerIndex. For example, with
	    // groups of 3 and 2, tapping group 1 item 1 gives 3 + 1 = 4, which is sent as the "index"
	    // extra.
	    int index = 0;
	    for(int i=0;i<groupIndex;i++)
	      index+=groupedIntruders.get(i).size();
		Intent i = new Intent(this, IntruderDetailActivity.class);
		i.putExtra("index", index + innerIndex);
		// When opened from a notification, the detail screen starts in a new task and clears the
		// existing one.
		if (fromNotification)
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
	}

}
