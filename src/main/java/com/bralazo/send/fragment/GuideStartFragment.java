/*
 * Renders one page of the guide screen from resource ids passed in its arguments, and moves on to
 * MainActivity when tapped. newsInstance packs the ids into a Bundle, onCreate reads them back,
 * and onCreateView applies them to the inflated layout. Tapping the intent text on any page, or
 * the intro image on the page with select 3, starts MainActivity and finishes the hosting
 * activity.
 */
package com.bralazo.send.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.activity.MainActivity;

/**
 * 欢迎页面的Fragment
 */
public class GuideStartFragment extends Fragment {
	

	public final static String EXTRA_ICON = "com.mingteng.icon";
	public final static String EXTRA_SELECT = "com.mingteng.select";
	public final static String EXTRA_INTRO = "com.mingteng.intro";
	public final static String EXTRA_RLICON = "com.mingteng.rlicon";

	private int mIcon;
	private int mSelect;
	private int mIntro;
	private int rlicon;

	private TextView mTvIntent;
	private ImageView mIvIntro;
	private RelativeLayout rl_guide_bg;

	/**
	 * Stores the values in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, so onCreate can read them back.
	 */
	public static GuideStartFragment newsInstance(int rl_bg, int icon,
			int intro, int select) {
		GuideStartFragment fragment = new GuideStartFragment();

		Bundle args = new Bundle();
		args.putInt(EXTRA_RLICON, rl_bg);
		args.putInt(EXTRA_ICON, icon);
		args.putInt(EXTRA_INTRO, intro);
		args.putInt(EXTRA_SELECT, select);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null for a fragment not built through newsInstance, so these reads
		// depend on that factory.
		rlicon = getArguments().getInt(EXTRA_RLICON);
		mIcon = getArguments().getInt(EXTRA_ICON);
		mIntro = getArguments().getInt(EXTRA_INTRO);
		mSelect = getArguments().getInt(EXTRA_SELECT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_guide, container, false);

		mTvIntent = (TextView) view.findViewById(R.id.guide_intent);
		mIvIntro = (ImageView) view.findViewById(R.id.guide_intro);
		rl_guide_bg = (RelativeLayout) view.findViewById(R.id.rl_guide_bg);
		// 如果不相等，说明设置过状态信息
		if (mIntro != -1) {
			// The passed intro id is not displayed; any value other than -1 switches to the fixed
			// ok icon.
			mIvIntro.setImageResource(R.drawable.icon_guide_ok);
		}

		// For mSelect 0 to 3 the background becomes rlicon; any other value keeps the layout's own
		// background.
		if (mSelect == 0) {
			rl_guide_bg.setBackgroundResource(rlicon);
		}

		else if (mSelect == 1) {
			rl_guide_bg.setBackgroundResource(rlicon);
		}
		
		else if (mSelect == 2) {
			rl_guide_bg.setBackgroundResource(rlicon);
		}
		
		else if (mSelect == 3) {
			rl_guide_bg.setBackgroundResource(rlicon);
		}

		// Only the page with mSelect 3 makes the intro image a button.
		if (mSelect == 3) {
			mIvIntro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
				}
			});
		}

		mTvIntent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// finish() removes the guide activity, so pressing back in MainActivity does not
				// return to it.
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			}
		});

		return view;
	}

}
