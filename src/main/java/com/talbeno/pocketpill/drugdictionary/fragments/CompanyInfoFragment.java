/*
 * Shows a web page in a WebView loaded from the "url" argument. newInstance also stores the
 * company name and brand id, which onCreateView does not read.
 */
package com.talbeno.pocketpill.drugdictionary.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbeno.pocketpill.R;

public class CompanyInfoFragment extends Fragment {

    Context context = getActivity();

    public static CompanyInfoFragment newInstance(long brandId, String companyName, String url) {

        CompanyInfoFragment companyInfoFragment = new CompanyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("companyName", companyName);
        bundle.putString("url", url);
        bundle.putLong("brandId", brandId);
        companyInfoFragment.setArguments(bundle);
        return companyInfoFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_company_info, container, false);

        String url;
        Bundle args = getArguments();
        // Arguments must be set, as newInstance does, and the "url" value is loaded as given.
        url = args.getString("url");
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        webView.loadUrl(url);
        return rootView;
    }



}
