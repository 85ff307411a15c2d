/*
 * Shows the list of type-1 messages fetched from the server, marks them read once they load, and
 * lets the user delete them all. onCreate builds the views and an empty adapter before initData
 * starts the fetch, so the async callback always has an adapter to fill. The messages field is
 * shared: initView, the load callback and the delete callback each replace it, and
 * deleteGuanzhuMessages reads its size to decide whether to send a request. The mark-read and
 * delete requests both send messageType "1", matching the type=1 query of the fetch.
 */
package com.torritor.umi.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.GuanzhuAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Message;
import com.torritor.umi.util.TastyToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GuanzhuleYouActivity extends AsyncTaskActivity{

	private static final String LogTag = "GuanzhuleYouActivity";
	private ImageView title_left_btn,iv_right_btn;
	private TextView title_tv;
	private ListView xlv;
	private GuanzhuAdapter guanzhuAdapter;
	/**
	 * Non-null from initView on; it holds the list last handed to the adapter, and its size gates
	 * the delete request.
	 */
	private  ArrayList<Message> messages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanzhuleyou);
		initView();
		initData();
	}
	
	private void initData() {
		showProgressBar();
		// Asks for page 0 with size 100, so a single request is made for at most one page of
		// messages; the progress bar shown above is hidden in onSuccess.
		String url = "http://www.server.example:8011/umiclient/messages/byType?type=1&page=0&size=100";
		getAuthoriedIon(url).asJsonObject()
		.setCallback(new JsonResponseCallback(this) {
			
			@Override
			public void onSuccess(JsonObject result) {
				hideProgressBar();
				// The anonymous TypeToken subclass keeps the generic ArrayList<Message> type at
				// runtime, so JsonResponse can parse the data field into Message objects instead
				// of raw JSON.
				Type type = new TypeToken<ArrayList<Message>>(){}.getType();
				JsonResponse response = new JsonResponse<ArrayList<Message>>(result,type);
				if (response.isSuccess()) {
					messages =(ArrayList<Message>) response.getData();
					guanzhuAdapter.setData(messages);
					// Chained here so the mark-read request is sent only after a successful load
					// has put the messages into the adapter.
					markRead();
				}
			}
		});
		
	}

	/**
	 * The response only leads to a debug log line; no field or view changes whatever the server
	 * answers.
	 */
	private void markRead(){
		String url = "http://www.server.example:8011/umiclient/messages/markReadByType";
		getAuthoriedIon(url)
		.setBodyParameter("messageType", "1").asJsonObject()
		.setCallback(new JsonResponseCallback(this) {
			
			@Override
			public void onSuccess(JsonObject result) {
				JsonResponse response = new JsonResponse<>(result);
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
		title_tv.setText(R.string.guanzhuleyou);
		iv_right_btn = (ImageView) findViewById(R.id.iv_right_btn);
		iv_right_btn.setVisibility(View.VISIBLE);
		iv_right_btn.setImageDrawable(getResources().getDrawable(R.drawable.notice_icon_delete));
		iv_right_btn.setOnClickListener(this);
		xlv = (ListView) findViewById(R.id.xlv);
		// 初始化 guanzhuAdapter
		messages = new ArrayList<Message>();
		
		// The adapter gets the empty list built just above, so it has valid data before the first
		// fetch returns.
		guanzhuAdapter = new GuanzhuAdapter(this,messages);

		xlv.setAdapter(guanzhuAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.iv_right_btn:
			deleteGuanzhuMessages();
			break;
		default:
			break;
		}
	}
	
	//删除关注了你消息
	private void deleteGuanzhuMessages(){
		if(messages.size()==0){//判断消息列表是否为空，为空不提交请求
			return;
		}
		showProgressBar();
		String url = "http://www.server.example:8011/umiclient/messages/deleteForType";
		getAuthoriedIon(url)
		.setBodyParameter("messageType", "1").asJsonObject()
		.setCallback(new JsonResponseCallback(this) {
			
			@Override
			public void onSuccess(JsonObject result) {
				hideProgressBar();
				JsonResponse response = new JsonResponse<>(result);
				if (response.isSuccess()) {
					TastyToast.makeText(
							MyApplication.getInstance().getApplicationContext(), "删除成功",
							TastyToast.LENGTH_SHORT, 1);
					// A fresh empty list replaces the old one both here and in the adapter, so a
					// further delete click sees size 0 and sends nothing until data is loaded
					// again.
					messages = new ArrayList<Message>();
					guanzhuAdapter.setData(messages);
				}
			}
		});
	}
	
}
