/*
 * Bottom-sheet dialog that starts either the camera or an image picker for the given Activity,
 * each with its own request code. The result comes back to that Activity's onActivityResult, which
 * passes the returned Intent to the matching static helper to get a JPEG file in the app cache
 * directory. Both helpers return null when the result carries no image.
 */
package com.bralazo.send.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.bralazo.send.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照(请求码111)或从相册选取(222)；Activity 在 onActivityResult 中用 getTakeData/getPickData 取得图片文件
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener {

	public static final int REQ_TAKE = 111;
	public static final int REQ_PICK = 222;
	private Activity activity;

	private TakePhotoDialog(Activity activity) {
		// The window is pinned to the bottom of the screen at full width and wrap-content height.
		super(activity, R.style.mydialog);
		this.activity = activity;
		setContentView(R.layout.dialog_take_photo);
		findViewById(R.id.take_photo_camera).setOnClickListener(this);
		findViewById(R.id.take_photo_album).setOnClickListener(this);
		findViewById(R.id.take_photo_cancel).setOnClickListener(this);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public static TakePhotoDialog instance(Activity activity) {
		return new TakePhotoDialog(activity);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes on any of the three buttons, so cancel needs no branch of its own.
		dismiss();
		try {
			if (v.getId() == R.id.take_photo_camera) {
				activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_TAKE);
			} else if (v.getId() == R.id.take_photo_album) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				activity.startActivityForResult(intent, REQ_PICK);
			}
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles the camera or GET_CONTENT intent; only a toast
			// is shown.
			ToastUtils.show(activity, "没有可用的应用");
		}
	}

	/**
	 * 拍照的结果(相机返回的图片)存为文件；没有图片时返回 null
	 */
	public static File getTakeData(Activity activity, Intent data) throws IOException {
		// Without an output URI in the request, the camera returns only a small bitmap in the
		// "data" extra, and that bitmap is what gets saved here.
		Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return null;
		}
		File file = newFile(activity);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/**
	 * 相册选取的图片复制为文件；没有选取时返回 null
	 */
	public static File getPickData(Activity activity, Intent data) throws IOException {
		if (data == null || data.getData() == null) {
			return null;
		}
		// The picked item is a content URI, so its bytes are copied through the ContentResolver in
		// 8 KB chunks rather than read from a path.
		InputStream in = activity.getContentResolver().openInputStream(data.getData());
		File file = newFile(activity);
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	private static File newFile(Activity activity) {
		// Names use the current millisecond, so two files made in the same millisecond share a
		// name.
		return new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
	}
}
