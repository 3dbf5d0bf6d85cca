package com.melmera.service;

/**
 * 业务同步执行接口
 * 
 */
public abstract interface IDataService {
	/**
	 * 启动
	 */
	public abstract void start();

	/**
	 * 开始状态
	 */
	public abstract boolean isStarted();

	/**
	 * 关闭
	 */
	public abstract void stop();

}
