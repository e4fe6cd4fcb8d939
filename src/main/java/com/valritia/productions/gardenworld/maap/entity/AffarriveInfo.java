package com.valritia.productions.gardenworld.maap.entity;

/**
 * One card punch of a day (the affarrive part of TeacherDailInfo), the same record as AffleaveInfo.
 */
public class AffarriveInfo extends AffleaveInfo {
}
