/*
 * Shows prescription images in a RecyclerView, loading each item's fullScaleUrl with Glide into a
 * thumbnail, with placeholder and error icons and full disk caching. setItems swaps in the list
 * that getItemCount and onBindViewHolder read. RecyclerItemTouchListener is attached to a
 * RecyclerView separately; it turns taps and long presses on a row into ClickListener calls with
 * that row's position.
 */
package com.talbeno.pocketpill.epharmacy.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionImage;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    List<PrescriptionImage> imagesUrlsList;
	private Context mContext; ProgressDialog progress;

    public GalleryAdapter(Context context) {
        mContext = context;
		progress = new ProgressDialog(mContext); progress.setMessage("loading..."); progress.setIndeterminate(true);
    }

    @Override
    public int getItemCount() {
        // A list that was never set yields zero rows, so onBindViewHolder is not reached before
        // setItems.
        return imagesUrlsList != null ? imagesUrlsList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        final PrescriptionImage model = imagesUrlsList.get(position);
            // thumbnail(0.5f) first shows a half-resolution copy while the full image loads.
            Glide.with(mContext).load(model.fullScaleUrl).thumbnail(0.5f).placeholder(R.drawable.ic_photo_blue_grey_500_24dp).error(R.drawable.ic_info_outline_blue_grey_500_24dp).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);

        return new GalleryViewHolder(itemView);
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the lift of a single tap, which
                    // onInterceptTouchEvent turns into onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Finds the row under the press point; a press between rows is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null)
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, so long presses are caught too. onClick fires
            // only when the detector reports a completed tap over a row.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves the events to the RecyclerView, so scrolling keeps working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;

        public GalleryViewHolder(final View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public void setItems(List<PrescriptionImage> imagesList){
        this.imagesUrlsList = imagesList;
        // An empty or null list is stored but no redraw is requested, so rows already on screen
        // stay until the next notify.
        if(imagesList != null && !imagesList.isEmpty()) {
            this.notifyDataSetChanged();
        }
    }

}
