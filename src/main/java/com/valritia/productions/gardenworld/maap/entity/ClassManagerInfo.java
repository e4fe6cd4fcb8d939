package com.valritia.productions.gardenworld.maap.entity;

/**
 * A class (GradeClass row) in the class-management list: the same row as StatisticsInfo.
 */
public class ClassManagerInfo extends StatisticsInfo {
}
