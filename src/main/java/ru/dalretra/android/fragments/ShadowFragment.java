package ru.dalretra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.dalretra.android.R;

/**
 * Dims the screen under the fragment shown above it; ZenFragment puts it on the back stack as "shadowFragment".
 */
public class ShadowFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundResource(R.color.black_transparent);
        view.setClickable(true);
        return view;
    }
}
