/*
 * Drives a grid for picking up to maxSelection photos. While fewer than that many are chosen, an
 * extra trailing cell shows an add icon. Tapping it opens the TuSDK rich-edit component, limited
 * to the remaining slots, and appends the paths it returns. Tapping a photo opens
 * PhotoViewActivity over all chosen paths at that index, and the delete icon removes that photo.
 * Row views are cached per position in lmap instead of being taken from convertView.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.umi.R;
import com.torritor.umi.activity.PhotoViewActivity;
import com.torritor.umi.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.geev2.TuSdkGeeV2;
import org.lasque.tusdk.geev2.impl.components.TuRichEditComponent;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class PhotosAddAdapter extends BaseAdapter {
    private List<Photo> mData;
    private LayoutInflater inflater;
    private BaseActivity context;
    /**
     * The cap on chosen photos. It limits the cell count, the add cell and the number of images
     * the picker may return.
     */
    private Integer maxSelection = 5;
    /**
     * Maps each position to the view built for it. A position is inflated only once and then
     * reused whatever convertView holds, so getView rebinds every field on each call.
     */
    private HashMap<Integer, View> lmap;

    @SuppressLint("UseSparseArrays")
    public PhotosAddAdapter(BaseActivity context, List<Photo> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mData = data;
        lmap = new HashMap<>();
    }

    public List<Photo> getData(){
        return mData;
    }
    @Override
    public int getCount() {
        // With 3 photos there are 4 cells, the last being the add cell. With 5 photos there are
        // exactly 5 cells and no add cell.
        return mData.size() == maxSelection ? maxSelection : mData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View view = null;
        // On the first visit to a position, the row is built, its video icon is hidden for good,
        // and the row is stored in lmap.
        if (lmap.get(position) == null) {
            view = inflater.inflate(R.layout.item_photo, parent, false);
            holder.iv_photo = (PressToViewImageView) view.findViewById(R.id.siv);
            holder.iv_photo.setImageType(1);
            holder.icon_video= (ImageView) view.findViewById(R.id.icon_video);
            holder.icon_video.setVisibility(View.GONE);
            holder.icon_del= (ImageView) view.findViewById(R.id.icon_del);
            view.setTag(holder);
            lmap.put(position, view);
        } else {
            view = lmap.get(position);
            holder = (Holder) view.getTag();
        }
        // Only the cell one past the last photo, and only while below the cap, shows the add icon
        // without a delete button. Every other cell loads its photo and shows the delete icon.
        if (position == mData.size() && mData.size() < maxSelection) {
            holder.iv_photo.setImageResource(R.drawable.icon_add);
            holder.icon_del.setVisibility(View.GONE);
        } else {
            holder.icon_del.setVisibility(View.VISIBLE);
            Glide.with(context).load(mData.get(position).getPath())
                    .into(holder.iv_photo);
        }
        holder.iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == mData.size()) {
                    TuSdkComponent.TuSdkComponentDelegate mDelegate = new TuSdkComponent.TuSdkComponentDelegate() {
                        @Override
                        public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                            TLog.d("PackageComponentSample onComponentFinished: %s | %s", result.images, error);
                            for (int i = 0; i < result.images.size(); i++) {
                                Photo image=new Photo();
                                image.setPath(result.images.get(i).path);
                                mData.add(image);
                            }
                            notifyDataSetChanged();
                        }
                    };

                    /**
                     * 使用 TuSDK GEE 2.0 组件 RichEditCommponent 页面
                     *
                     * @see {@link org.lasque.tusdk.geev2.impl.components.TuRichEditComponent}
                     * @param context 上下文对象
                     * @param mDelegate 页面协议
                     */
                    TuRichEditComponent comp =  TuSdkGeeV2.richEditCommponent(context, mDelegate);
                    /**
                     * 设置相册组件最大数量 最多选择 maxSelection张图片
                     */
                    comp.componentOption().albumMultipleComponentOption().albumListOption().setMaxSelection(maxSelection-mData.size());
                    // The album step may pick only the remaining slots (2 chosen leaves 3 of 5),
                    // while the edit step allows the full cap.
                    comp.componentOption().editMultipleComponentOption().setMaxEditImageCount(maxSelection);
                    // The component closes itself when done, so the delegate callback is the only
                    // place the result is handled.
                    comp.setAutoDismissWhenCompleted(true).showComponent();
                } else {
                    // Collects every chosen path so the viewer can page through all of them,
                    // starting at the tapped index.
                    ArrayList<String> photos = new ArrayList<>();
                    for (Photo photo : mData) {
                        photos.add(photo.getPath());
                    }
                    Intent in = new Intent();
                    if (photos != null) {
                        in.putExtra("currentPosition", position);
                        in.putExtra("isPhoto", "no");
                        in.putStringArrayListExtra("ParcelList", photos);
                        in.setClass(context,PhotoViewActivity.class);
                        context.startActivity(in);
                    }
                }
            }
        });
        holder.icon_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Removes by the position captured when the row was bound. The refresh rebinds all
               // cells, so later photos shift down: removing index 1 of 3 leaves 2 photos with the
               // add cell at index 2.
               getData().remove(position);
               notifyDataSetChanged();
            }
        });

        return view;
    }


    class Holder {
        private PressToViewImageView iv_photo;
        private ImageView icon_video;
        private ImageView icon_del;
    }

    public void notifyThis() {
        notifyDataSetChanged();
    }
}
