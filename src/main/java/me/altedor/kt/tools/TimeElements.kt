/*
 * Plain mutable holder for the minute, hour, day, month and year parts of a moment, each starting
 * at zero.
 */
package me.altedor.kt.tools

class TimeElements {
    var minutes = 0
    var hour = 0
    var day = 0
    var month = 0
    var year = 0
}
