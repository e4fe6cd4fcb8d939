package com.valritia.productions.gardenworld.maap.entity;

/**
 * One card punch of a day (the arrive part of TeacherDailInfo), the same record as AffleaveInfo.
 */
public class ArriveInfo extends AffleaveInfo {
}
