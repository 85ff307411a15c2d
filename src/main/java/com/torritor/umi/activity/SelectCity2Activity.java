/*
 * Second step of city selection. It takes a list of LocationItems from the application's shared
 * object and the partly filled Address from the intent, then shows the list in a CityListFragment
 * hosted inside a HostFragment. When an item is picked, it returns the Address with that city
 * filled in. Deeper lists opened by the fragment go through openNewContentFragment into the host.
 * The caller must store the list in the shared object before starting this activity.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.fragment.BackStackFragmentActivity;
import com.torritor.umi.fragment.CityListFragment;
import com.torritor.umi.fragment.HostFragment;
import com.torritor.umi.model.Address;
import com.torritor.umi.model.LocationItem;

import java.util.ArrayList;

public class SelectCity2Activity extends BackStackFragmentActivity implements CityListFragment.OnListFragmentInteractionListener {

    HostFragment hostFragment;
    private ArrayList<LocationItem> locationItems;
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city2);
        // Unchecked cast of whatever the starting activity stored; the shared object is cleared
        // again only by the back button.
        locationItems= (ArrayList<LocationItem>) MyApplication.getInstance().getSharedObject();
        address= (Address) getIntent().getSerializableExtra("address");
        initView();

    }

    private void initView() {
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        ImageView title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
        title_left_btn.setImageResource(R.drawable.bt_back);
        title_left_btn.setVisibility(View.VISIBLE);
        title_tv.setText(R.string.select_city);

        title_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the shared list before leaving without a result.
                MyApplication.getInstance().setSharedObject(null);
                finish();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        hostFragment = HostFragment.newInstance(CityListFragment.newInstance(locationItems));
        transaction.replace(R.id.city_list,hostFragment);
        transaction.commit();

    }

    @Override
    public void openNewContentFragment(Fragment fragment) {
        // Nested lists replace the content inside the host fragment instead of this activity's own
        // container.
        hostFragment.replaceFragment(fragment, true);
    }

    @Override
    public void onListFragmentInteraction(LocationItem item) {
        // The address from the intent keeps its country fields and gains the picked city code and
        // name. Result code 200 is what SelectCityActivity.onActivityResult checks before
        // forwarding the address to its own caller.
        address.setCityCode(item.getCode());
        address.setCity(item.getName());
        Intent intent=new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address",address);
        intent.putExtras(bundle);

        setResult(200, intent);
        finish();
    }
}
