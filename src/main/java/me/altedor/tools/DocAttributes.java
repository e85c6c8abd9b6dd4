/*
 * Pairs an element found by Doc with its parsed attributes, each name mapped to its value words;
 * the map is exposed as a read-only view, and getAttribute returns the stored list.
 */
package me.altedor.tools;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DocAttributes {
	
	private Doc doc;
	private Map<String, List<String>> attributes;
	
	public DocAttributes(Doc doc, Map<String, List<String>> attributes){
		this.doc = doc;
		this.attributes = attributes;
	}
	
	public Doc getDoc(){
		return doc;
	}
	
	public List<String> getAttribute(String attrName){
		return attributes.get(attrName);
	}
	
	public Map<String, List<String>> getAllAttributes(){
		return Collections.unmodifiableMap(attributes);
	}

}
