/*
 * Shows a full-screen, swipeable gallery of medical file images, with a counter, a tag and a date
 * for the page in view. newInstance packs the record list and the starting index into the
 * arguments. onCreate reads them back into patientDocumentDTO and selectedPosition, and
 * onCreateView builds the pager and jumps to that index. ImagePagerAdapter and displayMetaInfo
 * both read the same patientDocumentDTO list, so the list must be set before the view is created.
 * Each page loads its image from the record's fileUrl with Glide, and every page change refreshes
 * the labels through the page change listener.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.MedicalFileRecord;

import java.io.Serializable;
import java.util.List;

public class ImageSliderFragment extends android.support.v4.app.DialogFragment {

    private String TAG = ImageSliderFragment.class.getSimpleName();
    private ViewPager viewPager;
    private ImagePagerAdapter myViewPagerAdapter;
    private TextView lblCount, lblTitle, lblDate;
    /**
     * Index of the record shown first; it stays 0 when no list argument is given.
     */
    private int selectedPosition = 0;
    private List<MedicalFileRecord> patientDocumentDTO;
    ProgressDialog progress;


    public ImageSliderFragment() {
    }

    //for displaying meta information of images like date and name if present
    private void displayMetaInfo(int position) {
        // The counter is one-based: position 2 in a list of 5 shows "3 of 5".
        lblCount.setText((position + 1) + " of " + patientDocumentDTO.size());

        String fileName = patientDocumentDTO.get(position).tag;
        lblTitle.setText(fileName);
        // The date label is cleared when no record date exists; substring(0, 10) keeps the first
        // ten characters and assumes the string is at least that long.
        if (patientDocumentDTO.get(position).recordDate != null)
            lblDate.setText(patientDocumentDTO.get(position).recordDate.substring(0, 10));
        else
            lblDate.setText("");
    }


    public static ImageSliderFragment newInstance(List<MedicalFileRecord> imagePaths, int position) {
        ImageSliderFragment f = new ImageSliderFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable, so the List passed in must be serializable or this
        // cast fails at runtime.
        args.putSerializable("patientDocumentDTO", (Serializable) imagePaths);
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }


    /**
     * Keeps the labels in step with swipes; only onPageSelected does anything.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            displayMetaInfo(position);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    private void setCurrentItem(int position) {
        // Jumps to the page without a smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
        // The labels are set here directly because ViewPager does not report onPageSelected when
        // the requested page is already current, as with position 0 on a new pager. In the only
        // call, selectedPosition equals position.
        displayMetaInfo(selectedPosition);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a black full-screen theme with no title bar, so the dialog covers the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // When the arguments carry no list, patientDocumentDTO stays null and selectedPosition
        // keeps 0.
        if (getArguments().getSerializable("patientDocumentDTO") != null) {
            patientDocumentDTO = (List<MedicalFileRecord>) getArguments().getSerializable("patientDocumentDTO");
            selectedPosition = getArguments().getInt("position");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        lblCount = (TextView) v.findViewById(R.id.lbl_count);
        lblTitle = (TextView) v.findViewById(R.id.title);
        lblDate = (TextView) v.findViewById(R.id.date);

        progress = new ProgressDialog(getActivity());
        progress.setMessage("loading...");
        progress.setIndeterminate(true);

        Log.e(TAG, "position: " + selectedPosition);
        myViewPagerAdapter = new ImagePagerAdapter();
        // The adapter is set before setCurrentItem below because ViewPager ignores setCurrentItem
        // while it has no adapter or zero pages.
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        setCurrentItem(selectedPosition);

        return v;
    }

    /**
     * Builds one page per record; each page is a freshly inflated preview layout, and its root
     * view serves as the page key.
     */
    public class ImagePagerAdapter extends android.support.v4.view.PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            // A missing list yields zero pages instead of failing.
            return patientDocumentDTO == null ? 0 : patientDocumentDTO.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            View view = layoutInflater.inflate(R.layout.image_fullscreen_preview, container, false);


            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);
            // Glide shows the placeholder first and loads a half-size thumbnail alongside the full
            // image. It falls back to the error icon on failure, fades the image in, and caches
            // both the original and the resized image on disk.
            Glide.with(getActivity()).load(patientDocumentDTO.get(position).fileUrl)
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.ic_photo_blue_grey_500_24dp)
                    .error(R.drawable.ic_info_outline_blue_grey_500_24dp)
                    .crossFade()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageViewPreview);
            // The pager expects instantiateItem to add the page to the container itself;
            // destroyItem removes the same view.
            container.addView(view);


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

}
