// Stand-in for com.roughike.bottombar.BottomBar (the BottomBar library is not served by any registry):
// a horizontal bar with one button per <tab id=".." title=".." icon=".."/> of the <tabs> XML named by
// the layout attribute bb_tabXmlResource (declare-styleable BottomBar in res/values/stubs_attrs.xml).
// Selecting a tab, by touch or by selectTabAtPosition, reports the tab's id to the OnTabSelectListener.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<TextView> tabs = new ArrayList<>();
    private int selectedPosition = -1;
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXml = a.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        a.recycle();
        if (tabXml != 0) {
            readTabs(tabXml);
        }
    }

    private void readTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title"),
                            parser.getAttributeResourceValue(null, "icon", 0));
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot read the tabs of " + getResources().getResourceName(xmlRes), ex);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title, int icon) {
        final int position = tabs.size();
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        tab.setAlpha(0.6f);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position, true);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tabs.add(tab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Marks the tab as selected without reporting it (the caller shows that tab's content itself). */
    public void setDefaultTabPosition(int position) {
        mark(position);
    }

    /** Selects the tab and reports its id to the listener, unless it is the tab already selected. */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position == selectedPosition || position < 0 || position >= tabs.size()) {
            return;
        }
        mark(position);
        if (listener != null) {
            listener.onTabSelected(tabs.get(position).getId());
        }
    }

    private void mark(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
            tabs.get(i).setAlpha(i == position ? 1f : 0.6f);
        }
        selectedPosition = position;
    }
}
