/*
 * Lists type-4 messages fetched from the server and marks them read after they load. A row tap
 * either opens the linked post or reports it deleted, and the right header button deletes all such
 * messages. initView first creates an empty messages list and the adapter. initData then requests
 * page 0 with up to 100 entries and, on success, swaps the list in before calling markRead. The
 * messages field backs both the adapter and the row-click lookup, so every reassignment is paired
 * with adapter.setData. Each server call goes through getAuthoriedIon and reports through a
 * JsonResponseCallback bound to this activity.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.builder.Builders;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.ZanleyouAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.util.TastyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ZanleyouActivity extends AsyncTaskActivity {
	private ListView xlv;
	private ImageView title_left_btn, iv_right_btn;
	private TextView title_tv;
	private ZanleyouAdapter adapter;
	
	private ArrayList<Message> messages;
	private static final String LogTag = "ZanleyouActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zanleyou);
		initView();
		initData();
	}
	
	private void initData() {
		// The bar shown here is hidden in onSuccess.
		this.showProgressBar();
        String queryUrl = "http://server.example:8011/umiclient/messages/byType?type=4&page=0&size=100";
        getAuthoriedIon(queryUrl).asJsonObject().setCallback(new JsonResponseCallback(this) {
			@Override
			public void onSuccess(com.google.gson.JsonObject result) {
				hideProgressBar();
				Type type = new TypeToken<ArrayList<Message>>(){}.getType();
				// The TypeToken lets JsonResponse turn the data into an ArrayList of Message for
				// getData.
				JsonResponse<ArrayList<Message>> response = new JsonResponse<ArrayList<Message>>(result, type);
				if (response.isSuccess()) {
					messages = response.getData();
					adapter.setData(messages);
					// Messages are marked read only after a successful load has put them in the
					// list.
					markRead();
				}
			}
		});
	}
	
	/**
	 * The click handler passes message.getLinkId() as topicId. That same id becomes the topicId
	 * extra when the post is opened.
	 */
	private void isDelete(final Message message, long topicId) {
		String url = "http://server.example:8011/umiclient/topics/isDelete?topicId=" + topicId;
        getAuthoriedIon(url).asJsonObject().setCallback(new JsonResponseCallback(this) {
			@Override
			public void onSuccess(com.google.gson.JsonObject result) {
				hideProgressBar();
				Type type = new TypeToken<Boolean>(){}.getType();
				JsonResponse<Boolean> response = new JsonResponse<Boolean>(result, type);
				if (response.isSuccess()) {
					boolean isDetele = response.getData();
					// If the server reports the topic deleted, a toast is shown instead of opening
					// PostDetailActivity.
					if (isDetele) {
						TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "该帖子已焚烧", TastyToast.LENGTH_SHORT,
								4);
					}else {
						Intent it = new Intent(ZanleyouActivity.this, PostDetailActivity.class);
						it.putExtra("topicId", message.getLinkId());
						startActivity(it);
					}
				}
			}
		});
	}
	
	private void markRead() {
		// Posts messageType "4", the same type the list query uses. The response is only checked
		// for success and logged.
		String url = "http://server.example:8011/umiclient/messages/markReadByType";
		 Builders.Any.U builder = getAuthoriedIon(url)
		 .setBodyParameter("messageType", "4");
		 builder.asJsonObject().setCallback(new JsonResponseCallback(this) {
		 @Override
		 public void onSuccess(com.google.gson.JsonObject result) {
			 // No data type is given because only isSuccess is read here.
			 JsonResponse<Boolean> response = new JsonResponse<Boolean>(result);
		 if (response.isSuccess()) {
		 	Log.d(LogTag, "mark guan zhu le ni success!");
		 	}
			 }
		 });
	}
	
	private void initView() {
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		title_left_btn.setVisibility(View.VISIBLE);
		title_left_btn.setImageResource(R.drawable.bt_back);
		title_left_btn.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.zanleyou);
		iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
		iv_right_btn.setVisibility(View.VISIBLE);
		// This button triggers deleteZanLeYouMessages through onClick.
		iv_right_btn.setImageDrawable(getResources().getDrawable(R.drawable.notice_icon_delete));
		iv_right_btn.setOnClickListener(this);
		xlv = (ListView) findViewById(R.id.xlv);
		// Starting with an empty list gives the adapter and the size check in
		// deleteZanLeYouMessages a non-null list before the load finishes.
		messages = new ArrayList<Message>();
		adapter = new ZanleyouAdapter(ZanleyouActivity.this, messages);
		xlv.setAdapter(adapter);
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the messages field, which stays valid only while that field is
				// the same list the adapter shows.
				Message message = messages.get(position);
				isDelete(message, message.getLinkId());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_btn:
			deleteZanLeYouMessages();// 删除通知消息
			break;
		case R.id.title_left_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 删除赞了你的消息
	 */
	private void deleteZanLeYouMessages() {
		// No request is sent when nothing is listed, such as before the load returns or after a
		// successful delete.
		if (messages.size() == 0) {
			return;
		}
		showProgressBar();
		String url = "http://server.example:8011/umiclient/messages/deleteForType";
		 Builders.Any.U builder =
		 getAuthoriedIon(url).setBodyParameter("messageType",
		 "4");
		builder.asJsonObject().setCallback(new JsonResponseCallback(this) {

			@Override
			public void onSuccess(com.google.gson.JsonObject result) {
				hideProgressBar();
				JsonResponse response = new JsonResponse(result);
				if (response.isSuccess()) {
					TastyToast.makeText(MyApplication.getInstance().getApplicationContext(), "删除成功", TastyToast.LENGTH_SHORT,
							1);
					// A fresh empty list replaces the field and is handed to the adapter. This
					// keeps row lookups and the empty check matching what is displayed.
					messages = new ArrayList<>();
					adapter.setData(messages);
				}
			}
		});
	}
}
