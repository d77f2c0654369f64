/*
 * Callback contract for consult requests: one method receives the parsed result, the other an
 * error message, each echoing connecttype.
 */
package com.valrarix.doctor.net.consult;

import com.valrarix.doctor.entity.consult.ConsultEntity;

public interface ConsultNet {
	
	/** 获取数据成功 **/
	public abstract void paddingData(ConsultEntity consult, int connecttype);
	
	/** 获取数据错误 **/
	public abstract void error(String message, int connecttype);
	
}
