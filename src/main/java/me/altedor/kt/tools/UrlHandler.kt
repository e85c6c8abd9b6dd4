/*
 * Holds a URL string and joins a path onto it with exactly one slash between them, returning a new
 * UrlHandler.
 */
package me.altedor.kt.tools

class UrlHandler(val url : String) {

    fun getPaths() = mutableListOf<String>()

    fun newUrl(path : String):UrlHandler{
        val tempUrl = url.trim()
        val tempPath = path.trim()
        if(url.endsWith("/")) if(tempPath.startsWith("/")) return UrlHandler(url + tempPath.substring(1))
            else return UrlHandler(url + tempPath)
        else if(tempPath.startsWith("/")) return UrlHandler(url + tempPath)
        else return UrlHandler(tempUrl + "/" + tempPath)
    }

    fun hasScheme() : Boolean {
        // A scheme counts only when "://" appears after the first character.
        return url.trim().indexOf("://",0) > 0
    }

    override fun toString(): String {
        return url
    }

    fun getHost() = ""
    fun getScheme() = ""
}
