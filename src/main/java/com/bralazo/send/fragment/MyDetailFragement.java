/*
 * Shows the signed-in user's avatar, nickname and phone, and saves a changed nickname and
 * optionally a new avatar. Tapping the avatar opens a bottom dialog that starts either the camera
 * or the image picker. onActivityResult writes the chosen picture into app-private storage and
 * keeps it in tx. Save calls upload with tx: without a file it sends a plain form post, and with
 * one it sends a multipart post on a worker thread. The isSave flag blocks repeat saves until the
 * handler gets a reply, and a reply with code 1 stores the new user info and closes the activity.
 */
package com.bralazo.send.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.TimeUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailFragement extends BaseFragment {

	private ImageView mIvIcon; // 头像
	private EditText mEtUserName; // 用户名
	private TextView mTvUserPhone; // 电话
	private TextView mTvSave; // 保存
	private TextView user_name_text;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_mydetail, container, false);
		mIvIcon = (ImageView) view.findViewById(R.id.mydetail_icon);
		mEtUserName = (EditText) view.findViewById(R.id.tv_user_name);
		mTvUserPhone = (TextView) view.findViewById(R.id.mydetail_phone);
		mTvSave = (TextView) view.findViewById(R.id.mydetail_btn);
		user_name_text = (TextView) view.findViewById(R.id.user_name_text);
		// Fills the fields from the cached user info and wires both click listeners; the views
		// above must be assigned first.
		loadData();
		return view;
	}

	/****************************** 设置数据 *******************************/
	private void loadData() {
		UserInfoEntity entity = getUserInfo();
		if (!StringUtil.isEmpty(entity.getAvatar())) {
			ImageLoader.getInstance().displayImage(entity.getAvatar(), mIvIcon);
		}
		System.out.println(entity.getNick());
		if (!StringUtil.isEmpty(entity.getNick())) {
			mEtUserName.setText(entity.getNick());
			user_name_text.setText("快乐送：" + entity.getNick());
		}
		if (!StringUtil.isEmpty(entity.getPhone())) {
			mTvUserPhone.setText(entity.getPhone());
		}
		mTvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isSave stays true from upload until the handler runs, so taps during a pending
				// request are dropped.
				if (!isSave) {
					upload(tx);
				}
			}
		});
		mIvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareDialog();
			}
		});
	}

	/********************************** 提交数据 *****************************/
	private void upload(final File icon) {
		// An empty nickname stops here, and isSave stays false so the user can try again.
		if (UiUtil.isEmpty(mEtUserName)) {
			ToastUtils.show(getActivity(), "请输入昵称");
		} else {
			// tx is null until a picture has been picked, so that case sends only the id and
			// nickname.
			if (icon == null) {
				HttpUtil.doPost(getActivity(),
						"https://203.0.113.10/kls/in/general!changeuser", CODE, handler,
						"user.id", getUserInfo().getId(),
						"user.nick", UiUtil.getEditTextContent(mEtUserName));
			} else {
				// File upload runs off the main thread, and its result is passed back through
				// handler with what set to CODE.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, String> param = new HashMap<>();
						param.put("user.id", getUserInfo()
								.getId());
						param.put("user.nick",
								UiUtil.getEditTextContent(mEtUserName));
						List<File> files = new ArrayList<>();
						files.add(icon);
						try {
							String httpurl = "https://203.0.113.10/kls/in/general!changeuser";
							String json = HttpUtil.PostFile(httpurl, param,
									files);
							Message message = Message.obtain();
							message.what = CODE;
							message.obj = json;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(getActivity(), "上传异常！");
							// 再与失败的回复一样交给 handler，恢复保存按钮
							handler.sendMessage(handler.obtainMessage(CODE, ""));
						}
					}
				}).start();
			}
			// Set right after the request starts, for both branches; the handler clears it.
			isSave = true;
		}

	}

	/******************** 接受返回的json *************************/
	private boolean isSave; // 是否已经保存

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cleared before the detach check, so the save button works again for every reply,
			// including the empty one sent after an upload exception.
			isSave = false;
			// No activity means the fragment is detached, so toasts and finish would have no host.
			if (getActivity() == null) {
				return false;
			}
			switch (msg.what) {
			case CODE:
				String json = String.valueOf(msg.obj);
				System.out.println("用户修改的JSON" + json);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "修改失败！");
				} else {
					UserDirEntity infoentity = anlayJson(json);
					if (infoentity != null) {
						ToastUtils.show(getActivity(), infoentity.getMsg());
						// Only a code of 1 saves the returned user and closes the screen; other
						// codes just show the message.
						if (infoentity.getCode() == 1) {
							saveUserInfo(infoentity.getUserInfo());
							getActivity().finish();
						}
					}else {
						ToastUtils.show(getActivity(), "修改失败！");
					}
				}
				break;
			}
			return false;
		}
	});

	private UserDirEntity anlayJson(String infojson) {
		try {
			boolean hasData = false;
			JSONObject object = new JSONObject(infojson);
			String code = object.getString("code");

			UserDirEntity infoentity = null;
			// Returns an entity only when code is "1" and "user" parses to a non-null object;
			// every other case, including bad JSON, returns null, which the handler shows as a
			// failure.
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				Gson gson = new Gson();
				UserInfoEntity data = gson.fromJson(object.getString("user"),
						UserInfoEntity.class);
				if (data != null) {
					if (!hasData) {
						infoentity = new UserDirEntity();
					}
					infoentity.setCode(1);
					infoentity.setUserInfo(data);
				}
			}
			return infoentity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/******************** 弹出框中的View和Button *************************/
	private View shareView;
	private Button weixin; // 拍照
	private Button weixin_friend; // 从相册选择
	private Button cancle;// 取消

	/*************************** 填充Dialog ***********************************/
	private Dialog pictureDialog;

	/**************************** 展示dialog ******************************/
	private void shareDialog() {
		shareView = LayoutInflater.from(getActivity()).inflate(
				R.layout.share, null);
		// 70 of 255 makes the dialog background mostly transparent.
		shareView.getBackground().setAlpha(70);
		weixin = (Button) shareView.findViewById(R.id.share_weixin);
		weixin_friend = (Button) shareView
				.findViewById(R.id.share_weixin_friends);
		cancle = (Button) shareView.findViewById(R.id.share_cancle);

		// 拍照
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Request code 0 marks the camera and 1 marks the picker; onActivityResult
				// branches on these two values.
				startActivityForResult(intent, 0);
			}
		});
		// 从相册选择
		weixin_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setType("image/*");
				in.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(in, 1);
				pictureDialog.dismiss();
			}
		});

		// 取消
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();
			}
		});

		if (shareView != null) {
			pictureDialog = new Dialog(getActivity(), R.style.mydialog);
			pictureDialog.setContentView(shareView);
			// Not cancelable, so only the three buttons close the dialog.
			pictureDialog.setCancelable(false);
			Window window = pictureDialog.getWindow();
			window.setWindowAnimations(R.style.AlterDialogAnima);
			window.setGravity(Gravity.BOTTOM);
		}

		pictureDialog.show();
		// The width is set after show so the bottom sheet spans the full screen.
		pictureDialog.getWindow()
				.setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The last picked picture file, read by the save button; it stays null until a picture has
	 * been chosen.
	 */
	private File tx;

	/**************** 选择照片完成后的回调方法 *******************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result gets a time-based name, so a new picture is written to a new file.
		String filename = TimeUtil.getFileNameByNow() + ".png";
		try{
			// 拍照
			
			if (requestCode == 0) {
				// Without an output URI the camera returns a small bitmap in the "data" extra,
				// which is saved as it is.
				if(data != null && data.getExtras().get("data") !=null){
					Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 获得拍摄的照片
					FileOutputStream fos = null;
					try {
						fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						// tx is set to the file just written into getFilesDir, where
						// openFileOutput puts it.
						tx = new File(getActivity().getFilesDir(), filename);
						System.out.println("文件路径：" + tx.getAbsolutePath());
						Bitmap bm = BitmapFactory.decodeFile(tx.getPath());
						mIvIcon.setImageBitmap(bm);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				// 从相册选择
			} else if (requestCode == 1 && data != null) {
				Uri uri = data.getData();
				ContentResolver cr = getActivity().getContentResolver();
				try {
					/**
					 * 把获得的图片显示在ImageView上了
					 */
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height; a 4000x3000 image becomes
					// 1000x750.
					opts.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeStream(
							cr.openInputStream(uri), null, opts);
					FileOutputStream fos = null;
					try {
						fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
							
						}
					}
					// The preview is decoded from the written file, so what is shown is what
					// upload will send.
					tx = new File(getActivity().getFilesDir(), filename);
					System.out.println("文件路径：" + tx.getPath());
					Bitmap bm = BitmapFactory.decodeFile(tx.getPath());
					mIvIcon.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
