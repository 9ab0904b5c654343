/*
 * Shows prescription images as full-screen, swipeable pages inside a dialog, with a counter such
 * as "2 of 5". newInstance puts the list and a starting index into the arguments bundle. onCreate
 * reads them back before onCreateView builds the pager, so the list only reaches the adapter when
 * the fragment is built through newInstance. The inner adapter inflates one page per image and has
 * Glide load that image's fullScaleUrl into it. The page-change listener and setCurrentItem keep
 * the counter in step with the visible page.
 */
package com.talbeno.pocketpill.epharmacy.imageslider;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.epharmacy.model.PrescriptionImage;

import java.io.Serializable;
import java.util.List;

/**
 * A fullscreen slider that pages through prescription images.
 * Helps in displaying multiple images or image urls in a single slider
 */
public class ImageSliderFragment extends DialogFragment {
 
    private String TAG = ImageSliderFragment.class.getSimpleName();
 
    private ViewPager viewPager;
    private ImagePagerAdapter myViewPagerAdapter;
    private TextView lblCount, lblTitle, lblDate;
    /**
     * Starting page index read from the arguments; it stays 0 when the bundle holds no list.
     */
    private int selectedPosition = 0;
    /**
     * Images to page through; null when the arguments carry no list, in which case the adapter
     * reports zero pages.
     */
    private List<PrescriptionImage> prescriptionsImagesUrlsList;
    ProgressDialog progress;
    public ImageSliderFragment() {
       }
 

    /**
     * Position is 0-based but the counter is 1-based, so position 2 in a list of 5 reads "3 of 5".
     * The list must be non-null here because size() is read.
     */
    private void displayMetaInfo(int position) {
        lblCount.setText((position + 1) + " of " + prescriptionsImagesUrlsList.size());
    }
 
    /*
     * View pager page change listener
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
 
        // Called by the pager when a new page becomes selected, so the counter follows the visible
        // image.
        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }
 
        // Scroll offsets and scroll state are not used; only page selection drives the counter.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
 
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The list goes under "ImageUrlList" and the start index under "position", the same keys
     * onCreate reads, so both places must change together. The cast needs a List implementation
     * that is itself Serializable, such as ArrayList, or it throws ClassCastException.
     */
    public static ImageSliderFragment newInstance(List<PrescriptionImage> prescriptionsImagesUrlsList, int position) {
        ImageSliderFragment prescriptionImageSliderFragmentObj = new ImageSliderFragment();

        Bundle bundle = new Bundle();
            bundle.putSerializable("ImageUrlList",(Serializable)prescriptionsImagesUrlsList);
            bundle.putInt("position",position);
            prescriptionImageSliderFragmentObj.setArguments(bundle);

        return prescriptionImageSliderFragmentObj;
    }

    /**
     * view pager adapter
     */
    public class ImagePagerAdapter extends PagerAdapter {
 
        private LayoutInflater layoutInflater;

        public ImagePagerAdapter() {

        }
 
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is taken from the host activity each time a page is built, so the
            // fragment must be attached while the pager creates pages.
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_preview);
            // Glide shows the placeholder icon while loading, then a half-size thumbnail, then the
            // full image. It shows the error icon if loading fails, and DiskCacheStrategy.ALL
            // keeps both the source and the transformed image on disk.
            Glide.with(ImageSliderFragment.this.getActivity()).load(prescriptionsImagesUrlsList.get(position).fullScaleUrl)
            .thumbnail(0.5f)
            .placeholder(R.drawable.ic_photo_blue_grey_500_24dp)
            .error(R.drawable.ic_info_outline_blue_grey_500_24dp)
            .crossFade()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(imageView);
 
            // The adapter must add the page to the container itself; the returned view is the key
            // that isViewFromObject compares against.
            container.addView(view);
 
            return view;
        }
 
        @Override
        public int getCount() {
            // Returns zero pages when no list arrived, so the pager stays empty instead of
            // failing.
            return prescriptionsImagesUrlsList == null ? 0 : prescriptionsImagesUrlsList.size();
        }
 
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page is keyed by its own view, the object returned from instantiateItem.
            return view == obj;
        }
 
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Reverses the addView from instantiateItem when the pager drops an off-screen page.
            container.removeView((View) object);
        }
 
    }
 
    private void setCurrentItem(int position) {
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(position, false);
        // Shows the counter for selectedPosition rather than for the argument. This only matches
        // when both are the same, which is the case for the one caller. Without a list there is
        // no page and no counter.
        if (prescriptionsImagesUrlsList != null)
            displayMetaInfo(selectedPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, for the full-screen black theme
        // without a title bar to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Requires arguments to be set, as newInstance does; a bundle without a list leaves the
        // list null and the position at 0.
        if(getArguments().getSerializable("ImageUrlList") != null)
        {
        prescriptionsImagesUrlsList=(List<PrescriptionImage>)getArguments().getSerializable("ImageUrlList");
        selectedPosition =getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_slider, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        lblCount = (TextView) rootView.findViewById(R.id.lbl_count);
        lblTitle = (TextView) rootView.findViewById(R.id.title);
        lblDate = (TextView) rootView.findViewById(R.id.date);
        progress=new ProgressDialog(getActivity());
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

         Log.e(TAG,"position: " + selectedPosition);

        // The adapter is set before setCurrentItem so the pager knows how many pages exist; with
        // position 3 and 5 images, it opens on the fourth image and shows "4 of 5".
        myViewPagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        setCurrentItem(selectedPosition);
        return rootView;
    }

}
