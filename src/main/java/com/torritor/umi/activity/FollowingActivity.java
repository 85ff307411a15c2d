/*
 * Lists a user's followed accounts or followers, or searches followed users, in a paged
 * pull-to-refresh list. The intent extras pick the mode: a non-null search extra shows a search
 * bar and waits for a query, while the other modes load page 0 at once. loadData and searchData
 * build a request from currentPage and PAGE_SIZE, turn the response's total into totalPage, and
 * either replace the adapter's data (page 0) or append to it (later pages). Refresh resets
 * currentPage to 0, and load-more increments it before fetching. When page 0 is empty, the list is
 * swapped for an empty-state image.
 */
package com.torritor.umi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.ClearEditText;
import com.torritor.enjoy.widget.XListView;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.FindUserAdapter;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.User;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FollowingActivity extends AsyncTaskActivity {
	private TextView tv, tv_search, titlle_tv;
	private ClearEditText et_search;
	private ImageView iv, title_left_btn, iv_null, ivDeleteText;
	private XListView xlv_following;
	private String key;

	private FindUserAdapter adapter;

	private RelativeLayout rl_search;
	/**
	 * Sent as the size parameter and used to turn the server's total into a page count.
	 */
	final int PAGE_SIZE = 20;
	/**
	 * Zero-based page index sent as page; refresh and a new search reset it to 0, and load-more
	 * increases it.
	 */
	private int currentPage;
	/**
	 * Page count taken from the last non-empty response; it stays 0 until one arrives, so
	 * load-more does nothing before the first result.
	 */
	private int totalPage;

	static final int ACTIVITYTYPE_FOLLOWING = 0;
	static final int ACTIVITYTYPE_FANS = 1;

	private int activityType = ACTIVITYTYPE_FOLLOWING;
	private String userId;
	private String guanzhu, fensi;
	/**
	 * Only checked against null: any value switches the screen to search mode.
	 */
	private String search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_following);
		// Defaults to 0 (following) when the extra is missing; any other value is treated as the
		// followers list.
		activityType = getIntent().getIntExtra("activityType", 0);
		userId = getIntent().getStringExtra("userId");
		guanzhu = getIntent().getStringExtra("guanzhu");
		fensi = getIntent().getStringExtra("fensi");
		search = getIntent().getStringExtra("search");
		initView();
		// Search mode starts with an empty list and opens the keyboard for a query instead of
		// loading.
		if (search == null) {
			loadData();
		} else {
			showKeyboard();
		}
	}

	private void initView() {
		titlle_tv = (TextView) findViewById(R.id.title_tv);
		title_left_btn = (ImageView) findViewById(R.id.title_left_btn);
		iv_null = (ImageView) findViewById(R.id.iv_null);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		tv = (TextView) findViewById(R.id.tv);
		tv_search = (TextView) findViewById(R.id.tv_search);
		iv = (ImageView) findViewById(R.id.iv);
		et_search = (ClearEditText) findViewById(R.id.et_search);
		if (search != null) {
			title_left_btn.setVisibility(View.GONE);
			titlle_tv.setVisibility(View.GONE);
			iv_null.setVisibility(View.GONE);
			rl_search.setVisibility(View.VISIBLE);
			tv_search.setOnClickListener(this);
			key = et_search.getText().toString();

			key = et_search.getText().toString();
			// Keeps key in step with the field, although searchData reads the field again itself.
			et_search.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					key = et_search.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			et_search
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							boolean flag;
							// Only the keyboard's search action starts a query from page 0;
							// returning false for other actions leaves them to the default
							// handling.
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								et_search.clearFocus();
								closeKeyboard();
								currentPage = 0;
								searchData();
								flag = true;
							} else {
								flag = false;
							}
							return flag;
						}
					});

		} else {
			rl_search.setVisibility(View.GONE);
			titlle_tv.setVisibility(View.VISIBLE);
			if (activityType == ACTIVITYTYPE_FOLLOWING) {
				titlle_tv
						.setText(getString(R.string.activity_title_following));
				iv_null.setImageResource(R.drawable.no_other_follow);
			} else {
				titlle_tv.setText(getString(R.string.activity_title_fans));
				iv_null.setImageResource(R.drawable.no_other_fans);
			}
			// These checks run after the type branch, so the titles and images for one's own lists
			// override the generic ones.
			if ("guanzhu1".equals(guanzhu)) // 我的关注
			{
				titlle_tv
						.setText(getString(R.string.activity_title_following2));
				iv_null.setImageResource(R.drawable.no_follow_mine);
			}
			if ("fensi1".equals(fensi)) // 我的粉丝
			{
				titlle_tv.setText(getString(R.string.activity_title_fans2));
				iv_null.setImageResource(R.drawable.no_fans_mine);
			}
			title_left_btn.setVisibility(View.VISIBLE);
			title_left_btn.setImageResource(R.drawable.bt_back);
			title_left_btn.setOnClickListener(this);
		}

		xlv_following = (XListView) findViewById(R.id.xlv_following);
		xlv_following
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						currentPage = 0;
						if (search != null) {
							searchData();
						} else {
							loadData();
						}
					}

					@Override
					public void onLoadMore() {
						// Load-more only advances while currentPage is below totalPage; the
						// response handler also switches the footer off once the last page is
						// shown.
						if (currentPage < totalPage) {
							currentPage++;
							if (search != null) {
								searchData();
							} else {
								loadData();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// In search mode the text button closes the keyboard and then the screen; searches start
		// only from the keyboard action.
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.tv_search:
			closeKeyboard();
			finish();
			break;
		}
	}

	private void loadData() {

		String url = null;
		if (activityType == ACTIVITYTYPE_FOLLOWING) {
			url = "/users/following";

		} else {
			url = "/users/followers";
		}

		// A missing userId extra is concatenated as the text null.
		url = "http://www.api-host.example:8011/umiclient" + url + "?page=" + currentPage
				+ "&size=" + PAGE_SIZE + "&userId=" + userId;

		getAuthoriedIon(url).asJsonObject().setCallback(
				new JsonResponseCallback(this) {
					@Override
					public void onSuccess(JsonObject json) {

						hideProgressBar();
						// The TypeToken keeps the generic ArrayList<User> type so JsonResponse can
						// deserialize the data list.
						Type type = new TypeToken<ArrayList<User>>() {
						}.getType();
						JsonResponse<ArrayList<User>> result = new JsonResponse<ArrayList<User>>(
								json, type);
						if (result.isSuccess()) {
							// An empty first page clears the adapter reference, so the next
							// non-empty page 0 builds a fresh adapter, and the empty image
							// replaces the list.
							if (result.getData().size() == 0 && currentPage == 0) {
								adapter = null;
								xlv_following.setVisibility(View.GONE);
								iv_null.setVisibility(View.VISIBLE);
							} else {
								xlv_following.setVisibility(View.VISIBLE);
								iv_null.setVisibility(View.GONE);

								// Ceiling division: total 45 gives 45 % 20 = 5 > 0, so 45 / 20 + 1
								// = 3 pages; total 40 gives remainder 0 and 2 pages.
								int temp = Integer.parseInt(result.getTotal()
										+ "")
										% PAGE_SIZE;

								totalPage = temp > 0 ? Integer
										.parseInt(result.getTotal() + "")
										/ PAGE_SIZE + 1 : Integer
										.parseInt(result.getTotal() + "")
										/ PAGE_SIZE;
								// Pull-to-load is offered only if a page exists after this one:
								// page 0 of 3 enables it, and page 2 of 3 disables it.
								if (totalPage <= currentPage + 1) {
									xlv_following.setPullLoadEnable(false);
								} else {
									xlv_following.setPullLoadEnable(true);
								}

								if (result.getData().size() > 0) {
									// Page 0 replaces the contents, reusing the adapter when one
									// exists; later pages are appended to the current adapter.
									if (currentPage == 0) {
										xlv_following.stopRefresh();
										if (adapter != null) {
											adapter.setData(result.getData());
											adapter.notifyDataSetChanged();
										} else {
											adapter = new FindUserAdapter(
													FollowingActivity.this,
													result.getData(), false);
											xlv_following.setAdapter(adapter);
										}
									} else {
										xlv_following.stopLoadMore();
										adapter.addData(result.getData());
									}
								}
							}
						}
					}

					@Override
					public void onCompleted(Exception e, JsonObject json) {
						// Runs after the base handling whatever the outcome, so both list
						// indicators stop on failure too.
						super.onCompleted(e, json);
						xlv_following.stopRefresh();
						xlv_following.stopLoadMore();
					}
				});

	}

	/**
	 * Reads the field fresh rather than relying on the watcher, so the query always matches the
	 * visible text.
	 */
	private void searchData() {
		key = et_search.getText().toString();
		try {
			// UTF-8 is always available in Java, so the query is percent-encoded before it is
			// placed in the URL.
			key = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The search sends no userId; the query, page and size are its only parameters.
		String url = "http://www.api-host.example:8011/umiclient"
				+ "/users/searchFollowingUsers" + "?qKey=" + key + "&page=" + currentPage
				+ "&size=" + PAGE_SIZE;
		getAuthoriedIon(url).asJsonObject().setCallback(
				new JsonResponseCallback(this) {
					@Override
					public void onSuccess(JsonObject json) {
						hideProgressBar();
						Type type = new TypeToken<ArrayList<User>>() {
						}.getType();
						JsonResponse<ArrayList<User>> result = new JsonResponse<ArrayList<User>>(
								json, type);
						if (result.isSuccess()) {
							// Same handling as loadData, except the empty state shows iv rather
							// than iv_null and the adapter is built with true.
							if (result.getData().size() == 0 && currentPage == 0) {
								adapter = null;
								xlv_following.setVisibility(View.GONE);
								iv.setVisibility(View.VISIBLE);
							} else {
								xlv_following.setVisibility(View.VISIBLE);
								iv.setVisibility(View.GONE);

								int temp = Integer.parseInt(result.getTotal()
										+ "")
										% PAGE_SIZE;
								totalPage = temp > 0 ? Integer
										.parseInt(result.getTotal() + "")
										/ PAGE_SIZE + 1 : Integer
										.parseInt(result.getTotal() + "")
										/ PAGE_SIZE;
								if (totalPage <= currentPage + 1) {
									xlv_following.setPullLoadEnable(false);
								} else {
									xlv_following.setPullLoadEnable(true);
								}

								if (result.getData().size() > 0) {
									if (currentPage == 0) {
										xlv_following.stopRefresh();
										if (adapter != null) {
											adapter.setData(result.getData());
											adapter.notifyDataSetChanged();
										} else {
											adapter = new FindUserAdapter(
													FollowingActivity.this,
													result.getData(), true);
											xlv_following.setAdapter(adapter);
										}
									} else {
										xlv_following.stopLoadMore();
										adapter.addData(result.getData());
									}
								}
							}
						}

					}

					@Override
					public void onCompleted(Exception e, JsonObject json) {
						super.onCompleted(e, json);
						xlv_following.stopRefresh();
						xlv_following.stopLoadMore();
					}
				});

	}

	private void showKeyboard() {
		// Focus and the soft keyboard are requested 300 ms later on the field's own queue, not
		// directly during onCreate.
		et_search.postDelayed(new Runnable() {
			@Override
			public void run() {
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search, 0);
			}
		}, 300);
	}

	private void closeKeyboard() {
		// HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
		InputMethodManager imm = (InputMethodManager) et_search.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// the search field's window token stays valid even after it lost focus
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
