/*
 * Lists the subgroups of one main group and opens SubGroupActivity for the tapped row. The group
 * key, value and generic name come from the extras; GroupsAdapter loads rows through the ORMLite
 * helper from BaseActivity. A tap queries Groups for the first row whose subgroup and main group
 * match, and passes its main group and generic name on. Up navigation returns to the Groups tab of
 * DrugDictionaryActivity.
 */
package com.talbeno.pocketpill.drugdictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.j256.ormlite.stmt.Where;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.adapters.GroupsAdapter;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;
import com.talbeno.pocketpill.drugdictionary.db.OrmLiteRepository;
import com.talbeno.pocketpill.drugdictionary.db.EntityRepository;
import com.talbeno.pocketpill.drugdictionary.entities.Groups;

import java.sql.SQLException;
import java.util.ArrayList;

public class MainGroupActivity extends BaseActivity<OrmliteHelper> implements
		AdapterView.OnItemClickListener {
	private static String TAG = "Groups";
	/**
	 * Defaults used only without extras; with extras each is replaced, and it becomes null when
	 * its key is missing.
	 */
	private String mGroup = "SubGroup";
	private String mGroupVal = "";
	private String mGenericName = "";
	Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mGroup = extras.getString("Group");
			mGroupVal = extras.getString("val");
			mGenericName = extras.getString("genericName");
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(mGenericName);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		try {
			ListView lView = (ListView) findViewById(R.id.lv_groups);
			ArrayAdapter<Groups> arrayAdapter =
					new ArrayAdapter<Groups>(this, android.R.id.text1,
							new ArrayList<Groups>());
			// A SQLException from building the adapter is only logged, leaving the list without an
			// adapter.
			lView.setAdapter(new GroupsAdapter(this,
					arrayAdapter, R.id.lv_combinations, getHelper(),
					mGroup, mGroupVal, mGroupVal));
			lView.setOnItemClickListener(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Replaces the generic-name title set on the toolbar with the group value.
		getSupportActionBar().setTitle(mGroupVal);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the home menu
		getMenuInflater().inflate(R.menu.home_menu, menu);
		// The search item opens CompleteSearchResultActivity; onCreateOptionsMenu returns true so
		// the menu is shown.
		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean handled = false;


				switch (item.getItemId()) {
					case R.id.search:
						Intent completeSearchIntent = new Intent(MainGroupActivity.this, CompleteSearchResultActivity.class);
						startActivity(completeSearchIntent);
						handled = true;
						break;

				}

				return handled;
			}
		});
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int arg2, long arg3) {
		Groups group = null;
		try {
			EntityRepository<Groups> dao = new OrmLiteRepository<>(
					this, getHelper(), Groups.class);
			// Matches rows whose subgroup name equals the tapped row's subgroup and whose
			// mainGroup equals mGroupVal; getFirst keeps the first match.
			Where<Groups, Integer> where = dao.getWhere();
			where.eq(Groups.SUB_GROUP_NAME,
					((Groups) av.getAdapter().getItem(arg2)).getSubGroup()).
					and().eq("mainGroup", mGroupVal);

			group = dao.getFirst(where);
			Intent newIntent = new Intent(this,
					SubGroupActivity.class);

			// The next screen is filtered by generic name, with the tapped subgroup as the value.
			newIntent.putExtra("Group", "GenericName");
			newIntent.putExtra("val",
					((Groups) av.getAdapter().getItem(arg2)).getSubGroup());
			// group is null when no row matches; the NullPointerException is caught below
			// and nothing opens.
			newIntent.putExtra("MainGroup", group.getMainGroup());
			newIntent.putExtra("genericName", group.getGenericName());
			startActivity(newIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		 // Every menu item navigates up to DrugDictionaryActivity

		super.onOptionsItemSelected(menuItem);

		// Opens the Groups tab (index 2) of DrugDictionaryActivity with an empty value.
		Intent upIntent = new Intent(this, DrugDictionaryActivity.class);
		upIntent.putExtra("Group", "MainGroup");
		upIntent.putExtra("val", "");
		upIntent.putExtra("current_tab", 2);
		// When DrugDictionaryActivity is not in this task, a new back stack is built so that going up still
		// lands there.
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

				/*
				* Create a new TaskStack and start a new DrugDictionaryActivity
				* because it does not exist in the current app's task
				*/
			TaskStackBuilder.create(this)
					.addNextIntentWithParentStack(upIntent)
					.startActivities();
			// Finishes this activity so that it does not stay beneath the rebuilt back stack.
			finish();
		} else {

				/* Finish current activity and resume DrugDictionaryActivity */
			NavUtils.navigateUpTo(this, upIntent);
		}

		// Returns true for every item, so no other handler gets the event.
		return true;
	}

}
