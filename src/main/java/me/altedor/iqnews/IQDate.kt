/*
 * Date helper fixed to an English Iraqi locale and the GMT+3 zone.
 */
package me.altedor.iqnews

import java.util.Locale
import me.altedor.kt.tools.DateHelper

class IQDate : DateHelper(Locale("EN", "IQ"), "GMT+3")
