/*
 * Menu screen whose rows each open a settings list. setEntry binds a row to an activity class; the
 * six base-resource rows all open BaseResourceList and differ only in the TagName extra they pass.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melmera.souz.R;

/**
 * 基础设置: 部门、仓库、商品分类, 以及各类基础资料(base_resource, 按 TagName 分类)的入口.
 */
public class BaseSet extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_set);

		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		setEntry(R.id.dept, DeptList.class, null);
		setEntry(R.id.warehouse, WarehouseList.class, null);
		setEntry(R.id.productstruct, ProductStructList.class, null);
		//各界面用 SelectBaseResource 选取的基础资料
		setEntry(R.id.paymentmode, BaseResourceList.class, "PaymentMode");//付款方式
		setEntry(R.id.transportmode, BaseResourceList.class, "TransportMode");//运输方式
		setEntry(R.id.source, BaseResourceList.class, "Source");//客户来源
		setEntry(R.id.priority, BaseResourceList.class, "Priority");//任务优先级
		setEntry(R.id.reportsort, BaseResourceList.class, "ReportSort");//汇报类别
		setEntry(R.id.ponderance, BaseResourceList.class, "Ponderance");//公告重要程度
	}

	//点一行打开 cls, TagName 不为空时作为 BaseResourceList 的 "TagName" 传入
	private void setEntry(int id, final Class cls, final String tagName) {
		// The row is looked up by id and cast, so every id passed here must belong to a
		// RelativeLayout in base_set, or the cast fails.
		RelativeLayout row = (RelativeLayout) findViewById(id);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(BaseSet.this, cls);
				// A null tagName sends no extra at all, as in the dept, warehouse and
				// product-structure rows.
				if (tagName != null) {
					it.putExtra("TagName", tagName);
				}
				startActivity(it);
			}
		});
	}
}
