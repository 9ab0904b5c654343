/*
 * Shows the top level of the drug classification groups and lets the user drill down or download
 * the group data. When the view is built, the fragment subscribes to the app event bus so that
 * download outcomes show or hide a download prompt. It then sets up a GroupsAdapter at the
 * MainGroup level over the database helper and opens a SubGroup screen for a tapped main group.
 * Tapping the prompt starts a GroupsDownloadTask when the device is online. The bus subscription
 * made in onCreateView is released in onDestroyView.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.analytics.Tracker;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.activities.MainGroupActivity;
import com.talbeno.pocketpill.drugdictionary.adapters.GroupsAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;
import com.talbeno.pocketpill.drugdictionary.updatePackage.GroupsDownloadTask;
import com.talbeno.pocketpill.drugdictionary.util.EventBus;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainGroupFragment extends OrmliteBaseFragment<OrmliteHelper>{

	private long mGenericId ;
	private long mBrandId; 
	/**
	 * getActivity() returns null while field initializers run, because the fragment is not
	 * attached yet; onCreateView assigns the real context.
	 */
	private Context mContext =getActivity();

	private OnGroupChangedListener mGroupChangedListener;
	private static final String CURRENT_INDEX = "current_index";
	private int mPendingResource;
	private List<Groups> mList = new ArrayList<Groups>();
	ListView listView;
	GroupsAdapter groupAdapter;
	RelativeLayout downloadGroups;
	private Tracker mTracker;
	private CleverTapAPI cleverTap;
	private Subscription eventBusSubscription;

	/**
	 * Packs the generic id, brand id, name and current_tab 2 into the arguments.
	 */
	public static MainGroupFragment newInstance(long generic_id, long brand_id, String name)
	{
		MainGroupFragment f = new MainGroupFragment();
		Bundle b = new Bundle();
		b.putLong("_id", generic_id);
		b.putLong("brandid", brand_id);
		b.putString("Name", name);
		b.putInt("current_tab", 2);
		f.setArguments(b);
		return f;
	}

	private void initializeEventBus() {
		// Download results come in as "data_found" or "data_not_found" and toggle the download
		// prompt on the main thread, until onDestroyView releases it.
		eventBusSubscription = EventBus.toObserverable()
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object data) {
						// Other values on the shared bus, such as ReminderListUpdated, fall
						// through with no effect.
						if (data.toString().equalsIgnoreCase("data_found")) {
							downloadGroups.setVisibility(View.GONE);
						} else if (data.toString().equalsIgnoreCase("data_not_found")) {
							downloadGroups.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mContext = getActivity();
		// Events are delivered on the main thread, so none can run until this method has returned
		// and downloadGroups has been assigned below.
		initializeEventBus();
		View v = inflater.inflate(R.layout.fragment_combinations, container,  false);
		if(getActivity()!=null)
			try {
				cleverTap = CleverTapAPI.getInstance(getActivity().getApplicationContext());
			} catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {

			} catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {

			}

		// The try covers the GroupsAdapter constructor, which declares SQLException.
		try {
			listView = (ListView) v.findViewById(R.id.lv_combinations);
			downloadGroups = (RelativeLayout)v. findViewById(R.id.downloadGroups);
			if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				listView.setNestedScrollingEnabled(true);
			}


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					
					 GroupsAdapter adapter = (GroupsAdapter)parent.getAdapter();
					 if(adapter != null)
					 {
						 // Only taps at the MainGroup level navigate. The level is the string
						 // passed to the adapter's constructor below, and the next screen is asked
						 // for SubGroup under the tapped main group.
						 if(adapter.getLevel().equals("MainGroup"))
						 {
							 Intent i = new Intent(parent.getContext(), MainGroupActivity.class);
							 i.putExtra("Group", "SubGroup");
							 i.putExtra("val", ((Groups)adapter.getItem(position)).getMainGroup());
							 startActivity(i);
                             
						 }
                 	}
					
				}
			});
			// The ArrayAdapter wraps an empty list. GroupsAdapter receives it together with the
			// MainGroup level and two empty strings.
			ArrayList<String> list = new ArrayList<String>();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.id.text1, list);
			groupAdapter = new GroupsAdapter(mContext, adapter,R.id.lv_combinations,getHelper(),"MainGroup","","");
			listView.setAdapter(groupAdapter);

			downloadGroups.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline, only a toast is shown. Online, the download runs on the thread-pool
					// executor, so it does not wait behind other AsyncTasks queued on the serial
					// executor.
					if(com.talbeno.pocketpill.drugdictionary.util.AppUtils.isDeviceOnline(getActivity()))
						new GroupsDownloadTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					else
						Toast.makeText(mContext,"Problem downloading drug classification. Please connect to internet and try again",Toast.LENGTH_SHORT).show();
				}
			});
		}catch(SQLException ex){
			// On failure the view is still returned, but the list has no adapter and the prompt
			// has no click handler.
			ex.printStackTrace();
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with initializeEventBus in onCreateView, so each view holds exactly one
		// subscription. Without this call, events would keep toggling a destroyed view's prompt.
		eventBusSubscription.unsubscribe();
	}
	
	@Override
	public void onResume() {

		super.onResume();
		MedstacApplication app = MedstacApplication.getInstance();
		app.trackScreenView("Home Screen MainGroup List");
	}

	public void setGroupChangedListener(
			OnGroupChangedListener groupChangedListener) {
		this.mGroupChangedListener = groupChangedListener;
	}
	public OnGroupChangedListener getGroupChangedListener() {
		return mGroupChangedListener;
	}
	/**
	 * Callback carrying a group level and the value chosen at that level.
	 */
	public interface OnGroupChangedListener
	{
		public void onGroupChanged(String level, String val);
	}
		

	
}
