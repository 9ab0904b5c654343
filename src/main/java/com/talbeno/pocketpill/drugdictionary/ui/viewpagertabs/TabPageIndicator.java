/*
 * Keeps a horizontal row of tab views in step with a ViewPager. setViewPager registers this view
 * as the pager's page-change listener and builds one tab per adapter page. Each tab is a vertical
 * pair of a title and a hidden sub-header. Tapping a tab sets the pager's current item, and the
 * pager then calls onPageSelected, which bolds that tab and scrolls it into the middle.
 * setViewPager must run before setSubHeaderText, because the tabs only exist after it.
 */
package com.talbeno.pocketpill.drugdictionary.ui.viewpagertabs;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for the pages of a ViewPager: each tab shows the page title (from its
 * TabTitleProvider adapter) and under it a sub-header, such as the number of
 * results on that page. Tapping a tab opens its page; the open page's tab is shown selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabLayout;
    /**
     * Null until setViewPager is called, so the tab click handlers and buildTabs depend on that
     * call coming first.
     */
    private ViewPager mViewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to the full width when the tabs are narrower than the view, so the
        // weighted tab widths share that whole width.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // mTabLayout is the scroll view's single child, and every tab is added to it.
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        buildTabs();
    }

    /**
     * Builds the tabs from the pager's adapter.
     */
    private void buildTabs() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // The adapter must implement TabTitleProvider, or the cast below throws a
        // ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabLayout.addView(createTab(i, ((TabTitleProvider) adapter).getTitle(i)),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the page that is already open, because the listener only fires on later page
        // changes.
        onPageSelected(mViewPager.getCurrentItem());
    }

    private View createTab(final int position, CharSequence title) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        // Converts 8 dp to pixels; at a density of 2.0 the padding is 16 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        tab.addView(titleView);

        TextView subHeader = new TextView(context);
        subHeader.setGravity(Gravity.CENTER);
        // The sub-header takes no space until setSubHeaderText gives it text.
        subHeader.setVisibility(GONE);
        tab.addView(subHeader);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Shows the text under the title of the tab at the position.
     */
    public void setSubHeaderText(int position, String text) {
        // Child 1 is the sub-header, because createTab adds it after the title; a position with no
        // tab makes getChildAt return null and this line throw.
        TextView subHeader = (TextView) ((LinearLayout) mTabLayout.getChildAt(position)).getChildAt(1);
        subHeader.setText(text);
        subHeader.setVisibility(VISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View tab = mTabLayout.getChildAt(i);
            // The selected state lets state-list backgrounds on the tab show which page is open.
            tab.setSelected(i == position);
            ((TextView) ((LinearLayout) tab).getChildAt(0))
                    .setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        View selected = mTabLayout.getChildAt(position);
        if (selected != null) {
            // Centres the tab in the view: with a view width of 400, a tab width of 100 and a tab
            // left of 500, it scrolls to 500 - 150 = 350.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    /**
     * Left empty; only page selection changes the tabs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
