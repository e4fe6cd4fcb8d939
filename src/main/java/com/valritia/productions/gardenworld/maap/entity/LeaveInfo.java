package com.valritia.productions.gardenworld.maap.entity;

/**
 * One card punch of a day (the leave part of TeacherDailInfo), the same record as AffleaveInfo.
 */
public class LeaveInfo extends AffleaveInfo {
}
