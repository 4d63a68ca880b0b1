/*
 * Collects a star rating, comment text and up to three photos for an order, then posts them as a
 * comment. getFragment reads the shop and order ids from the intent. Once the fragment reports it
 * is ready, getFragment wires the fragment's rating bar, three image slots and submit button to
 * this activity. The shared index field records which slot was tapped last, so a photo result in
 * onActivityResult and a confirmed delete both land in that slot through loadImage. onSave sends a
 * plain form post when no photo is chosen and a multipart upload on a worker thread otherwise.
 * Both report back through handler, which clears isSave and closes the progress dialog.
 */
package com.bralazo.send.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.fragment.CommentFragment;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.TakePhotoDialog;
import com.bralazo.send.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends SingleFragmentActivity {
	
	public static final String	EXTRA_ID			="CommentActivity.id";
	public static final String	EXTRA_ORDERID			="CommentActivity.orderid";
	private CommentFragment		fragment;
	private TakePhotoDialog		dialog;
	/**
	 * Slot (1 to 3) that the next loadImage call writes to; it stays -1 until an image is tapped,
	 * and loadImage ignores any value outside 1 to 3.
	 */
	private int index=-1;
	private String id,orderId;
	/**
	 * Star rating sent with the comment; starts at 5 and is truncated from the rating bar's float,
	 * so 3.5 stars is sent as 3.
	 */
	private int level=5;
	/**
	 * True while an upload is in flight; the submit listener checks it so repeated taps do not
	 * start a second upload.
	 */
	private boolean isSave=false;
	private Dialog saveDialog;
	/**
	 * Chosen photo per slot; null means the slot is empty, which decides whether a tap opens the
	 * photo dialog or the delete prompt.
	 */
	private File fileOne,fileTwo,fileThree;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public Fragment getFragment() {
		setTitle("评论");
		// Listeners are attached inside onComplate, so the fragment's setters run only after the
		// fragment calls back.
		id=getIntent().getStringExtra(EXTRA_ID);
		orderId=getIntent().getStringExtra(EXTRA_ORDERID);
		dialog=TakePhotoDialog.instance(CommentActivity.this);
		fragment = new CommentFragment();
		saveDialog=new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("评论上传中，请稍等...").create();
		
		System.out.println("商铺id："+id+"订单id"+orderId);
		fragment.setOnComplateListener(new CommentFragment.OnComplateListener() {

			@Override
			public void onComplate() {

				//选择评论星级
				fragment.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
						level=(int)arg1;
						System.out.println("评分星级："+arg1);
					}
				});
				
				//点击第一张图片
				fragment.setOneImageListner(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Index is set before either branch so that the later photo result or delete
					// confirmation applies to slot 1.
					index = 1;
					if (fileOne != null) {
						dialogOne();
					}else{
						dialog.show();		
					}
				}
			});
			//点击第二张图片
				fragment.setTwoImageListner(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						index = 2;
						if (fileTwo != null) {
							dialogTwo();
						}else{
							dialog.show();		
						}
					}
				});
				//点击第三张图片
				fragment.setThreeImageListner(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						index = 3;
						if (fileThree != null) {
							dialogThree();
						}else{
							dialog.show();		
							}
					}
				});
				
				//点击提交
				fragment.setOnSaveListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (!isSave) {
							onSave(fragment.getEditInput());
						}
					}
				});
			}
		});
		return fragment;
	}
	
	/**
	 * Asks for confirmation and, on OK, clears the slot named by index through loadImage(null);
	 * the image click handler has already set index to 1.
	 */
	protected void dialogOne() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
		builder.setMessage("是否要删除这张图片");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadImage(null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Same prompt as dialogOne; index is 2 here because the second image's click handler set it.
	 */
	protected void dialogTwo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
		builder.setMessage("是否要删除这张图片");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadImage(null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Same prompt as dialogOne; index is 3 here because the third image's click handler set it.
	 */
	protected void dialogThree() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
		builder.setMessage("是否要删除这张图片");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadImage(null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
			}
		});
		builder.create().show();
	}

	
	/**
	 * Decodes the file into a bitmap, or keeps null to clear the preview, and stores both file and
	 * bitmap in the slot chosen by index. For example, index 2 with a file sets fileTwo and the
	 * second preview.
	 */
	public void loadImage(File file) {
		Bitmap bm = null;
		if (file != null) {
			bm = BitmapFactory.decodeFile(file.getPath());
		}
		if (index == 1) {
			fileOne = file;
			fragment.setOneImageBitmap(bm);
		}else if(index == 2){
			fileTwo = file;
			fragment.setTwoImageBitmap(bm);
		}else if(index == 3){
			fileThree = file;
			fragment.setThreeImageBitmap(bm);
		}
	}
	
	
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Receives the reply from both upload paths on the main thread and acts only on
			// messages tagged CODE.
			if (msg.what==CODE) {
				saveDialog.dismiss();
				isSave=false;
				String json=String.valueOf(msg.obj);
				// An empty reply counts as failure. Otherwise success needs the parsed code to
				// equal 1; that case shows the server message, sets result 1200 and closes the
				// screen.
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(CommentActivity.this, "评论失败！");
				}else {
					BaseEntity en=new Gson().fromJson(json, BaseEntity.class);
					if (en!=null&&en.getCode()==1) {
						ToastUtils.show(CommentActivity.this, en.getMsg());
						setResult(1200);
						finish();
					}else{
						ToastUtils.show(CommentActivity.this, "评论失败！");
					}
				}
			}
			return false;
		}
	});
	
	private void onSave(final String str){
		// Blank text is rejected before isSave is set, so the user can edit the text and submit
		// again.
		if (StringUtil.isEmpty(str)) {
			ToastUtils.show(CommentActivity.this, "请输入内容");
		}else {
			isSave=true;
			// With no photo, HttpUtil.doPost sends the form fields and reports to handler under
			// CODE.
			if (fileOne==null&&fileTwo==null&&fileThree==null) {
				HttpUtil.doPost(
						this,
						"https://203.0.113.10/kls/in/comment!add",
						CODE, 
						handler,
						"comment.pid",id,
						"comment.menuId","11",
						"comment.orderId",orderId,
						"comment.userId",getUserInfo().getId(),
						"comment.content",str,
						"comment.level",String.valueOf(level));
			}else{
				
				// Photos need a multipart upload, which runs on a new thread. The reply is sent to
				// the main thread as a CODE message, so handleMessage treats both paths alike.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> param=new HashMap<String, String>();
						param.put("comment.pid", id);
						param.put("comment.menuId", "11");
						param.put("comment.orderId", orderId);
						param.put("comment.userId", getUserInfo().getId());
						param.put("comment.content", str);
						param.put("comment.level", String.valueOf(level));
						// Files are added in slot order and empty slots are skipped, so with only
						// slots 1 and 3 filled the list holds two files.
						List<File> files=new ArrayList<File>();
						if (fileOne!=null) {
							files.add(fileOne);
						}
						if (fileTwo!=null) {
							files.add(fileTwo);
						}
						if (fileThree!=null) {
							files.add(fileThree);
						}
						try {
							String json=HttpUtil.PostMuilteFile("https://203.0.113.10/kls/in/comment!add", param, files);
							Message message=Message.obtain();
							message.what=CODE;
							message.obj=json;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.show(CommentActivity.this, "上传异常！");
							// This code runs on the worker thread, so the dialog and isSave are
							// reset on the main thread through the handler.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									saveDialog.dismiss();
									isSave=false;
								}
							});
						}
					}
				}).start();
			}
			// The progress dialog is shown for both paths once the request has started; handler or
			// the failure path dismisses it.
			saveDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Camera and gallery results are turned into a file and put into the slot from index.
			// A null file shows a failure toast and leaves the slot unchanged. Any exception is
			// caught and printed.
			if (requestCode == TakePhotoDialog.REQ_TAKE) {
				File tx = TakePhotoDialog.getTakeData(CommentActivity.this,data);
				if (tx != null) {
					loadImage(tx);
				} else {
					Toast.makeText(CommentActivity.this, "选取图片失败！", Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == TakePhotoDialog.REQ_PICK) {
				File tx = TakePhotoDialog.getPickData(CommentActivity.this,data);
				if (tx != null) {
					loadImage(tx);
				} else {
					Toast.makeText(CommentActivity.this, "选取图片失败！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
}
