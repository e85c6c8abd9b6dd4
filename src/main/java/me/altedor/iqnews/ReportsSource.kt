/*
 * Pairs a source name, used as the key for its last-seen report URL, with reports whose first
 * entry updateSource treats as the newest.
 */
package me.altedor.iqnews

class ReportsSource(val name: String, val reports: List<ReportOutline>) {
}
