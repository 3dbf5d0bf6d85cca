/*
 * Builds a five-tab bottom bar at start and swaps the fragment in the content area on each tap.
 * Each tab view carries its index in its tag, which the shared click handler passes to showTab;
 * showTab creates a fresh fragment every time and moves the mark image to the chosen tab.
 */
package com.melmera.souz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.service.DataService;

/**
 * 登录后的主菜单: 底部五个选项卡(日常, 销售, 采购, 仓库, 更多), 点选项卡在 realtabcontent 中换上对应的 Fragment.
 * 同时启动后台数据同步服务 DataService.
 */
public class MainMenu extends FragmentActivity {
	//各选项卡对应的Fragment
	private Class fragmentArray[] = {MainDailyManage.class, MainSaleManage.class, MainPurchaseManage.class,
			MainWarehouseManage.class, MainMoreManage.class};
	//选项卡文字
	private String textArray[] = {"日常", "销售", "采购", "仓库", "更多"};
	//各选项卡的图标, 选中的显示标记
	private ImageView imageViews[] = new ImageView[5];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);

		//启动数据同步服务, 它从 iSaleUserNamePwd 读取登录时保存的用户名、密码和 organid
		startService(new Intent(this, DataService.class));

		LinearLayout tabbar = (LinearLayout) findViewById(R.id.tabbar);
		// fragmentArray, textArray and imageViews are indexed together, so all three must keep the
		// same length, five here.
		for (int i = 0; i < fragmentArray.length; i++) {
			View v = getLayoutInflater().inflate(R.layout.tab_item_view, tabbar, false);
			imageViews[i] = (ImageView) v.findViewById(R.id.imageview);
			TextView textview = (TextView) v.findViewById(R.id.textview);
			textview.setText(textArray[i]);
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTab((Integer) v.getTag());
				}
			});
			tabbar.addView(v);
		}
		showTab(0);
	}

	/** 显示第 index 个选项卡的 Fragment, 并标出选中的选项卡 */
	public void showTab(int index) {
		// A new instance is created on every tap; nothing of the fragment previously shown is
		// reused.
		Fragment fragment = Fragment.instantiate(this, fragmentArray[index].getName());
		getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, fragment).commit();
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setImageResource(i == index ? R.drawable.green_mark : R.drawable.space);
		}
	}
}
