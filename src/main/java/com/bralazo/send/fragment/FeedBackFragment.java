/*
 * Collects feedback text and, if it is non-empty, hides the form, shows a spinner and posts the
 * text with the user's phone number to the server. The reply arrives on the handler, which
 * restores the form, parses the JSON into a BaseEntity and shows the server's message. A code of 1
 * also finishes the activity. An empty or unparsable reply produces a failure toast instead.
 */
package com.bralazo.send.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

/**
 * 意见反馈
 *
 */
public class FeedBackFragment extends BaseFragment {

    /** 意见输入框 **/
    private EditText mEtInput;
    /** 提交按钮 **/
    private TextView mTvCommit;
    /**
     * 进度加载框
     */
    private ProgressBar mPbar;

    /**
     * 主体内容区域
     */
    private LinearLayout mLlContent;

    /**
     * 加载页面
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        mEtInput = (EditText) view.findViewById(R.id.feedback_input);
        mTvCommit = (TextView) view.findViewById(R.id.feedback_commit);
        mPbar = (ProgressBar) view.findViewById(R.id.feedback_bar);
        mLlContent = (LinearLayout) view.findViewById(R.id.feedback_content);

        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交意见反馈
                boolean empty = UiUtil.isEmpty(mEtInput);
                if (empty) {
                    ToastUtils.show(getActivity(), "请输入您宝贵的意见和建议!");
                } else {
                    // 隐藏内容主体，显示进度条
                    mLlContent.setVisibility(View.GONE);
                    mPbar.setVisibility(View.VISIBLE);
                    // 提交到服务端
                    String content = UiUtil.getEditTextContent(mEtInput);
                    sendCommitData(content);
                }
            }
        });

        return view;
    }

    /**
     * 提交意见反馈
     *
     * @param content
     */
    private void sendCommitData(String content) {
        // The phone number is sent under the feedback.email name and the text under
        // feedback.content. The reply comes back to the handler with what set to CODE.
        HttpUtil.doPost(getActivity(),
                "https://203.0.113.10/kls/in/general!feedback",
                CODE, handler, "p", "a", "feedback.email",
                getUserInfo().getPhone(), "feedback.content", content);
    }

    /**
     * Created together with the fragment, so replies are handled on the thread that created it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the fragment is detached, a late reply is ignored because there is no activity
            // for toasts or finishing.
            if (getActivity() == null) {
                return false;
            }
            // 隐藏等待条，显示内容主体
            mPbar.setVisibility(View.GONE);
            mLlContent.setVisibility(View.VISIBLE);
            int what = msg.what;
            switch (what) {
                case CODE:// 提交意见反馈
                    String json = String.valueOf(msg.obj);
                    System.out.println("JSON：" + json);
                    if (StringUtil.isEmpty(json)) {
                        ToastUtils.show(getActivity(), "提交意见失败！");
                    } else {
                        BaseEntity entity = null;
                        try {
                            // Malformed JSON is caught and leaves entity null, which leads to the
                            // failure toast below.
                            entity = new Gson().fromJson(json, BaseEntity.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (null != entity) {
                            // On code 1, finish is requested and the server's message is still
                            // shown.
                            if (entity.getCode() == 1) {
                                getActivity().finish();
                            }
                            ToastUtils.show(getActivity(),
                                    entity.getMsg());
                        } else {
                            ToastUtils.show(getActivity(), "提交意见失败！");
                        }

                    }
                    break;
            }
            return false;
        }
    });
}
