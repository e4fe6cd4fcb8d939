/*
 * Serializable bean for an account entry: id, nkId and nkName, account id and name, plus a nested
 * SwitchGrdenPopOtherInfo under pubAccount. The setters store references as given, so the nested
 * object is shared with whoever passed it in.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class SwitchGrdenPopInfo implements Serializable {
	private String id;
	private String nkId;
	private String accountname;
	private String accountId;
	/**
	 * Java serialization writes this nested object too, so its type must also be serializable
	 * whenever the field is non-null.
	 */
	private SwitchGrdenPopOtherInfo pubAccount;
	private String nkName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNkId() {
		return nkId;
	}

	public void setNkId(String nkId) {
		this.nkId = nkId;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public SwitchGrdenPopOtherInfo getPubAccount() {
		return pubAccount;
	}

	public void setPubAccount(SwitchGrdenPopOtherInfo pubAccount) {
		this.pubAccount = pubAccount;
	}
	

	public String getNkName() {
		return nkName;
	}

	public void setNkName(String nkName) {
		this.nkName = nkName;
	}
	

	@Override
	public String toString() {
		// Leaves out pubAccount, so log output never shows the nested object's contents.
		return "SwitchGrdenPopInfo [id=" + id + ", nkId=" + nkId
				+ ", accountname=" + accountname + ", accountId=" + accountId
				+ ", nkName=" + nkName + "]";
	}

}
