/*
 * Declares an empty class that has no members or behavior.
 */
package me.altedor.kt.tools

class ViewData
