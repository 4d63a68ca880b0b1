/*
 * Shows a three-field form for a delivery address (receiver name, phone, address) and saves it to
 * the server. display fills the fields from an existing address and remembers it as select; the
 * save button validates that every field is filled, then posts to order.URL_addgoods, adding
 * address.id only when select has an id, so the same endpoint handles both create and update.
 * isCommit blocks repeat submissions until the handler gets the reply. On code "1" the host
 * activity gets result 190 and finishes; otherwise the server's msg or a default failure text is
 * toasted. display writes to the views, so it only works after onCreateView.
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
import android.widget.ImageView;

import com.bralazo.send.R;
import com.bralazo.send.config.Config;
import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressFragment extends BaseFragment {
    private ImageView mBtnSave;
    private EditText mEtUserName;
    private EditText mEtUserPhone;
    private EditText mEtUserAddress;
    private GoodsAddressEntity select;
    /**
     * Set true just before the request and cleared only when the CODE reply arrives; while it is
     * true, clicks on save are ignored.
     */
    private boolean isCommit;
    public GoodsAddressEntity getSelect() {
        return select;
    }

    public void setSelect(GoodsAddressEntity select) {
        this.select = select;
    }

    private OnComplateListener onComplateListener;

    public interface OnComplateListener {
        void onComplate();
    }


    public OnComplateListener getOnComplateListener() {
        return onComplateListener;
    }

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_addaddress, container, false);
        mBtnSave = (ImageView) view.findViewById(R.id.add_btn);
        mEtUserName= (EditText) view.findViewById(R.id.add_username_input);
        mEtUserPhone= (EditText) view.findViewById(R.id.add_userphone_input);
        mEtUserAddress=(EditText)view.findViewById(R.id.add_useraddress_input);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isCommit) {
                    addOpear();
                }
            }
        });
        // Fired at the end of onCreateView, after the EditTexts are bound, so a host can safely
        // call display from onComplate.
        if (onComplateListener != null) {
            onComplateListener.onComplate();
        }
        return view;
    }
    public void display(GoodsAddressEntity entity){
        // An entry without an id is ignored: the fields stay blank and select keeps its previous
        // value.
        if(entity==null||entity.getId()==null){
            return;
        }
        select =entity;
        mEtUserAddress.setText(entity.getUserAddress());
        mEtUserName.setText(entity.getUserName());
        mEtUserPhone.setText(entity.getUserPhone());


    }
    public void addOpear() {
        if(UiUtil.isEmpty(mEtUserName)){
            ToastUtils.show(getActivity(),"请填写收货人!");
            return;
        }
        if(UiUtil.isEmpty(mEtUserPhone)){
            ToastUtils.show(getActivity(),"请填写联系方式!");
            return;
        }
        if(UiUtil.isEmpty(mEtUserAddress)){
            ToastUtils.show(getActivity(),"请填写收货地址!");
            return;
        }
        isCommit=true;
        // select can also come from setSelect without display; any select that has an id turns the
        // save into an update of that id.
        if(select!=null&&select.getId()!=null){
            // Parameters are passed to HttpUtil.doPost as alternating key and value arguments; the
            // only difference from the branch below is the trailing address.id pair.
            HttpUtil.doPost(getActivity(), Config.serverInterface.order.URL_addgoods, CODE,handler,"address.userId",getUserInfo().getId(),"address.address", UiUtil.getEditTextContent(mEtUserAddress),"address.name",UiUtil.getEditTextContent(mEtUserName),"address.tel",UiUtil.getEditTextContent(mEtUserPhone), "address.id", select.getId());
        }else {
            HttpUtil.doPost(getActivity(), Config.serverInterface.order.URL_addgoods, CODE, handler, "address.userId", getUserInfo().getId(), "address.address", UiUtil.getEditTextContent(mEtUserAddress), "address.name", UiUtil.getEditTextContent(mEtUserName), "address.tel", UiUtil.getEditTextContent(mEtUserPhone));
        }
    }
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // isCommit is cleared before the activity check, so the button becomes usable again
            // even when the reply arrives after the fragment has left its activity.
            if(msg.what==CODE){
                isCommit=false;
                if(getActivity()==null){
                    return false;
                }
                // A null obj becomes the text "null", which reaches the JSON branch unless
                // StringUtil.isEmpty treats it as empty; there the parse throws and the catch
                // shows the failure toast.
                String str=String.valueOf(msg.obj);
                if(StringUtil.isEmpty(str)){
                    ToastUtils.show(getActivity(),"保存失败！");

                }else {
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject(str);
                        // getString throws when code is absent, which lands in the catch; a
                        // numeric 1 is returned as the string "1" and counts as success.
                        String code=jsonObject.getString("code");
                        if(StringUtil.isEmpty(code)||!code.equals("1")){
                            // A reply without a msg field also throws here and ends in the catch's
                            // generic failure toast.
                            String msgs=jsonObject.getString("msg");
                            if(StringUtil.isEmpty(msgs)){
                                msgs="保存失败";
                            }
                            ToastUtils.show(getActivity(),msgs);
                        }else {
                            getActivity().setResult(190 );
                            getActivity().finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.show(getActivity(),"保存失败！");
                    }

                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });
}
