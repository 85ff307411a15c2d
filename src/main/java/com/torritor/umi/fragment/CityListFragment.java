/*
 * Shows the names of a list of LocationItem and hands taps on them to the hosting activity. The
 * items travel in the fragment arguments. A tapped item with children produces a new
 * CityListFragment for those children, passed to openNewContentFragment, while an item without
 * children goes to onListFragmentInteraction. Levels can therefore nest one fragment per level.
 */
package com.torritor.umi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torritor.umi.R;
import com.torritor.umi.model.LocationItem;

import java.util.ArrayList;

/**
 * States or cities of one country; an item with children opens them in a nested list.
 */
public class CityListFragment extends Fragment {

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(LocationItem item);

        void openNewContentFragment(Fragment fragment);
    }

    private ArrayList<LocationItem> items;
    private OnListFragmentInteractionListener mListener;

    public static CityListFragment newInstance(ArrayList<LocationItem> items) {
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this listener; otherwise the cast throws
        // ClassCastException on attach.
        mListener = (OnListFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires newInstance to have set the arguments. The click handler reads from this same
        // list, so positions match what is shown.
        items = getArguments().getParcelableArrayList("items");
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_city_list, container, false);
        ArrayList<String> names = new ArrayList<>();
        for (LocationItem item : items) {
            names.add(item.getName());
        }
        // Rows are built from the names in item order, so a click position indexes items directly.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocationItem item = items.get(position);
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    // The children are copied into an ArrayList because the Bundle stores
                    // Parcelable lists only in that type.
                    mListener.openNewContentFragment(newInstance(new ArrayList<LocationItem>(item.getChildren())));
                } else {
                    mListener.onListFragmentInteraction(item);
                }
            }
        });
        return listView;
    }
}
