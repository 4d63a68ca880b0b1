/*
 * Holds the rating bar, text input, three photo slots and save button of a comment form, with no
 * save logic of its own. The host attaches listeners, shows chosen bitmaps and sets the rating
 * through the setters, and reads the text back with getEditInput. Every setter uses a view bound
 * in onCreateView, so the host must wait for onComplate, which fires once those views exist.
 */
package com.bralazo.send.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bralazo.send.R;
import com.bralazo.send.util.UiUtil;

import java.util.List;

/**评论Fragment
 */
public class CommentFragment extends BaseFragment {

    private RatingBar mRbar;
    private EditText mEtInput;
    private ImageView mIvOne;
    private ImageView mIvTwo;
    private ImageView mIvThree;
    private Button mBtnSave;

    private OnComplateListener onComplateListener;
    private List<Bitmap> bitmaps;
    private boolean isUpload;
    private int level = 5;
    private int statue = 1;


    public OnComplateListener getOnComplateListener() {
        return onComplateListener;
    }

    /**
     * Must be set before onCreateView runs, otherwise onComplate is never delivered.
     */
    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);

        mRbar = (RatingBar) view.findViewById(R.id.comment_rbar);
        mEtInput = (EditText) view.findViewById(R.id.comment_input);
        mIvOne = (ImageView) view.findViewById(R.id.comment_one);
        mIvTwo = (ImageView) view.findViewById(R.id.comment_two);
        mIvThree = (ImageView) view.findViewById(R.id.comment_three);
        mBtnSave = (Button) view.findViewById(R.id.comment_save);

        // Fires after all views are bound and before the view is returned to the framework.
        if (onComplateListener != null) onComplateListener.onComplate();

        return view;
    }

    public void setRbar(float rating) {
        mRbar.setRating(rating);
    }
    /**
     * Returns null, not an empty string, when the input is judged empty by UiUtil.isEmpty.
     */
    public String getEditInput() {
        String comment_input = null;
        if(!UiUtil.isEmpty(mEtInput)) {
            comment_input = UiUtil.getEditTextContent(mEtInput);
        }
        return comment_input;
    }

    public void setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        mRbar.setOnRatingBarChangeListener(listener);
    }

    public void setOneImageListner(View.OnClickListener listener) {
        mIvOne.setOnClickListener(listener);
    }

    public void setTwoImageListner(View.OnClickListener listener) {
        mIvTwo.setOnClickListener(listener);
    }

    public void setThreeImageListner(View.OnClickListener listener) {
        mIvThree.setOnClickListener(listener);
    }

    /**
     * A null bitmap clears the slot back to the empty frame drawable; a non-null one is drawn over
     * whatever background the slot already has.
     */
    public void setOneImageBitmap(Bitmap bmp) {
        if(bmp!=null) mIvOne.setImageBitmap(bmp);
        else {
            mIvOne.setImageBitmap(null);
            mIvOne.setBackgroundResource(R.drawable.kuang);
        }
    }

    public void setTwoImageBitmap(Bitmap bmp) {
        if(bmp!=null) mIvTwo.setImageBitmap(bmp);
        else {
            mIvTwo.setImageBitmap(null);
            mIvTwo.setBackgroundResource(R.drawable.kuang);
        }
    }

    public void setThreeImageBitmap(Bitmap bmp) {
        if(bmp!=null) mIvThree.setImageBitmap(bmp);
        else {
            mIvThree.setImageBitmap(null);
            mIvThree.setBackgroundResource(R.drawable.kuang);
        }
    }

    public void setOnSaveListener(View.OnClickListener listener) {
        mBtnSave.setOnClickListener(listener);
    }

    public interface OnComplateListener {
        void onComplate();
    }
}
