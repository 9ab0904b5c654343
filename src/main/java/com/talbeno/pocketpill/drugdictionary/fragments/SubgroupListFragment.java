/*
 * Creates a view from a single list-item layout with a blank name, and reports a screen view to
 * the analytics tracker each time the fragment resumes. onCreate takes the tracker from the
 * application object, and onCreateView obtains a CleverTap instance. Both stay null when the
 * activity is absent or the SDK lookup throws. A group-change listener can be stored and read back
 * through its setter and getter.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

public class SubgroupListFragment extends OrmliteBaseFragment<OrmliteHelper> {

    private Context mContext;
    private MainGroupFragment.OnGroupChangedListener mGroupChangedListener;
	private Tracker mTracker;
	private com.clevertap.android.sdk.CleverTapAPI cleverTap;

    public MainGroupFragment.OnGroupChangedListener getGroupChangedListener() {
        return mGroupChangedListener;
    }

    public SubgroupListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity()!=null){
        	// The application object must be a MedstacApplication, or this cast fails.
        	MedstacApplication app=(MedstacApplication)getActivity().getApplication();
        	mTracker=app.getDefaultTracker();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view;

        view = inflater.inflate(R.layout.genericdrug_list_item, container, false);
        
        // The if guards only the try statement; either SDK exception is swallowed, leaving
        // cleverTap null.
        if(getActivity()!=null)
        	try {
				cleverTap = com.clevertap.android.sdk.CleverTapAPI.getInstance(getActivity().getApplicationContext());
			} catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
				
			} catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
				
			}
        

        TextView mGroupTitle = (TextView) view.findViewById(R.id.txt_name);
        // The name label is cleared rather than filled from data.
        mGroupTitle.setText("");


        return view;
    }





    @Override
	public void onResume() {
		super.onResume();
		// Skipped when no tracker was obtained in onCreate.
		if(mTracker!=null){
    		// The screen name is set on the tracker first because the screen-view hit takes its
    		// screen name from the tracker's current state.
    		mTracker.setScreenName("Home Screen Subgroup List");
        	mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
	}

	public void setGroupChangedListener(
            MainGroupFragment.OnGroupChangedListener onGroupChangedListener) {
        this.mGroupChangedListener = onGroupChangedListener;
    }

}
