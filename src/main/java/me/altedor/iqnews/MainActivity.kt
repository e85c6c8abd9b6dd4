package me.altedor.iqnews

/**
 * Three pages are shown; changing this alters how many pages the main screen offers.
 */
const val NUM_PAGES = 3
/**
 * Changing this id points settings at a new sheet, so earlier saved preferences would no longer be
 * read.
 */
const val APP_SETTINGS_ID = "application_general_setttings"
const val REPORT_IMAGE = "me.mustapps.iqnew.IMAGE_r"
const val URL_KEY = "me.altedor.iqnews.URL"
