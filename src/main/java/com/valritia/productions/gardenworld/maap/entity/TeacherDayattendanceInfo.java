/*
 * Serializable bean for one attendance record with twenty-two fields: identity and child details,
 * morning and afternoon arrival and leave times, record date and time, and several int status
 * values. Every value passes through its getter and setter unchanged, and times and dates are kept
 * as strings with no parsing. Nothing ties the fields together, so a caller can, for example, set
 * leaveTime without arrivedTime.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class TeacherDayattendanceInfo implements Serializable {
	/**
	 * Upper-case field; by the JavaBeans naming rule getOWNER yields the property name OWNER
	 * unchanged, since its first two letters are capitals.
	 */
	private String OWNER;
	private String afternoonarrivetime;
	/**
	 * The field and its accessors keep the spelling afternoonlevetime, and any name-based mapping
	 * must match it exactly.
	 */
	private String afternoonlevetime;
	private String arrivedTime;
	private String attendance;
	private String child_head;
	private String child_name;
	private String child_no;
	private String id;
	/**
	 * isEarly, isLate, manual, signin, signout and type are ints, so each reads as zero until set,
	 * and a zero cannot be told apart from a value that was never supplied.
	 */
	private int isEarly;
	private int isLate;
	/**
	 * leave is a String here, unlike the LeaveInfo object that TeacherDailInfo holds under the
	 * same name.
	 */
	private String leave;
	private String leaveTime;
	private int manual;
	private String manual_state;
	private String recDate;
	private String recTime;
	private String sickness;
	private int signin;
	private int signout;
	private String temporary_date;
	private int type;

	public String getOWNER() {
		return OWNER;
	}

	public void setOWNER(String oWNER) {
		// Assigns without this because the parameter oWNER differs from the field OWNER only in
		// case, so the two names do not clash.
		OWNER = oWNER;
	}

	public String getAfternoonarrivetime() {
		return afternoonarrivetime;
	}

	public void setAfternoonarrivetime(String afternoonarrivetime) {
		this.afternoonarrivetime = afternoonarrivetime;
	}

	public String getAfternoonlevetime() {
		return afternoonlevetime;
	}

	public void setAfternoonlevetime(String afternoonlevetime) {
		this.afternoonlevetime = afternoonlevetime;
	}

	public String getArrivedTime() {
		return arrivedTime;
	}

	public void setArrivedTime(String arrivedTime) {
		this.arrivedTime = arrivedTime;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getChild_head() {
		return child_head;
	}

	public void setChild_head(String child_head) {
		this.child_head = child_head;
	}

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public String getChild_no() {
		return child_no;
	}

	public void setChild_no(String child_no) {
		this.child_no = child_no;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsEarly() {
		return isEarly;
	}

	public void setIsEarly(int isEarly) {
		this.isEarly = isEarly;
	}

	public int getIsLate() {
		return isLate;
	}

	public void setIsLate(int isLate) {
		this.isLate = isLate;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public int getManual() {
		return manual;
	}

	public void setManual(int manual) {
		this.manual = manual;
	}

	public String getManual_state() {
		return manual_state;
	}

	public void setManual_state(String manual_state) {
		this.manual_state = manual_state;
	}

	public String getRecDate() {
		return recDate;
	}

	public void setRecDate(String recDate) {
		this.recDate = recDate;
	}

	public String getRecTime() {
		return recTime;
	}

	public void setRecTime(String recTime) {
		this.recTime = recTime;
	}

	public String getSickness() {
		return sickness;
	}

	public void setSickness(String sickness) {
		this.sickness = sickness;
	}

	public int getSignin() {
		return signin;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public int getSignout() {
		return signout;
	}

	public void setSignout(int signout) {
		this.signout = signout;
	}

	public String getTemporary_date() {
		return temporary_date;
	}

	public void setTemporary_date(String temporary_date) {
		this.temporary_date = temporary_date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Dumps all twenty-two fields in declaration order; null strings appear as null and unset
		// ints as 0.
		return "TeacherDayattendanceInfo [OWNER=" + OWNER
				+ ", afternoonarrivetime=" + afternoonarrivetime
				+ ", afternoonlevetime=" + afternoonlevetime + ", arrivedTime="
				+ arrivedTime + ", attendance=" + attendance + ", child_head="
				+ child_head + ", child_name=" + child_name + ", child_no="
				+ child_no + ", id=" + id + ", isEarly=" + isEarly + ", isLate="
				+ isLate + ", leave=" + leave + ", leaveTime=" + leaveTime
				+ ", manual=" + manual + ", manual_state=" + manual_state
				+ ", recDate=" + recDate + ", recTime=" + recTime
				+ ", sickness=" + sickness + ", signin=" + signin
				+ ", signout=" + signout + ", temporary_date="
				+ temporary_date + ", type=" + type + "]";
	}

}
