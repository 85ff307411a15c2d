// Stand-in for TuSDK's album screen (org.lasque.tusdk.geev2.impl.components): a grid of the device's pictures to tick, then "完成".
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import org.lasque.tusdk.core.TuSdkResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TuAlbumActivity extends Activity {
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TuRichEditComponent component = TuRichEditComponent.showing;
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, devicePictures()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                if (convertView == null) {
                    image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setPadding(6, 6, 6, 6);
                    StateListDrawable mark = new StateListDrawable();
                    mark.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.rgb(0x1E, 0x88, 0xE5)));
                    image.setBackground(mark);
                }
                Glide.with(TuAlbumActivity.this).load(new File(getItem(position))).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (grid.getCheckedItemCount() > component.maxSelection()) grid.setItemChecked(position, false);
            }
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuSdkResult result = new TuSdkResult();
                SparseBooleanArray checked = grid.getCheckedItemPositions();
                for (int i = 0; i < grid.getCount(); i++) {
                    if (checked.get(i)) result.images.add(new TuSdkResult.Image((String) grid.getItemAtPosition(i)));
                }
                if (component.autoDismiss) finish();
                component.finished(result);
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    /** Paths of the pictures in the device's media store, newest first. */
    private List<String> devicePictures() {
        List<String> paths = new ArrayList<>();
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) return paths;
        while (c.moveToNext()) paths.add(c.getString(0));
        c.close();
        return paths;
    }
}
