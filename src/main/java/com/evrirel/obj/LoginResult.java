/*
 * A serializable bean for login response values, where every field is a String with a plain getter
 * and setter. Nothing is validated, parsed or defaulted, so nulls and empty strings pass through
 * unchanged and callers must interpret and convert the values themselves.
 */
package com.evrirel.obj;

import java.io.Serializable;

/**
 * Implementing Serializable lets the whole object travel as one value, for example in an Intent
 * extra or a Bundle, and every field is a String, which is itself serializable.
 */
public class LoginResult implements Serializable {
	private String userId;
	private String userClass;
	private String loginState;	// 登陆结果
	private String companyName;
	private String commCode ;//保险公司，公司代码
	private String subCommCode ;//下级保险人的公司代码
	private String bxcomCode ;//保险公司，下级保险人的公司代码
	/**
	 * Both percentage fields are strings as well, so turning them into numbers, and handling a
	 * non-numeric value, falls to whoever reads them.
	 */
	private String payPercentage;
	private String realPayPercentage;
	public String getPayPercentage() {
		return payPercentage;
	}

	public void setPayPercentage(String payPercentage) {
		this.payPercentage = payPercentage;
	}

	public String getRealPayPercentage() {
		return realPayPercentage;
	}

	public void setRealPayPercentage(String realPayPercentage) {
		this.realPayPercentage = realPayPercentage;
	}
	public String getLoginState() {
		return loginState;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setLoginState(String loginState) {
		this.loginState = loginState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserClass() {
		return userClass;
	}

	public void setUserClass(String userClass) {
		this.userClass = userClass;
	}
	public String getCommCode() {
		return commCode;
	}
	public void setCommCode(String commCode) {
		this.commCode = commCode;
	}
	public String getBxcomCode() {
		return bxcomCode;
	}
	public void setBxcomCode(String bxcomCode) {
		this.bxcomCode = bxcomCode;
	}
	public String getSubCommCode() {
		return subCommCode;
	}
	public void setSubCommCode(String subCommCode) {
		this.subCommCode = subCommCode;
	}

}
