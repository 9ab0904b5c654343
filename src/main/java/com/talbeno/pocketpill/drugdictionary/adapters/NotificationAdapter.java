/*
 * Binds NotificationInfo entries to list rows, using a view holder stored in each row's tag so
 * that recycled rows skip findViewById. setItems replaces the whole list: an empty list sends
 * notifyDataSetInvalidated, anything else sends notifyDataSetChanged. Each row shows the first ten
 * characters of sentOn, the primary text and the secondary text, and hides any view whose value is
 * null or too short.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.NotificationInfo;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * Null until setItems is called; getCount returns 0 in that state.
	 */
	List<NotificationInfo> notificationDTOs = null;
	ProgressDialog progress;
	private LayoutInflater mInflater;

	public NotificationAdapter(Activity mActivity) {
		this.mActivity = mActivity;
		mInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Gives 0 for both a null list and an empty one.
		if (notificationDTOs != null && notificationDTOs.size() > 0)
			return notificationDTOs.size();
		else
			return 0;
	}

	@Override
	public NotificationInfo getItem(int position) {
		return notificationDTOs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
        NotificationViewHolder viewHolder;
        // New rows are inflated and tagged with a holder; recycled rows reuse the holder from
        // their tag.
        if ( view == null ) {
            view = mInflater.inflate(R.layout.notification_list_item, parent,
                    false);
            viewHolder = new NotificationViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder =
                    (NotificationViewHolder) view.getTag();
        }

        if (notificationDTOs != null) {
          // Requires at least 10 characters so that substring(0, 10) cannot throw; a 19-character
          // value shows only its first 10.
          if ( notificationDTOs.get( position ).sentOn != null
              && notificationDTOs.get( position ).sentOn.length() > 9 ) {
            // Visibility is set in both branches because holders are reused, so a recycled row
            // would otherwise keep the previous item's text showing.
            viewHolder.noticationTimeTv.setVisibility( View.VISIBLE );
            viewHolder.noticationTimeTv.setText(notificationDTOs.get( position ).sentOn.substring( 0, 10 ));
          } else {
            viewHolder.noticationTimeTv.setVisibility( View.GONE );
          }

          if ( notificationDTOs.get( position ).primaryText != null
              && notificationDTOs.get( position ).primaryText.length() > 0 ) {
            viewHolder.primaryNotificationTv.setVisibility( View.VISIBLE );
            viewHolder.primaryNotificationTv
                .setText( notificationDTOs.get( position ).primaryText );
          } else {
            viewHolder.primaryNotificationTv.setVisibility( View.GONE );
          }

          if ( notificationDTOs.get( position ).secondaryText != null
              && notificationDTOs.get( position ).secondaryText.length() > 0 ) {
            viewHolder.secondaryNotificationTv.setVisibility( View.VISIBLE );
            viewHolder.secondaryNotificationTv
                .setText( notificationDTOs.get( position ).secondaryText );
          } else {
            viewHolder.secondaryNotificationTv
                .setVisibility( View.GONE );
          }
        }
		return view;
	}

	public void setItems(List<NotificationInfo> notificationList) {
		this.notificationDTOs = notificationList;
		// The list passed in must not be null, since isEmpty is called on it directly.
		if (this.notificationDTOs.isEmpty()) {
			this.notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

    /**
     * Caches the three text views of one row so they are looked up only when the row is inflated.
     */
    private static class NotificationViewHolder {
        TextView primaryNotificationTv, secondaryNotificationTv,
                noticationTimeTv;

        NotificationViewHolder(View vi) {
            primaryNotificationTv = (TextView) vi
                    .findViewById(R.id.primaryTextView);
            secondaryNotificationTv = (TextView) vi
                    .findViewById(R.id.secondaryTextView);
            noticationTimeTv = (TextView) vi
                    .findViewById(R.id.notificationTime);
        }
    }
}
