// Stand-in for Google Play services' SupportMapFragment (the old maps API is not served by any registry): a support
// fragment showing the plain stand-in map. Its GoogleMap exists from construction, so getMap() never answers null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapRendererView(inflater.getContext(), map);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map.setView(null);
    }

    public GoogleMap getMap() {
        return map;
    }
}
