/*
 * Shows a grid of skins, either all of them or only favorites depending on the "favorite"
 * argument. It registers with Controller and reloads its list whenever any screen signals a
 * change. Tapping an item opens SecondFragment on the back stack. Tapping a star flips that
 * entity's favorite flag and notifies every listener.
 */
package fof.dnbcj.doiurf;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FirstFragment extends Fragment implements Controller.DataChanged, RecyclerViewAdapter.Listener {
    private static final String TAG = "FirstFragment";
    private static final String ARG_FAVORITE = "favorite";
    private RecyclerViewAdapter adapter;
    /**
     * Read from the arguments in onCreate. It stays false when there are none.
     */
    private boolean isFavorite;
    /**
     * Adapter positions index into this list, so it must be the same list the adapter shows.
     */
    private List<Entity> list;
    private Controller controller;

    public FirstFragment() {
        // Required empty public constructor
    }

    public static FirstFragment newInstance(Boolean isFavorite) {
        FirstFragment fragment = new FirstFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITE, isFavorite);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFavorite = getArguments().getBoolean(ARG_FAVORITE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        controller = Controller.getInstance(getActivity().getApplication());
        // Registration happens on each view creation. Controller keeps only a weak reference to
        // this fragment.
        controller.addListener(this);
        list = controller.getList(isFavorite);
        Log.d(TAG, "IsFavorite?: " + isFavorite +" List size: " + list.size());
        adapter = new RecyclerViewAdapter(list);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        return view;
    }

    @Override
    public void dataSetChanged() {
        //replace the old list
        if (controller == null) {
            controller = Controller.getInstance(getActivity().getApplication());
        }
        // The favorites list is a fresh filtered copy, so it has to be fetched again here for a
        // toggle to show up.
        list = controller.getList(isFavorite);
        //set the new list
        adapter.setEntityList(list);
        //notify the adapter
        adapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(int position) {
        Entity entity = list.get(position);
        SecondFragment fragment = SecondFragment.newInstance(entity);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag "SecondFragment" is what provoda looks up to pop this screen when a tab is
        // touched.
        transaction.replace(R.id.fragment_container, fragment, "SecondFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void starClicked(int position) {
        if (controller == null) {
            controller = Controller.getInstance(getActivity().getApplication());
        }
        Entity entity = list.get(position);
        // Flips the flag on the shared Entity. Every registered fragment, including the other tab,
        // then rebuilds. The flag is only stored when saveAllEntities runs.
        entity.setFavorite(!entity.isFavorite());
        controller.notifyDataSetChanged();
    }
}
