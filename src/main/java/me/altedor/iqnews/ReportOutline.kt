/*
 * Holds one report's title, image URL, date, description and link, and converts it to and from
 * java.util.Properties, so an outline can be saved and rebuilt.
 */
package me.altedor.iqnews

import java.util.Properties

class ReportOutline(
    val title: String,
    val image: String,
    val date: String,
    val description: String,
    val reportUrl: String
) {

    /**
     * Property constructor creates new data object from Properties instance
     */
    constructor(properties: Properties) : this(
        properties.getProperty("title"),
        properties.getProperty("image"),
        properties.getProperty("date"),
        properties.getProperty("description"),
        properties.getProperty("reportUrl")
    )

    /**
     * Converting object to java.util.Properties
     */
    public fun asProperties(): Properties {
        // Each value goes under its field's name, the same keys the Properties constructor reads,
        // so passing this result back to that constructor gives the same five field values.
        val properties = Properties()
        properties.put("title", title)
        properties.put("image", image)
        properties.put("date", date)
        properties.put("description", description)
        properties.put("reportUrl", reportUrl)

        return properties
    }
}
