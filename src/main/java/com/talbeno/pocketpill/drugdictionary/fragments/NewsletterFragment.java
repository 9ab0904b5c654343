/*
 * Fragment that inflates its layout and loads into its WebView the address held in the
 * disease_html string resource each time the view is created.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.db.OrmliteHelper;

import java.util.HashMap;
import java.util.Map;

public class NewsletterFragment extends OrmliteBaseFragment<OrmliteHelper> {

    private GestureDetector mGestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class runs first, but the view it returns is not used; this fragment's own
        // inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_newsletter, container, false);

        final WebView wnewsletter = (WebView) rootView.findViewById(R.id.wv_newsletter);
        wnewsletter.loadUrl(getActivity().getString(R.string.disease_html));

        Map<String, String> userparam = new HashMap<String, String>();
        userparam.put("Newsletter_Disease", "Read");

        return rootView;
    }
}
