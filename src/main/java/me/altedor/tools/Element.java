/*
 * Builds HTML markup as a tree, where each element has a tag name and either text content or child
 * elements, plus an optional id, CSS classes and attributes. toString renders the children
 * recursively and wraps the result in the element's own opening and closing tags. toBytes encodes
 * that text as UTF-8. Content and attribute values are inserted verbatim.
 */
package me.altedor.tools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Element{
private String tagName;
private Set<String> cssClasses = new HashSet<>();
private String id;
private String content;
private Map<String,String> attributes = new ConcurrentHashMap<>();
/**
 * Stays null when the element is built with content; toString then never reads it.
 */
private List<Element> childs;
public Element(String tagName,String content){
this.content = content;
this.tagName = tagName;
}

public Element(String tagName,List<Element> childs){
this.childs = childs;
this.tagName = tagName;
}

public byte[] toBytes(){
try {
return toString().getBytes("UTF-8");
}catch(Exception e){
throw new RuntimeException();
}
}

public void addCssClass(String clas){
clas = clas.trim();
if(clas.isEmpty()) throw new IllegalArgumentException();
cssClasses.add(clas);
}

public void removeCssClass(String clas){
clas = clas.trim();
if(clas.isEmpty()) throw new IllegalArgumentException();
cssClasses.remove(clas);
}

public void addAttribute(String key,String value){
key = key.trim();
if(key.isEmpty()) throw new IllegalArgumentException();
// A null value removes the key, since a ConcurrentHashMap cannot store null values.
if(value == null){
removeAtrribute(key);
return;
}
attributes.put(key,value);
}

public void removeAtrribute(String key){
key = key.trim();
if(key.isEmpty()) throw new IllegalArgumentException();
attributes.remove(key);
}

public void setId(String id){
// Null clears the id; a blank id is rejected.
if(id == null){
this.id = id;
return;
}
id = id.trim();
if(id.isEmpty()) throw new IllegalArgumentException();
this.id = id;
}

@Override
public String toString(){
String total = "";
// Content wins: an element with content ignores its children.
if(content != null){
return wrap(content);
}
for(Element element : childs){
total += element.toString();
}
return wrap(total);
}

private String wrap(String content){
String start = "<" + tagName;
String id = idIfAvailable();
String cssClasses = cssClassesIfAvailable();
String attributes = moreAttributes();
// Example: tag "p" with id "x" and class "a" renders as <p id="x" class="a" >text</p>, always with
// a space before ">".
start = start + id + cssClasses + attributes + " ";
String end = "</" + tagName + ">";
String content_ = content;
String total = start + ">" + content_ + end;
return total;
}

private String cssClassesIfAvailable(){
// Classes come from a HashSet, so their order in the attribute is not fixed.
if(cssClasses.size() > 0){
String clases = "";
for(String s : cssClasses){
clases += s + " ";
}
clases = clases.trim();
return" class=\"" + clases + "\"";
}
return "";
}

private String idIfAvailable(){
String id = null;
if(this.id != null){
id = " id=\"" + this.id + "\"";
}
return id == null ? "" : id;
}

private String moreAttributes(){
String moreAttributes = "";
if(attributes.size() > 0){
for(Map.Entry<String,String> entry : attributes.entrySet()){
moreAttributes += " " + entry.getKey() + "=\"" + entry.getValue() + "\"";
}

}
return moreAttributes;
}
}
