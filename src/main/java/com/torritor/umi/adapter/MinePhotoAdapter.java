/*
 * Backs a profile photo grid of up to six photos (maxSelection) plus, while space remains, a
 * trailing tile for adding more. getView binds each tile and attaches its click and long-click
 * handlers. Tapping the trailing tile, or calling addPhoto, opens the TuSdk picker and editor; its
 * result is appended to the shared list and passed to addPhotos, which posts the paths to the
 * server and uploads each returned entry to OSS. A long press on a photo confirms, then deletes it
 * remotely and locally. The owning MineGridFragment is refreshed after uploads, and its
 * empty-state views are toggled when the list becomes empty or non-empty.
 */
package com.torritor.umi.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torritor.enjoy.widget.PressToViewImageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.PhotoViewActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.dialog.ActionDialog;
import com.torritor.umi.dialog.MenuItem;
import com.torritor.umi.fragment.MineGridFragment;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.UserPhoto;
import com.torritor.umi.widget.MyAlertDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.geev2.TuSdkGeeV2;
import org.lasque.tusdk.geev2.impl.components.TuRichEditComponent;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class MinePhotoAdapter extends BaseAdapter {
	private BaseActivity context;
	private LayoutInflater inflater;
	private List<UserPhoto> mData;
	/**
	 * Latest batch returned by the picker; it is overwritten on each completion and handed to
	 * addPhotos.
	 */
	private List<UserPhoto> newData;
	/**
	 * Full image address of the photo most recently opened for viewing.
	 */
	String url;
	String id;
	/**
	 * Grid capacity: at this many photos the add tile disappears, and the picker is limited to the
	 * remaining slots.
	 */
	private Integer maxSelection = 6;
	/**
	 * True on the user's own profile, where the trailing tile shows an add icon; otherwise that
	 * tile is hidden.
	 */
	private boolean isYourself = true;
	private MineGridFragment mineGridFragment;
	/**
	 * One inflated tile per position, kept for the adapter's lifetime; getView reuses these
	 * instead of convertView.
	 */
	private HashMap<Integer, View> lmap;
	private ViewGroup viewGroup;

	/**
	 * The caller's list is shared by reference rather than copied, so additions and removals made
	 * here are visible to the caller.
	 */
	@SuppressLint("UseSparseArrays")
	public MinePhotoAdapter(BaseActivity context, List<UserPhoto> data,
			MineGridFragment mineGridFragment, String userId
			, boolean isYourself, ViewGroup viewGroup) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mData = data;
		this.mineGridFragment = mineGridFragment;
		this.id = userId;
		this.isYourself = isYourself;
		this.viewGroup = viewGroup;
		lmap = new HashMap<Integer, View>();
	};
	public List<UserPhoto> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		// Adds one slot for the add tile until the list is full: 3 photos give 4 tiles (index 3 is
		// the add tile), and 6 photos give 6 tiles.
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

	/**
	 * Appends to the shared list and redraws; null is ignored.
	 */
	public void addData(ArrayList<UserPhoto> newData) {
		if (newData != null) {
			mData.addAll(newData);
			notifyDataSetChanged();

		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but it is replaced by the cached one when this
		// position already has a view.
		Holder holder = new Holder();
		View view;
		// Views are cached per position instead of being recycled
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.item_mine_photo, parent, false);
			holder.iv_photo = (PressToViewImageView) view.findViewById(R.id.siv);
			holder.iv_photo.setImageType(1);
			holder.icon_del= (ImageView) view.findViewById(R.id.icon_del);
			view.setTag(holder);
			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (Holder) view.getTag();
		}
		if (isYourself) {
			// The position equal to the list size is the add tile; the size check keeps a full
			// grid from showing one.
			if (position == mData.size() && mData.size() < maxSelection) {
				holder.iv_photo.setImageResource(R.drawable.mine_add_photo);
				holder.icon_del.setVisibility(View.GONE);
			} else {
				holder.icon_del.setVisibility(View.GONE);				
				// Loads the photo by its stored content key appended to the image host, showing a
				// camera placeholder until the image arrives.
				Glide.with(context).load("http://images.example/" + mData.get(position).getContent())
						.placeholder(R.drawable.ic_camera).into(holder.iv_photo);
			}
		} else {
			if (position == mData.size() && mData.size() < maxSelection) {
				// On another user's profile the add tile is blanked out instead of offering an add
				// action.
				holder.iv_photo.setVisibility(View.GONE);
				holder.icon_del.setVisibility(View.GONE);
			} else {
					// Visibility is restored explicitly because the cached view for this position
					// may have been hidden earlier, when it was the add tile.
					holder.iv_photo.setVisibility(View.VISIBLE);
					holder.icon_del.setVisibility(View.GONE);
					Glide.with(context).load("http://images.example/" + mData.get(position).getContent())
							.placeholder(R.drawable.ic_camera).into(holder.iv_photo);
			}
		}
		holder.iv_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares with the list size at click time rather than bind time, so the check
				// follows any change made since binding.
				if (position == mData.size()) {
					TuSdkComponent.TuSdkComponentDelegate mDelegate = new TuSdkComponent.TuSdkComponentDelegate() {

						@Override
						public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
							TLog.d("PackageComponentSample onComponentFinished: %s | %s", result.images, error);
							newData = new ArrayList<UserPhoto>();
							// Each picked image becomes a photo that carries only a local path; it
							// is shown at once and uploaded afterward.
							for (int i = 0; i < result.images.size(); i++) {
								UserPhoto photo = new UserPhoto();
								photo.setPath(result.images.get(i).path);
								newData.add(photo);
								mData.add(photo);
							}
							notifyDataSetChanged();
							addPhotos(newData);
						}
					};
					TuRichEditComponent comp = TuSdkGeeV2.richEditCommponent(context, mDelegate);
					comp.componentOption().albumMultipleComponentOption().albumListOption()
							.setMaxSelection(maxSelection - mData.size());
					comp.componentOption().editMultipleComponentOption().setMaxEditImageCount(maxSelection);
					comp.setAutoDismissWhenCompleted(true).showComponent();
				} else {

					// Opens the viewer with a one-element list holding this photo's full address.
					Intent intent = new Intent();
					intent.putExtra("isPhoto", "photo2");
					ArrayList<String> myurl = new ArrayList<String>();
					url = "http://images.example/" + mData.get(position).getContent();
					myurl.add(url);
					intent.putStringArrayListExtra("ParcelList", myurl);
					intent.setClass(context, PhotoViewActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only real photos can be deleted. A long press on the add tile does nothing, but
				// true is still returned, so the press is consumed and no click follows.
				if (position != mData.size()) {
					final ActionDialog dialog = new ActionDialog(context);
					ArrayList<MenuItem> items = new ArrayList<MenuItem>();
					MenuItem item = new MenuItem();
					item.setMenuName(context.getString(R.string.delete));
					item.setMenuListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							new MyAlertDialog(context).builder()
									.setMsg(context.getString(R.string.isdelete))
									.setPositiveButton(context.getString(R.string.commit), new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
											// Both remote deletions read the item before
											// remove(position); removing it first would shift the
											// list and target the next photo's data.
											deletePhotos(getData().get(position).getId());
											MyApplication.getOssService().asyncDeleteImage(getData().get(position).getContent());
											getData().remove(position);
											notifyDataSetChanged();
											// When the last photo is gone, the grid is hidden and
											// the empty-state view for the own or the other
											// profile is shown.
											if (getData().size()==0) {
												mineGridFragment.gv_album.setVisibility(View.GONE);
												if (isYourself) {
													mineGridFragment.no_mine_photo.setVisibility(View.VISIBLE);
													mineGridFragment.no_other_photo.setVisibility(View.GONE);
												}else {
													mineGridFragment.no_other_photo.setVisibility(View.VISIBLE);
													mineGridFragment.no_mine_photo.setVisibility(View.GONE);
												}
											}
										}
	
									}).setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
	
										@Override
										public void onClick(View v) {
	
										}
	
									}).show();
						}
					});
					items.add(item);
					dialog.setItems(items);
					dialog.show();
				}
				return true;
			}
		});
		return view;
	}
	public void notifyThis(){
		notifyDataSetChanged();
	}
	
	/**
	 * Runs the same picker flow as tapping the add tile, but it also switches the fragment from
	 * its empty state to the grid, so it works when no grid is showing.
	 */
	public void addPhoto() {
		TuSdkComponent.TuSdkComponentDelegate mDelegate = new TuSdkComponent.TuSdkComponentDelegate() {

			@Override
			public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
				TLog.d("PackageComponentSample onComponentFinished: %s | %s", result.images, error);
				newData = new ArrayList<UserPhoto>();
				for (int i = 0; i < result.images.size(); i++) {
					UserPhoto photo = new UserPhoto();
					photo.setPath(result.images.get(i).path);
					newData.add(photo);
					mData.add(photo);
				}
				notifyDataSetChanged();
				mineGridFragment.no_mine_photo.setVisibility(View.GONE);
				mineGridFragment.gv_album.setVisibility(View.VISIBLE);
				addPhotos(newData);
			}
		};
		TuRichEditComponent comp = TuSdkGeeV2.richEditCommponent(context, mDelegate);
		comp.componentOption().albumMultipleComponentOption().albumListOption()
				.setMaxSelection(maxSelection - mData.size());
		comp.componentOption().editMultipleComponentOption().setMaxEditImageCount(maxSelection);
		comp.setAutoDismissWhenCompleted(true).showComponent();
	}

	/**
	 * Sends all new local paths as one comma-joined parameter; for example, /a.jpg and /b.jpg
	 * become "/a.jpg,/b.jpg,".
	 */
	private void addPhotos(List<UserPhoto> newData) {
		StringBuilder stringBuilder = new StringBuilder();
		for (UserPhoto u : newData) {
			stringBuilder.append(u.getPath() + ",");
		}
		// Drops the trailing comma. newData must be non-empty: with an empty list this calls
		// deleteCharAt(-1), which throws.
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		// The server answers with a map of upload key to local path; each file is then uploaded to OSS
		context.getAuthoriedIon("http://api.example:8011/umiclient/userPhoto/createUserPhoto").setBodyParameter("path", stringBuilder.toString())
				.asJsonObject().setCallback(new JsonResponseCallback(context) {

					@Override
					public void onSuccess(JsonObject result) {
						// TypeToken keeps the generic Map type, so JsonResponse can parse the data
						// field as string pairs.
						Type type = new TypeToken<Map<String, String>>() { }.getType();
						JsonResponse<Map<String, String>> response = new JsonResponse<Map<String, String>>(result, type);
						if (response.isSuccess()) {
							if (response.getData() != null && response.getData().size() > 0) {
								for (String key : response.getData().keySet()) {
									// Entries with a null or empty key are skipped; every other
									// key is uploaded with its mapped value as the file.
									if (key != null && !"".equals(key)) {
										MyApplication.getOssService().asyncPutImage(key, response.getData().get(key),
												new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

													@Override
													public void onSuccess(PutObjectRequest request, PutObjectResult result) {
														// Each successful upload schedules its own refresh
														// 200 ms later on a Timer thread, so three photos
														// trigger three refreshes.
														Timer timer = new Timer();
														timer.schedule(new TimerTask() {
															@Override
															public void run() {
																mineGridFragment.refresh();
															}
														}, 200);
													}

													@Override
													public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
														// A failed upload shows a toast and refreshes
														// immediately.
														context.showToastOnUiThread("上传失败");
														mineGridFragment.refresh();
													}
												});
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Posts the photo id as a string. The response changes nothing locally, because the caller
	 * removes the item itself.
	 */
	private void deletePhotos(long photoId) {
		context.getAuthoriedIon("http://api.example:8011/umiclient/userPhoto/deleteUserPhoto").setBodyParameter("photoId", "" + photoId)
				.asJsonObject().setCallback(new JsonResponseCallback(context) {

					@Override
					protected void onSuccess(JsonObject result) {
						JsonResponse<String> response = new JsonResponse<String>(result);
						if (response.isSuccess()) {

						}
					}
				});
	}

	/**
	 * Caches a tile's two child views; every branch of getView sets icon_del hidden.
	 */
	class Holder {
		private PressToViewImageView iv_photo;
		private ImageView icon_del;
	}

}
