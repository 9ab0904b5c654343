/*
 * Shows medical file records as image thumbnails in a RecyclerView, loading each record's fileUrl
 * through Glide. setItems replaces the record list and refreshes, and until it is called the item
 * count is zero. The nested RecyclerItemClickListener turns raw touch events on a RecyclerView
 * into tap and long-press callbacks on an ItemClickCallback. Each callback reports the touched
 * child view and its position.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;

import java.util.List;

public class PatientDocumentAdapter extends RecyclerView.Adapter<PatientDocumentAdapter.ThumbnailViewHolder> {

    private Context mContext;
    List<MedicalFileRecord> patientDocumentDTOList;
    ProgressDialog progress;


    public PatientDocumentAdapter(Context context) {
        this.mContext = context;
        // Prepared with an indeterminate spinner and a "loading..." message.
        progress = new ProgressDialog(mContext);
        progress.setMessage("loading...");
        progress.setIndeterminate(true);
    }

    @Override
    public int getItemCount() {
        // The list is null before setItems and counts as zero items.
        return patientDocumentDTOList != null ? patientDocumentDTOList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {
        // Requests a half-size thumbnail alongside the full image and shows the placeholder
        // meanwhile or the error icon on failure. It caches both the original and the resized data
        // on disk and cross-fades the result into the holder's image view.
        Glide.with(mContext).load(patientDocumentDTOList.get(position).fileUrl)
                .thumbnail(0.5f)
                .placeholder(R.drawable.ic_photo_blue_grey_500_24dp)
                .error(R.drawable.ic_info_outline_blue_grey_500_24dp)
                .crossFade()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(holder.thumbnail);


    }


    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent, false);

        return new ThumbnailViewHolder(itemView);
    }

    /**
     * Holds the thumbnail view found once at creation, so later binds don't repeat the lookup.
     */
    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        }

    }

    public void setItems(List<MedicalFileRecord> patientDocumentDTOList) {
        this.patientDocumentDTOList = patientDocumentDTOList;
        notifyDataSetChanged();
    }


    /**
     * Receives the view under the touch and its position, for taps and for long presses.
     */
    public interface ItemClickCallback {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickCallback clickListener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback clickListener) {
            this.clickListener = clickListener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true on the up
            // event of a single tap. Long presses are delivered separately through onLongPress.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && clickListener != null) {
                        clickListener.onLongClick(childView, recyclerView.getChildPosition(childView));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every intercepted event, and onClick fires only when it reports a
            // completed tap over a child.
            if (childView != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(childView, rv.getChildPosition(childView));
            }
            // Never intercepts, so the touched child and the scrolling list still receive every
            // event.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
