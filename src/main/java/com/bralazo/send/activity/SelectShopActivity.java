/*
 * Lets the user pick a shop by walking down four levels in one container: a top list, then a city
 * level, an area level and finally the shops in that area. Each pick hides the current fragment,
 * shows the next one and adds the step to the back stack, so Back returns one level. Fragments are
 * created on first use and afterwards reused with new parameters and a direct onResume call. The
 * chosen shop returns to the caller as the shopid extra with MainFragment.RESULT, and a search
 * started from the search field also ends this screen through onActivityResult.
 */
package com.bralazo.send.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.entity.SelectShopEntity;
import com.bralazo.send.fragment.AreaShopFragment;
import com.bralazo.send.fragment.AreaShopListFragment;
import com.bralazo.send.fragment.CityShopFragment;
import com.bralazo.send.fragment.MainFragment;
import com.bralazo.send.fragment.SelectShopFragment;
import com.bralazo.send.view.AppNavigation;
import com.umeng.analytics.MobclickAgent;

public class SelectShopActivity extends FragmentActivity{

	private AppNavigation navigation;
	private FragmentManager fm;
	private SelectShopFragment shopFragment;
	private CityShopFragment cityFragment;
	private AreaShopFragment areaFragment;
	private AreaShopListFragment areaShopListFragment;
	private TextView mTvBar;
	/**
	 * Request code for the search screen; onActivityResult does not check it.
	 */
	public static final int EXTRA_REQUEST = 188;
	public static final int EXTRA_RESULT = 189;
	
	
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
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_shop);
		this.navigation=(AppNavigation) findViewById(R.id.single_navigation); 
		this.mTvBar=(TextView) findViewById(R.id.selectshop_navigation);
		navigation.setTitle("选择店铺");
		findViewById(R.id.selectshop_search_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it=new Intent(SelectShopActivity.this, SearchShopActivity.class);
				startActivityForResult(it, EXTRA_REQUEST);
			}
		});
		addShopFragment();
	}
	
	public void addShopFragment() {
		this.fm=getSupportFragmentManager();
		// Looks for an existing fragment first, by its tag since later steps share the container,
		// so that a re-created activity does not stack a second copy in the container.
		shopFragment=(SelectShopFragment) fm.findFragmentByTag("shop");
		if(shopFragment==null){
			shopFragment=new SelectShopFragment();
			FragmentTransaction ft=fm.beginTransaction();
			ft.add(R.id.single_content, shopFragment, "shop").commitAllowingStateLoss();
		}
		// Set on both paths, so a fragment found after re-creation also gets a listener. The
		// commit above is asynchronous, so this listener is in place before a new fragment runs
		// its lifecycle.
		shopFragment.setOnComplateListener(new SelectShopFragment.OnComplateListener() {
			@Override
			public void onComplate() {
				// When the fragment reports onComplate, its data load is started here.
				shopFragment.loadData();
			}

			@Override
			public void onSelectItem(SelectShopEntity shop) {
				  // The city level gets level 2 and the shop's id as parent, and the shop's name
				  // becomes both its title and the bar text.
				  mTvBar.setText(shop.getName());
				  FragmentTransaction ft=fm.beginTransaction();
					if(cityFragment!=null&&cityFragment.isAdded()){
						cityFragment.setLevel(String.valueOf(2));
						cityFragment.setPid(String.valueOf(shop.getId()));
						cityFragment.setTitle(shop.getName());
						// A reused fragment gets the new values through its setters and is then
						// sent onResume directly rather than by the framework.
						cityFragment.onResume();
					}else{
						cityFragment=CityShopFragment.instance(String.valueOf(2), String.valueOf(shop.getId()),shop.getName());
						ft.add(R.id.single_content, cityFragment);
					}
					// Hiding rather than replacing keeps the shop fragment and its state alive
					// under the city level; popping the back stack reverses the hide and show.
					ft.hide(shopFragment).show(cityFragment);
					ft.addToBackStack(null);
					// commitAllowingStateLoss does not throw if state was already saved, but a
					// step committed then may be lost on restore.
					ft.commitAllowingStateLoss();
					// Set again on every shop pick so the nested listeners read the current
					// fragments; each deeper listener is only created once the level above has
					// been chosen.
					cityFragment.setOnComplateListener(new CityShopFragment.OnComplateListener() {
						@Override
						public void onSelectItem(SelectShopEntity city) {
							// The bar joins cityFragment's title with the city name. The area
							// fragment below is handed cityFragment's title, not the city name, so
							// after area C the bar shows that same title followed by C.
							mTvBar.setText(cityFragment.getTitle()+city.getName());
							FragmentTransaction ft=fm.beginTransaction();
							if(areaFragment!=null&&areaFragment.isAdded()){
								areaFragment.setLevel(String.valueOf(3));
								areaFragment.setPid(String.valueOf(city.getId()));
								areaFragment.setTitle(cityFragment.getTitle());
								areaFragment.onResume();
							}else{
								areaFragment=AreaShopFragment.instance(String.valueOf(3), String.valueOf(city.getId()),cityFragment.getTitle());
								ft.add(R.id.single_content, areaFragment);
							}
							ft.hide(cityFragment).show(areaFragment);
							ft.addToBackStack(null);
							ft.commitAllowingStateLoss();
							areaFragment.setOnComplateListener(new AreaShopFragment.OnComplateListener() {
								@Override
								public void onSelectItem(SelectShopEntity entiy) {
									mTvBar.setText(areaFragment.getTitle()+entiy.getName());
									FragmentTransaction ft=fm.beginTransaction();
									if(areaShopListFragment!=null&&areaShopListFragment.isAdded()){
										// The area shop list is opened with fixed menu and sort
										// values and the picked area's id.
										areaShopListFragment.setMenuId("11");
										areaShopListFragment.setSort("1");
										areaShopListFragment.setAreaId(String.valueOf(entiy.getId()));
										areaShopListFragment.onResume();
									}else{
										areaShopListFragment=AreaShopListFragment.instance("11", "1",String.valueOf(entiy.getId()));
										ft.add(R.id.single_content, areaShopListFragment);
									}
									ft.hide(areaFragment).show(areaShopListFragment);
									ft.addToBackStack(null);
									ft.commitAllowingStateLoss();
									areaShopListFragment.setOnComplateListener(new AreaShopListFragment.OnComplateListener() {
										@Override
										public void onSelectItem(AreaShopListEntity area) {
											// putExtra accepts the whole AreaShopListEntity only
											// because that type is Serializable or Parcelable.
											Intent intent = new Intent();
											intent.putExtra("shopid", area);
											// RESULT is the result code the caller has to check for;
											// the extra holds the whole selected entity.
											setResult(MainFragment.RESULT, intent);
											finish();
										}
										@Override
										public void onComplate() {
											areaShopListFragment.loadData();
										}
									});
								}
								@Override
								public void onComplate() {
									areaFragment.load();
								}
							});
						}
						@Override
						public void onComplate() {
							cityFragment.load();
						}
					});
				}
		});
	}

	// pass the search screen's result straight back to the caller
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code and data are forwarded, including a cancel with null data, and the
		// screen closes whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode, data);
		finish();
	}
}
