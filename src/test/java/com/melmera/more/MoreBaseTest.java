/*
 * Robolectric tests for the base data screens on MainMenu's fifth tab: departments, warehouses,
 * product categories, payment modes and products. manage drives each kind of base data through the
 * same cycle of a refused empty save, two adds, a rename and a delete. After each change it
 * reopens the list from BaseSet and checks the row count. The product test covers typed and
 * scanned codes, refusal of a duplicate code, search by name and by pinyin initials, editing, soft
 * deletion, and load-more under a search.
 */
package com.melmera.more;

import static com.melmera.souz.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.melmera.comm.SelectProductStruct;
import com.melmera.scan.MipcaActivityCapture;
import com.melmera.souz.App;
import com.melmera.souz.MainMenu;
import com.melmera.souz.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 更多选项卡: 基础设置 (部门, 仓库, 商品类别, 基础资料) 和商品资料 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreBaseTest {
	@Rule
	public final TestRule server = App.server();
	MainMenu menu;

	@Before
	public void up() {
		menu = App.tab(App.signedInOffline(), 4);
	}

	@Test
	public void baseSettingsAreAddedEditedAndDeleted() {
		App.click(menu, R.id.baseset);
		BaseSet set = App.follow(menu, BaseSet.class);
		// Departments start with 总部 as ID 1, so the adds become 2 and 3. Then 2 is renamed 销售部2
		// and 3 is deleted, leaving two rows.
		manage(set, R.id.dept, DeptList.class, DeptAdd.class, DeptEdit.class, R.id.deptname, R.id.bsitem, R.id.deldept, "部门名称不能为空！", "销售部");
		assertEquals("1/总部,2/销售部2", query("select group_concat(ID||'/'||DeptName) from dept"));
		manage(set, R.id.warehouse, WarehouseList.class, WarehouseAdd.class, WarehouseEdit.class, R.id.warehousename, R.id.warehouseitem, R.id.delwarehouse, "仓库名称不能为空！", "仓库");
		assertEquals("1/总仓,2/仓库2", query("select group_concat(WarehouseID||'/'||WarehouseName) from warehouse"));
		// Categories start empty, so the two adds get codes from 1001 and only the renamed first
		// one remains.
		manage(set, R.id.productstruct, ProductStructList.class, ProductStructAdd.class, ProductStructEdit.class, R.id.sortname, R.id.bsitem, R.id.delproductstruct, "类别名称不能为空！", "类别");
		assertEquals("1001/类别2", query("select group_concat(StructCode||'/'||SortName) from product_struct"));
		// Payment modes already use keys up to 4 (赊账), so the adds take 5 and 6. The filter >3
		// then shows the existing 4 beside the renamed 5.
		manage(set, R.id.paymentmode, BaseResourceList.class, BaseResourceAdd.class, BaseResourceEdit.class, R.id.tagsubvalue, R.id.bsitem, R.id.delbaseresource, "名称不能为空！", "资料");
		assertEquals("4/赊账,5/资料2", query("select group_concat(TagSubKey||'/'||TagSubValue) from base_resource where TagName='PaymentMode' and TagSubKey>3"));
	}

	@Test
	public void productsAreAddedTypedOrScannedSearchedEditedAndDeleted() {
		exec("insert into product_struct(StructCode,SortName) values('1001','饮料'),('1002','零食')");
		App.click(menu, R.id.product);
		ProductList list = App.follow(menu, ProductList.class);
		// This first save has no code and is refused; the same add page stays open to be filled
		// in.
		ProductAdd add = newAdd(list, ProductAdd.class);
		App.click(add, R.id.add_save);
		assertEquals("商品编码不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.productid, "6901");
		// Category row 0 is 饮料 (1001).
		list = product(add, "可口可乐", 0, "3");

		add = newAdd(list, ProductAdd.class);
		App.click(add, R.id.scanbarcode);
		// The scan button starts the capture screen. Its result extra is fed back and fills the
		// code field.
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6902"));
		assertEquals("6902", text(add, R.id.productid));
		App.type(add, R.id.productname, "乐事薯片");
		App.click(add, R.id.add_save);
		// With code and name set but no category, the save is refused. product then picks row 1,
		// 零食 (1002).
		assertEquals("商品类别不能为空！", ShadowToast.getTextOfLatestToast());
		list = product(add, "乐事薯片", 1, "6.5");
		assertEquals(2, rows(list));

		add = newAdd(list, ProductAdd.class);
		App.type(add, R.id.productid, "6901");
		// Reusing code 6901 is refused: the page stays open, product returns null and the table
		// still holds only the first two products.
		product(add, "百事可乐", 0, "3");
		assertEquals("新增失败，该条码已存在。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals("6901/可口可乐/1001/饮料,6902/乐事薯片/1002/零食", query("select group_concat(ProductID||'/'||ProductName||'/'||PSID||'/'||PSName) from product"));

		App.type(list, R.id.searchCondition, "可口");
		assertEquals(1, rows(list));
		tap(list, R.id.productitem, 0);
		ProductEdit edit = App.follow(list, ProductEdit.class);
		assertEquals("可口可乐", text(edit, R.id.productname));
		App.type(edit, R.id.productname, "零度可乐");
		App.type(edit, R.id.saleprice, "3.5");
		App.click(edit, R.id.add_save);
		list = App.follow(edit, ProductList.class);
		assertEquals("零度可乐/3.5", query("select ProductName||'/'||SalePrice from product where ProductID='6901'"));
		// Searching ldkl, the initials of the new name, finds the edited product, so the key text
		// follows the rename.
		App.type(list, R.id.searchCondition, "ldkl");
		assertEquals(1, rows(list));
		App.draw(list);
		tap(list, R.id.productitem, 0);
		edit = App.follow(list, ProductEdit.class);
		App.click(edit, R.id.delproduct);
		answer(AlertDialog.BUTTON_POSITIVE);
		list = App.follow(edit, ProductList.class);
		assertEquals(1, rows(list));
		// Deleting only sets UseFlag to 0: the row stays in the table but leaves the list.
		assertEquals("0", query("select UseFlag from product where ProductID='6901'"));
		// Typing and then clearing the search still shows one row, so the deleted product stays
		// hidden with no filter.
		App.type(list, R.id.searchCondition, "乐");
		App.type(list, R.id.searchCondition, "");
		assertEquals(1, rows(list));
		// load-more goes on with the search
		for (int i = 10; i < 31; i++) {
			// i from 10 to 30 inserts 21 rows whose KeysContent holds 饼干. The first page shows 20
			// and load-more adds the 21st, so 21 rows are reached only when the second page keeps
			// the 饼干 filter.
			exec("insert into product(ProductID,ProductName,UnitName,SalePrice,UseFlag,KeysContent) values(?,?,'包',2,1,?)", "X" + i, "饼干" + i, "X" + i + "饼干");
		}
		App.type(list, R.id.searchCondition, "饼干");
		App.loadMore(list);
		assertEquals(21, rows(list));
	}

	/** 填完商品其余各项并保存, 类别在 SelectProductStruct 中选第 struct 行; 保存后回到新打开的商品列表 */
	private static ProductList product(ProductAdd add, String name, int struct, String price) {
		App.type(add, R.id.productname, name);
		pick(add, R.id.select_ps, SelectProductStruct.class, R.id.bsitem, struct);
		App.type(add, R.id.unitname, "瓶");
		App.type(add, R.id.saleprice, price);
		App.type(add, R.id.batchprice, price);
		App.click(add, R.id.add_save);
		// A finishing page means the save went through. A refused save returns null and leaves the
		// add page open.
		return add.isFinishing() ? App.follow(add, ProductList.class) : null;
	}

	/**
	 * 基础设置的一类资料: 空名称被拒, 新增两行 (名称为 hint 加序号), 把第一行改名 (加 "2"),
	 * 删掉第二行, 删除后打开的列表只少了这一行.
	 */
	private static <L extends Activity> void manage(BaseSet set, int entry, Class<L> listClass, Class<? extends Activity> addClass,
			Class<? extends Activity> editClass, int name, int item, int del, String refused, String hint) {
		// n is the starting row count, so the new rows sit at indexes n and n+1, after the
		// existing ones.
		L list = open(set, entry, listClass);
		int n = rows(list);
		Activity add = newAdd(list, addClass);
		App.click(add, R.id.add_save);
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			// The first round reuses the page already opened for the refused save.
			add = i == 0 ? add : newAdd(list, addClass);
			App.type(add, name, hint + i);
			App.click(add, R.id.add_save);
			assertTrue(add.isFinishing());
		}
		list = open(set, entry, listClass);
		assertEquals(n + 2, rows(list));
		// Row n is the first added row, hint0, and it is renamed hint2.
		Activity edit = edit(list, n, item, editClass);
		assertEquals(hint + 0, text(edit, name));
		App.type(edit, name, hint + 2);
		App.click(edit, R.id.add_save);
		assertTrue(edit.isFinishing());
		// Row n+1, hint1, is deleted after the confirmation dialog is accepted.
		edit = edit(open(set, entry, listClass), n + 1, item, editClass);
		App.click(edit, del);
		answer(AlertDialog.BUTTON_POSITIVE);
		list = App.follow(edit, listClass);
		assertEquals(n + 1, rows(list));
		// The list row shows the name under the same view id as the edit field.
		assertEquals(hint + 2, text(row(list, n), name));
	}

	/**
	 * Clicks the BaseSet entry and follows to the list it starts, giving a freshly loaded list
	 * after each change.
	 */
	private static <L extends Activity> L open(BaseSet set, int entry, Class<L> list) {
		App.click(set, entry);
		return App.follow(set, list);
	}

	private static <T extends Activity> T newAdd(Activity list, Class<T> add) {
		App.click(list, R.id.newadd);
		return App.follow(list, add);
	}

	/**
	 * Taps the row at index by its item view id and follows to the edit page.
	 */
	private static <T extends Activity> T edit(Activity list, int index, int item, Class<T> edit) {
		tap(list, item, index);
		return App.follow(list, edit);
	}

}
