package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the list fragments: inflates getLayoutId() and hands the root to the subclass hooks.
 * Values are set up before the views are bound.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initValues();
        View root = inflater.inflate(getLayoutId(), container, false);
        bindViews(root);
        onInitialize();
        return root;
    }

    protected abstract int getLayoutId();

    protected void initValues() {
    }

    protected void onInitialize() {
    }

    protected void bindViews(View view) {
    }

}
