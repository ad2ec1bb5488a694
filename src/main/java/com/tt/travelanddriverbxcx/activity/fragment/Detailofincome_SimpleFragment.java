/*
 * Builds a fragment whose whole view is one centered TextView, with its text taken from the
 * "title" argument. The newInstance factory stores the title in the argument Bundle, and
 * onCreateView reads it back each time the view is made.
 */
package com.tt.travelanddriverbxcx.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class Detailofincome_SimpleFragment extends Fragment {
    public static final String BUNDLE_TITLE="title";
    private String mTitle;
    /**
     * Attaches an empty Bundle and never reads the list, so onCreateView finds no "title" key,
     * mTitle becomes null and the TextView shows no text.
     */
    public static Detailofincome_SimpleFragment getData(List<Map<String,Object>> list){
        Bundle bundle=new Bundle();
        Detailofincome_SimpleFragment fragment=new Detailofincome_SimpleFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        // Arguments are read here rather than in a constructor because the framework re-creates
        // fragments through the no-argument constructor and restores only the argument Bundle.
        if(bundle!=null) mTitle=bundle.getString(BUNDLE_TITLE);
        TextView textView=new TextView(getActivity());
        textView.setText(mTitle);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
    /**
     * The title goes into the argument Bundle so it survives the fragment being re-created.
     */
    public static Detailofincome_SimpleFragment newInstance(String title){
        Bundle bundle=new Bundle();
        bundle.putString(BUNDLE_TITLE,title);
        Detailofincome_SimpleFragment fragment=new Detailofincome_SimpleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
