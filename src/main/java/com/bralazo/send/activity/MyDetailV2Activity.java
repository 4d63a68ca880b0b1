/*
 * Edits the signed-in user's profile. It loads nickname, sex, birthday, phone and avatar from the
 * cached user JSON, and lets the user change them through a popup editor, a sex list, a date wheel
 * and a camera or gallery picker. It then sends everything to the server from upload. upload makes
 * a plain form post when no picture is held in tx, or a multipart post on a worker thread when one
 * is. The worker thread sends its reply to handler as a CODE message, and the form post is given
 * the same CODE and handler. handler parses the reply, writes the returned user back to the cache
 * and closes the screen on success, while isSave keeps the save button from starting a second
 * request before the reply arrives.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.adapter.GroupAdapter;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.TimeUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.AppNavigation;
import com.bralazo.send.wheelview.JudgeDate;
import com.bralazo.send.wheelview.MyAlertDialog;
import com.bralazo.send.wheelview.ScreenInfo;
import com.bralazo.send.wheelview.WheelMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailV2Activity  extends Activity {

    /**
     * Message what value that marks a server reply to a profile update; handler ignores any other
     * value.
     */
    public static final int CODE = 1000;
    private ImageView mIvIcon;
    private TextView mTvUserPhone;
    private TextView mTvSave;
    /**
     * True from the moment upload sends a request until handler receives its reply; the save
     * button does nothing while it is set.
     */
    private boolean isSave;
    /**
     * Pattern shared by SelectBorn, which uses it both to check and to parse the birthday text.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    EditText txttime;
    WheelMain wheelMain;
    /**
     * Picture file written by onActivityResult; while null, upload sends a text-only update, and
     * once set it is sent again with every later save.
     */
    private File tx;
    private AppNavigation navigation;
    private TextView tv_my_born;
    private TextView tv_user_name;
    private TextView tv_user_sex;
//////////////////////头像修改
    private Context context;
    private View shareView;
    private Dialog pictureDialog;
    private Button weixin, weixin_friend, cancle;
  //////////////////性别选择
    private PopupWindow popupWindow;
    private PopupWindow pop_dialog;
    private Button btn_cancel;
    private Button btn_ok;
    private View view;
    private ListView lv_group;
    private List<String> groups;
    private EditText et_name;
	/**
	 * Built on the main thread, so its callback runs on the main looper, and a reply posted from
	 * the upload worker thread is handled there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CODE) {
                isSave = false;
                // String.valueOf turns a null obj into the text "null", which is not empty; it
                // then fails JSON parsing in anlayJson and ends in the failure toast.
                String json = String.valueOf(msg.obj);
                System.out.println("用户修改的JSON"+json);
                if (StringUtil.isEmpty(json)) {
                    ToastUtils.show(MyDetailV2Activity.this, "修改失败！");
                    return false;
                }
                // anlayJson returns null for any reply whose code is not "1" or whose user is
                // missing, so every non-null result already carries code 1.
                UserDirEntity dirlist = anlayJson(json);
                if (dirlist != null) {
                    if (dirlist.getCode()==1) {
                        ToastUtils.show(MyDetailV2Activity.this, "修改成功！");
                        UserInfoEntity info = dirlist.getUserInfo();
                        // Replaces the cached user with the server's copy so later getUserInfo
                        // calls see the new nickname, birthday and sex.
                        saveUserInfo(info);
                        finish();
                    }
                }else{
                    ToastUtils.show(MyDetailV2Activity.this, "修改失败！");
                }
			}
			return false;
		}
	});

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can no longer be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_mydetail);
        context = this;
        navigation = (AppNavigation) findViewById(R.id.single_navigation);
        mIvIcon = (ImageView) findViewById(R.id.mydetail_icon);
        mTvUserPhone = (TextView) findViewById(R.id.mydetail_phone);
        mTvSave = (TextView) findViewById(R.id.mydetail_btn);
        tv_my_born = (TextView) findViewById(R.id.tv_user_born);
        tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        // One listener class serves all three fields and picks its action from the clicked view's
        // id.
        tv_my_born.setOnClickListener(new MyOnclick());
        tv_user_name.setOnClickListener(new MyOnclick());
        tv_user_sex.setOnClickListener(new MyOnclick());

        navigation.setTitle("编辑资料");
        // Fills the fields only after every view has been looked up, because loadData writes into
        // them and attaches the save and avatar handlers.
        loadData();
    }
    /**
     * 解析用户修改
     */
    private UserDirEntity anlayJson(String json){
        UserDirEntity dirlist = null;
        try {
            JSONObject object = new JSONObject(json);
            String code = object.getString("code");
            if (!StringUtil.isEmpty(code)) {
                if (code.equals("1")) {
                    UserInfoEntity info = new Gson().fromJson(object.getString("user"),UserInfoEntity.class);
                    if (info != null) {
                        if (dirlist == null) {
                            dirlist = new UserDirEntity();
                        }
                        dirlist.setCode(1);
                        dirlist.setUserInfo(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dirlist;
    }
    /////////////////////用户生日选择
    private void SelectBorn() {
        final View timepickerview = LayoutInflater.from(this).inflate(
                R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview);
        // The wheel is given the screen height before it is initialised.
        wheelMain.screenheight = screenInfo.getHeight();

        String time = tv_my_born.getText().toString();
        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so a birthday of "1990-05-17" reaches the wheel as year
        // 1990, month 4, day 17.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择您的生日").setView(timepickerview)
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        // Only the save button copies the wheel's value into tv_my_born; the negative button's
        // empty listener just closes the dialog, leaving the old text unchanged.
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_my_born.setText(wheelMain.getTime());
            }
        });
        dialog.show();
    }


    /**
     * Copies the cached user into the views and wires the save and avatar clicks; the cached user
     * must exist when this runs, because entity is used without a null check.
     */
    private void loadData() {
        UserInfoEntity entity = getUserInfo();
        if (!StringUtil.isEmpty(entity.getAvatar())) {
            ImageLoader.getInstance().displayImage(entity.getAvatar(),
                    mIvIcon,new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            // Shows the default avatar as a background while the remote picture
                            // loads; on success the rounded bitmap is drawn over it.
                            mIvIcon.setBackgroundResource(R.drawable.touxiang);
                        }
                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                        }
                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap arg2) {
                            if(arg2!=null){
                                //获取一个圆形图像
                                Bitmap b = TimeUtil.toRoundBitmap(arg2);
                                mIvIcon.setImageBitmap(b);
                            }
                        }
                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
        }
        if (!StringUtil.isEmpty(entity.getNick())) {
            tv_user_name.setText(entity.getNick());
            // The birthday is written here and again below; if the nick is set but the birthday is
            // empty, this line writes the empty value and the later check leaves it.
            tv_my_born.setText(entity.getBirthday());
        }
        if (!StringUtil.isEmpty(entity.getSexType())) {
            tv_user_sex.setText(entity.getSexType());
        }
        if (!StringUtil.isEmpty(entity.getBirthday())) {
            tv_my_born.setText(entity.getBirthday());
        }
        if (!StringUtil.isEmpty(entity.getPhone())) {
            mTvUserPhone.setText(entity.getPhone());
        }
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignores taps while a request is pending; handler clears isSave when the reply
                // arrives.
                if (!isSave) {
                    upload(tx);
                }
            }
        });
        mIvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //选择头像图片
                shareDialog();
            }
        });
    }

    /**
     * Sends the nickname, birthday and sex exactly as shown in the text views, plus the cached
     * user id, and with the picture when one is given. It returns without sending when the
     * nickname is empty.
     */
    private void upload(final File icon) {
            if (tv_user_name.getText() == null || tv_user_name.getText().toString().isEmpty()) {
                ToastUtils.show(this, "请输入昵称");
                return;
            }
            if (icon == null) {
                // Text-only route, given the same CODE and handler that the file route uses to
                // deliver its reply.
                HttpUtil.doPost(
                        MyDetailV2Activity.this,
                        "https://203.0.113.10/kls/in/general!changeuser",
                        CODE,
                        handler,
                        "user.id",getUserInfo().getId(),
                        "user.nick",tv_user_name.getText().toString(),
                        "user.birthday",tv_my_born.getText().toString(),
                        "user.sexType",tv_user_sex.getText().toString());
            } else {
                // The multipart post runs on its own thread, and its result goes back to the main
                // thread only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        // getUserInfo rereads the cache here, so the id is the one stored at the
                        // time the thread runs.
                        params.put("user.id", getUserInfo().getId());
                        params.put("user.nick", tv_user_name.getText().toString());
                        params.put("user.birthday", tv_my_born.getText().toString());
                        params.put("user.sexType", tv_user_sex.getText().toString());
                        List<File> files = new ArrayList<File>();
                        files.add(icon);
                        String url = "https://203.0.113.10/kls/in/general!changeuser";
                        try {
                            String json = HttpUtil.PostFile(url, params, files);
                            Message msg = Message.obtain();
                            msg.what = CODE;
                            msg.obj = json;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(MyDetailV2Activity.this, "上传异常！");
                            // 再与失败的回复一样交给 handler，恢复保存按钮
                            handler.sendMessage(handler.obtainMessage(CODE, ""));
                        }
                    }
                }).start();

            }
            // Set after the request is started; handler's reset to false always comes later
            // because handler runs on this same main thread.
            isSave = true;
    }
    /**
     * Builds a fresh bottom sheet each time, with three buttons: weixin starts the camera with
     * request code 0, weixin_friend opens the image picker with request code 1, and cancle only
     * closes the sheet.
     */
    private void shareDialog() {
        shareView = LayoutInflater.from(this).inflate(R.layout.share, null);
        // Alpha runs from 0 to 255, so 70 leaves the sheet background mostly transparent.
        shareView.getBackground().setAlpha(70);
        weixin = (Button) shareView.findViewById(R.id.share_weixin);
        weixin_friend = (Button) shareView
                .findViewById(R.id.share_weixin_friends);
        cancle = (Button) shareView.findViewById(R.id.share_cancle);
        weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pictureDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(intent, 0);
            }
        });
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
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pictureDialog.dismiss();
            }
        });

        if (shareView != null) {
            pictureDialog = new Dialog(this, R.style.mydialog);
            pictureDialog.setContentView(shareView);
            // With cancelling off, the back key and outside taps do not close the sheet; only its
            // three buttons dismiss it.
            pictureDialog.setCancelable(false);
            Window window = pictureDialog.getWindow();
            window.setWindowAnimations(R.style.AlterDialogAnima); // 设置窗口弹出动画
            window.setGravity(Gravity.BOTTOM);
        }
        pictureDialog.show();
        // The width is set after show(), so the sheet spans the full screen width and is as tall
        // as its content.
        pictureDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Returns null when nothing is cached under "app_userinfo"; otherwise it returns a fresh
     * object parsed from the stored JSON on every call.
     */
    public UserInfoEntity getUserInfo() {
        String userinfo = CacheUtils.getCacheString("app_userinfo", this);
        if (StringUtil.isEmpty(userinfo)) {
            return null;
        } else {
            return new Gson().fromJson(userinfo, UserInfoEntity.class);
        }
    }

    /**
     * Writes under the same "app_userinfo" key that getUserInfo reads, and skips the write when
     * Gson produces an empty string.
     */
    public void saveUserInfo(UserInfoEntity info) {
        String infoString = new Gson().toJson(info);
        if (!StringUtil.isEmpty(infoString)) {
            saveUserInfo(infoString);
        }
    }

    public void saveUserInfo(String json) {
        CacheUtils.saveCacheString("app_userinfo", json, this);
    }
    ///获取拍照或图库图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileOutputStream fileOutputStream = null;
        // Name built from the current time so each picture gets its own file in getFilesDir().
        String fileName = TimeUtil.getFileNameByNow() + ".png";
        // 拍照
        try {
            if (requestCode == 0) {
                if (data != null) {
                    if (data.getExtras().get("data") != null) {
                        // The camera returns a small bitmap in the "data" extra rather than a
                        // full-size file, and that bitmap is what gets saved and uploaded.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        try {
                            fileOutputStream = openFileOutput(
                                    fileName, Context.MODE_PRIVATE);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                    fileOutputStream);
                            tx = new File(getFilesDir(), fileName);

                                // The picture is read back from the file just written, so the
                                // avatar shown is the same image that upload sends.
                                Bitmap bm = BitmapFactory.decodeFile(tx
                                        .getPath());
                                //获取一个圆形图像
                                Bitmap b = TimeUtil.toRoundBitmap(bm);
                                mIvIcon.setImageBitmap(b);


                            upload(tx);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            // 图库
            else if (requestCode == 1) {
                if (null != data) {
                    Uri originalUri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        BitmapFactory.Options opts=new BitmapFactory.Options();
                        // Decodes at a quarter of the width and height, a sixteenth of the pixels;
                        // a 4000x3000 photo becomes 1000x750 before it is saved and uploaded.
                        opts.inSampleSize=4;
                        Bitmap bitmap = BitmapFactory.decodeStream(cr
                                .openInputStream(originalUri),null,opts);

                        try {
                            fileOutputStream = openFileOutput(fileName, Context.MODE_PRIVATE);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // tx is assigned only after the stream is closed in finally, so the PNG is
                        // complete when it is read back and uploaded.
                        tx = new File(getFilesDir(), fileName);
                        Bitmap bm = BitmapFactory.decodeFile(tx.getPath());
                        //获取一个圆形图像
                        Bitmap b = TimeUtil.toRoundBitmap(bm);
                        mIvIcon.setImageBitmap(b);
                        upload(tx);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 修改生日,昵称,性别
     *
     */
    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_user_name: // 修改用户昵称
                    // The nickname popup is built once and reused, while the listeners below are
                    // attached again on each show.
                    if (pop_dialog == null) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.hhdialog, null);
                        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
                        btn_ok = (Button) view.findViewById(R.id.btn_ok);
                        et_name = (EditText) view.findViewById(R.id.message);
                        pop_dialog = new PopupWindow(view, WindowManager
                                .LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    // Preloads the editor with the current nickname so OK with no changes keeps
                    // it.
                    et_name.setText(tv_user_name.getText().toString());
                    pop_dialog.setFocusable(true);
                    pop_dialog.setOutsideTouchable(true);
                    // A background drawable is set so that focus and outside touches can close the
                    // popup.
                    pop_dialog.setBackgroundDrawable(new BitmapDrawable());
                    pop_dialog.showAtLocation(tv_user_name, Gravity.CENTER, 0, 0);
                    // Any touch that reaches the popup's root view closes it; the touch is not
                    // consumed, because the listener returns false.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {
                            if (pop_dialog != null && pop_dialog.isShowing()) {
                                pop_dialog.dismiss();
                            }
                            return false;
                        }
                    });
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            pop_dialog.dismiss();//隐藏对话框
                        }
                    });
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // An empty name is refused with a toast and the popup stays open,
                            // which keeps the non-empty nickname that upload requires.
                            if (StringUtil.isEmpty(et_name.getText().toString())) {
                                Toast.makeText(context, "请输入你的昵称", Toast.LENGTH_SHORT).show();
                            } else {
                                tv_user_name.setText(et_name.getText().toString());
                                pop_dialog.dismiss();//隐藏对话框
                            }
                        }
                    });
                    break;
                case R.id.tv_user_sex:  // 选择性别
                    SelectSex();
                    break;
                case R.id.tv_user_born: // 选择生日
                    SelectBorn();
                    break;
            }
        }

        /**
         * Shows a list of three sex options; choosing one writes it into tv_user_sex, which upload
         * sends as user.sexType.
         */
        private void SelectSex() {
            // The list, its adapter and the popup are created only on the first call and reused
            // afterwards.
            if (popupWindow == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.group_list, null);
                lv_group = (ListView) view.findViewById(R.id.lvGroup);
                groups = new ArrayList<String>();
                groups.add("男");
                groups.add("女");
                groups.add("保密");
                GroupAdapter adapter = new GroupAdapter(MyDetailV2Activity.this, groups);
                lv_group.setAdapter(adapter);
                popupWindow = new PopupWindow(view, WindowManager
                        .LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return false;
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAtLocation(tv_user_sex, Gravity.CENTER, 0, 0);
            lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    tv_user_sex.setText(groups.get(position).toString());
                    // Colours the chosen row orange (255, 104, 0) and every other row black,
                    // reading the text view from the first child of each row layout.
                    for (int i = 0; i < groups.size(); i++) {
                        if (position == i) {
                            LinearLayout linearLayout = (LinearLayout) lv_group.getChildAt(i);
                            TextView tx = (TextView) linearLayout.getChildAt(0);
                            tx.setTextColor(Color.rgb(255, 104, 0));
                        } else {
                            LinearLayout linearLayout = (LinearLayout) lv_group.getChildAt(i);
                            TextView tx = (TextView) linearLayout.getChildAt(0);
                            tx.setTextColor(Color.rgb(0, 0, 0));
                        }
                    }
                    popupWindow.dismiss();
                }
            });
        }
    }

}
