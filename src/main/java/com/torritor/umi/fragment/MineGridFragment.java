/*
 * Shows a user's photos in a grid, or one of two placeholder images when there are none, chosen by
 * whether the grid belongs to the viewer. newInstance stores the user and that flag in the
 * arguments. onCreateView binds the views, reads the arguments back and loads the photos through
 * initData if a user is present. refresh and MineController action 1 drop the adapter and fetch
 * again. Each non-empty response builds a fresh MinePhotoAdapter. Tapping the own-photos
 * placeholder creates an empty adapter when the grid is hidden and asks it to add a photo.
 */
package com.torritor.umi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.R;
import com.torritor.umi.activity.MineActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.adapter.MinePhotoAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;
import com.torritor.umi.model.User;
import com.torritor.umi.model.UserPhoto;
import com.torritor.umi.widget.MineController;
import com.torritor.umi.widget.OnMineListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MineGridFragment extends BaseFragment implements OnMineListener {
    public GridView gv_album;
    public ImageView no_mine_photo;
    public ImageView no_other_photo;
    private ArrayList<UserPhoto> photos;
    private MinePhotoAdapter photosAddAdapter;
    private View view;
    private boolean isYourself = true;
    private Topic topic = new Topic();
    private String videoCover;
    private User user;
    private int index;
    private MineActivity mineActivity;
    private RelativeLayout relayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MineController.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MineController.getInstance().unregister(this);
    }

    /**
     * Both values travel in the fragment arguments and are read back in onCreateView.
     */
    public static MineGridFragment newInstance(boolean yourself, User user) {
        MineGridFragment fragment = new MineGridFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        bundle.putBoolean("isYourself", yourself);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gridview_mine, null);
        // Views are bound before initData runs, because its callback changes their visibility.
        initRecyclerView(view);
        mineActivity = (MineActivity) getActivity();
        Bundle bundle = getArguments();
        isYourself = bundle.getBoolean("isYourself");
        user = (User) bundle.getSerializable("User");
        // Without a user no request is sent, and the views keep the state given by the layout.
        if (user != null) {
            initData();
        }
        return view;
    }

    public void initData() {
        getAuthoriedIon("http://api.example:8011/umiclient/userPhoto/getUserPhotos?&userId=" + user.getId()).asJsonObject().setCallback(new JsonResponseCallback(getActivity()) {

            @Override
            public void onSuccess(JsonObject result) {
                Type type = new TypeToken<ArrayList<UserPhoto>>() {
                }.getType();
                JsonResponse<ArrayList<UserPhoto>> response = new JsonResponse<>(result, type);
                if (response.isSuccess()) {
                    // When nothing is returned, the adapter and list are dropped and isYourself
                    // picks which placeholder to show.
                    if (response.getTotal() == 0 && (response.getData().size() == 0)) {
                        photos = null;
                        photosAddAdapter = null;
                        gv_album.setVisibility(View.GONE);
                        if (isYourself) {
                            no_mine_photo.setVisibility(View.VISIBLE);
                            no_other_photo.setVisibility(View.GONE);
                        } else {
                            no_other_photo.setVisibility(View.VISIBLE);
                            no_mine_photo.setVisibility(View.GONE);
                        }
                    } else {
                        gv_album.setVisibility(View.VISIBLE);
                        no_mine_photo.setVisibility(View.GONE);
                        no_other_photo.setVisibility(View.GONE);
                        if (response.getData().size() > 0) {
                            // A new adapter is built on every non-empty response, and the user id,
                            // isYourself and relayout are passed to it.
                            photosAddAdapter = new MinePhotoAdapter((BaseActivity) getActivity(), response.getData(), MineGridFragment.this, user.getId(), isYourself, relayout);
                            gv_album.setAdapter(photosAddAdapter);
                        } else {
                            photos = null;
                            photosAddAdapter = null;
                            gv_album.setVisibility(View.GONE);
                            if (isYourself) {
                                no_mine_photo.setVisibility(View.VISIBLE);
                                no_other_photo.setVisibility(View.GONE);
                            } else {
                                no_other_photo.setVisibility(View.VISIBLE);
                                no_mine_photo.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });
    }

    public void initRecyclerView(View view) {
        relayout = (RelativeLayout) view.findViewById(R.id.relayout);
        gv_album = (GridView) view.findViewById(R.id.gv_album);
        no_mine_photo = (ImageView) view.findViewById(R.id.no_mine_photo);
        no_other_photo = (ImageView) view.findViewById(R.id.no_other_photo);
        gv_album.setOverScrollMode(View.OVER_SCROLL_NEVER);
        no_mine_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden grid means there is no usable adapter, so one backed by an empty list
                // is created first; otherwise addPhoto would run on a null or dropped adapter.
                if (gv_album.getVisibility() == View.GONE) {
                    photos = new ArrayList<>();
                    photosAddAdapter = new MinePhotoAdapter((BaseActivity) getActivity(), photos, MineGridFragment.this, user.getId(), isYourself, relayout);
                    gv_album.setAdapter(photosAddAdapter);
                }
                photosAddAdapter.addPhoto();
            }
        });
    }

    @Override
    public void onMineListener(int action) {
        index = action;
        // Only action 1 reloads; any other value is just stored in index.
        if (index == 1) {
            photosAddAdapter = null;
            initData();
        }
    }

    @Override
    public void onMineDelListener(long progress, int position) {

    }

    @Override
    public void onMineListene(int action) {

    }

    public void refresh() {
        // Same reload as action 1: the old adapter is dropped and initData builds a new one from
        // the response.
        photosAddAdapter = null;
        initData();
    }
}
