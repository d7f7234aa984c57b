/*
 * Carries doInBackground's result to onPostExecute: a code plus, for codes other than 100, the
 * message shown.
 */
package com.melvetro.gc.pay;

/**
 * 异步请求过程,需要传递到UI线程的消息
 *
 */
class TaskMessage {
	/**
	 * 错误码(具体说明)
	 * <li>100:下单成功</li>
	 * <li>200:下单失败(errorMessage中含错误信息)</li>
	 * <li>201:合作者信息错误(errorMessage中含错误信息)</li>
	 * <li>300:其他错误(errorMessage中含错误信息)</li>
	 */
	int errorcode;
	String errorMessage;
}
