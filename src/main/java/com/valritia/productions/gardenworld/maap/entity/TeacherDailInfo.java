/*
 * Serializable bean that groups four nested record objects (affarrive, affleave, arrive, leave)
 * with two string fields, attmode and datatype. Any part left unset stays null, and reading
 * through a null part throws NullPointerException, so callers check each part before use.
 */
package com.valritia.productions.gardenworld.maap.entity;

import java.io.Serializable;

public class TeacherDailInfo implements Serializable {
	/**
	 * Java serialization writes each nested object too, so their types must be serializable
	 * whenever these fields are non-null.
	 */
	private AffarriveInfo affarrive;
	private String attmode;
	private String datatype;
	private AffleaveInfo affleave;
	private ArriveInfo arrive;
	private LeaveInfo leave;

	public LeaveInfo getLeave() {
		return leave;
	}

	public void setLeave(LeaveInfo leave) {
		this.leave = leave;
	}

	public AffarriveInfo getAffarrive() {
		return affarrive;
	}

	public void setAffarrive(AffarriveInfo affarrive) {
		this.affarrive = affarrive;
	}

	public String getAttmode() {
		return attmode;
	}

	public void setAttmode(String attmode) {
		this.attmode = attmode;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public AffleaveInfo getAffleave() {
		return affleave;
	}

	public void setAffleave(AffleaveInfo affleave) {
		this.affleave = affleave;
	}

	public ArriveInfo getArrive() {
		return arrive;
	}

	public void setArrive(ArriveInfo arrive) {
		this.arrive = arrive;
	}

	@Override
	public String toString() {
		// Calls each nested object's own toString through concatenation; unset parts print as
		// null.
		return "TeacherDailInfo [affarrive=" + affarrive + ", affleave="
				+ affleave + ", attmode=" + attmode + ", datatype=" + datatype
				+ ", arrive=" + arrive + ", leave=" + leave + "]";
	}

}
