/*
 * Holds the identity of the logged-in user (userid, organid, machno) and twenty-seven long values,
 * one for each data kind named in the field comments. Every field is private and read or written
 * only through its own getter and setter, which store and return the value as given, with no
 * checks. Nothing in this class ties the fields together or sets them to anything.
 */
package com.melmera.service;

public class DataVO {

	/**
	 * The three String fields stay null until their setters are called.
	 */
	private String userid;		//当前登录用户
	private String organid;		//当前登录用户的组织机构编号
	private String machno;		//当前登录用户手机注册时的硬件编号
	
	/**
	 * Each long field starts at 0, so a data kind that was never set reads back as 0.
	 */
	private long iOrganSynchrono;//组织机构信息
	private long iProductStructSynchrono;//商品结构管理
	private long iProductSynchrono;//商品信息
	private long iProductStockpileSynchrono;//仓库商品存量表
	private long iCustomerSynchrono;//客户信息
	private long iSaleOrderSynchrono;//销售订单
	private long iAfficheSynchrono;//公告
	private long iBaseResourceSynchrono;//基础数据
	private long iDeptSynchrono;//部门
	private long iPayableSynchrono;//应付账款
	private long iProductIncomeSynchrono;//商品盘点 盈亏记录
	private long iProviderSynchrono;//供应商
	private long iPurchaseIncomeSynchrono;//采购收货
	private long iPurchaseWithdrawSynchrono;//采购退货
	private long iReceivableSynchrono;//应收账款
	private long iRoleSynchrono;//角色信息
	private long iRolePowerSynchrono;//角色权限
	private long iShipmentBillSynchrono;//发货清单
	private long iStockCheckSynchrono;//库存盘单
	private long iStockMoveSynchrono;//库存调拨单
	private long iTaskSynchrono;//任务
	private long iUsersSynchrono;//用户信息
	private long iWarehouseSynchrono;//仓库信息
	private long iWithdrawSynchrono;//销售退货
	private long iWorkReportSynchrono;//销售报表
	private long iFuncModeSynchrono;//系统菜单
	private long iMoneyLogSynchrono;//资金日志
	/**
	 * Each accessor only returns or assigns its field.
	 */
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOrganid() {
		return organid;
	}
	public void setOrganid(String organid) {
		this.organid = organid;
	}
	public String getMachno() {
		return machno;
	}
	public void setMachno(String machno) {
		this.machno = machno;
	}
	/**
	 * Accessor names keep the field's leading lowercase i after get or set, as in
	 * getiOrganSynchrono.
	 */
	public long getiOrganSynchrono() {
		return iOrganSynchrono;
	}
	public void setiOrganSynchrono(long iOrganSynchrono) {
		this.iOrganSynchrono = iOrganSynchrono;
	}
	public long getiProductStructSynchrono() {
		return iProductStructSynchrono;
	}
	public void setiProductStructSynchrono(long iProductStructSynchrono) {
		this.iProductStructSynchrono = iProductStructSynchrono;
	}
	public long getiProductSynchrono() {
		return iProductSynchrono;
	}
	public void setiProductSynchrono(long iProductSynchrono) {
		this.iProductSynchrono = iProductSynchrono;
	}
	public long getiProductStockpileSynchrono() {
		return iProductStockpileSynchrono;
	}
	public void setiProductStockpileSynchrono(long iProductStockpileSynchrono) {
		this.iProductStockpileSynchrono = iProductStockpileSynchrono;
	}
	public long getiCustomerSynchrono() {
		return iCustomerSynchrono;
	}
	public void setiCustomerSynchrono(long iCustomerSynchrono) {
		this.iCustomerSynchrono = iCustomerSynchrono;
	}
	public long getiSaleOrderSynchrono() {
		return iSaleOrderSynchrono;
	}
	public void setiSaleOrderSynchrono(long iSaleOrderSynchrono) {
		this.iSaleOrderSynchrono = iSaleOrderSynchrono;
	}
	public long getiAfficheSynchrono() {
		return iAfficheSynchrono;
	}
	public void setiAfficheSynchrono(long iAfficheSynchrono) {
		this.iAfficheSynchrono = iAfficheSynchrono;
	}
	public long getiBaseResourceSynchrono() {
		return iBaseResourceSynchrono;
	}
	public void setiBaseResourceSynchrono(long iBaseResourceSynchrono) {
		this.iBaseResourceSynchrono = iBaseResourceSynchrono;
	}
	public long getiDeptSynchrono() {
		return iDeptSynchrono;
	}
	public void setiDeptSynchrono(long iDeptSynchrono) {
		this.iDeptSynchrono = iDeptSynchrono;
	}
	public long getiPayableSynchrono() {
		return iPayableSynchrono;
	}
	public void setiPayableSynchrono(long iPayableSynchrono) {
		this.iPayableSynchrono = iPayableSynchrono;
	}
	public long getiProductIncomeSynchrono() {
		return iProductIncomeSynchrono;
	}
	public void setiProductIncomeSynchrono(long iProductIncomeSynchrono) {
		this.iProductIncomeSynchrono = iProductIncomeSynchrono;
	}
	public long getiProviderSynchrono() {
		return iProviderSynchrono;
	}
	public void setiProviderSynchrono(long iProviderSynchrono) {
		this.iProviderSynchrono = iProviderSynchrono;
	}
	public long getiPurchaseIncomeSynchrono() {
		return iPurchaseIncomeSynchrono;
	}
	public void setiPurchaseIncomeSynchrono(long iPurchaseIncomeSynchrono) {
		this.iPurchaseIncomeSynchrono = iPurchaseIncomeSynchrono;
	}
	public long getiPurchaseWithdrawSynchrono() {
		return iPurchaseWithdrawSynchrono;
	}
	public void setiPurchaseWithdrawSynchrono(long iPurchaseWithdrawSynchrono) {
		this.iPurchaseWithdrawSynchrono = iPurchaseWithdrawSynchrono;
	}
	public long getiReceivableSynchrono() {
		return iReceivableSynchrono;
	}
	public void setiReceivableSynchrono(long iReceivableSynchrono) {
		this.iReceivableSynchrono = iReceivableSynchrono;
	}
	public long getiRoleSynchrono() {
		return iRoleSynchrono;
	}
	public void setiRoleSynchrono(long iRoleSynchrono) {
		this.iRoleSynchrono = iRoleSynchrono;
	}
	public long getiRolePowerSynchrono() {
		return iRolePowerSynchrono;
	}
	public void setiRolePowerSynchrono(long iRolePowerSynchrono) {
		this.iRolePowerSynchrono = iRolePowerSynchrono;
	}
	public long getiShipmentBillSynchrono() {
		return iShipmentBillSynchrono;
	}
	public void setiShipmentBillSynchrono(long iShipmentBillSynchrono) {
		this.iShipmentBillSynchrono = iShipmentBillSynchrono;
	}
	public long getiStockCheckSynchrono() {
		return iStockCheckSynchrono;
	}
	public void setiStockCheckSynchrono(long iStockCheckSynchrono) {
		this.iStockCheckSynchrono = iStockCheckSynchrono;
	}
	public long getiStockMoveSynchrono() {
		return iStockMoveSynchrono;
	}
	public void setiStockMoveSynchrono(long iStockMoveSynchrono) {
		this.iStockMoveSynchrono = iStockMoveSynchrono;
	}
	public long getiTaskSynchrono() {
		return iTaskSynchrono;
	}
	public void setiTaskSynchrono(long iTaskSynchrono) {
		this.iTaskSynchrono = iTaskSynchrono;
	}
	public long getiUsersSynchrono() {
		return iUsersSynchrono;
	}
	public void setiUsersSynchrono(long iUsersSynchrono) {
		this.iUsersSynchrono = iUsersSynchrono;
	}
	public long getiWarehouseSynchrono() {
		return iWarehouseSynchrono;
	}
	public void setiWarehouseSynchrono(long iWarehouseSynchrono) {
		this.iWarehouseSynchrono = iWarehouseSynchrono;
	}
	public long getiWithdrawSynchrono() {
		return iWithdrawSynchrono;
	}
	public void setiWithdrawSynchrono(long iWithdrawSynchrono) {
		this.iWithdrawSynchrono = iWithdrawSynchrono;
	}
	public long getiWorkReportSynchrono() {
		return iWorkReportSynchrono;
	}
	public void setiWorkReportSynchrono(long iWorkReportSynchrono) {
		this.iWorkReportSynchrono = iWorkReportSynchrono;
	}
	public long getiFuncModeSynchrono() {
		return iFuncModeSynchrono;
	}
	public void setiFuncModeSynchrono(long iFuncModeSynchrono) {
		this.iFuncModeSynchrono = iFuncModeSynchrono;
	}
	/**
	 * The last pair of accessors, for the money log value; any new long field would need its own
	 * pair like this one.
	 */
	public long getiMoneyLogSynchrono() {
		return iMoneyLogSynchrono;
	}
	public void setiMoneyLogSynchrono(long iMoneyLogSynchrono) {
		this.iMoneyLogSynchrono = iMoneyLogSynchrono;
	}
	

	
}
