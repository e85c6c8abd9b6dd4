package me.altedor.iqnews

/**
 * Category ids passed to ReportsModel; each must stay distinct.
 */
const val TECHNOLOGY_NEWS = 1
const val LOCAL_NEWS = 2
const val WORLD_NEWS = 3
const val SPORT_NEWS = 4
const val BUSSINESS_NEWS = 5
