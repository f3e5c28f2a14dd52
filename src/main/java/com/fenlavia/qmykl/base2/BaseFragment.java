/*
 * Inflates the layout given by getLayoutId, then calls initView on the new root and then loadData,
 * in that order, inside onCreateView; subclasses override these three hooks. onAttach stores the
 * attached context and builds a UiHelper from it, so both public fields are set before the view is
 * created.
 */
package com.fenlavia.qmykl.base2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavia.qmykl.UiHelper;

import java.util.Random;

public class BaseFragment extends Fragment {


    private View rootView;
    private ViewGroup container;
    public UiHelper toaster;
    public Context context;


    public Random random = new Random();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        toaster = new UiHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.container = container;
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = getLayoutInflater().inflate(getLayoutId(), container, false);

        initView(rootView);

        loadData();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initView(View view) {
    }

    protected void loadData() {
    }




}
