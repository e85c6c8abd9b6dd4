/*
 * Extracts elements of a given tag from an HTML-like string by plain indexOf scanning, with no
 * parser. Each Doc holds a tag name, the raw text between that element's opening and closing tags,
 * and any nested elements of the same tag. The private scanners pair "<tag" with "</tag" and
 * recurse when another opening of the same tag comes before the next close. Each level hands back
 * a DocFind with what it found and the index of the enclosing close tag. The static helpers strip
 * tags and decode a fixed set of entities.
 */
package me.altedor.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Doc {

	/**
	 * Raw inner text of the element. toString returns it and the public find methods search it.
	 */
	private String document;
	public String root() {
		return rootTag;
	}
	/**
	 * Tag name the element was found by; set by the constructor and never changed.
	 */
	private String rootTag;
	
	/**
	 * Nested elements of the same tag, in document order, filled only when the element is
	 * constructed.
	 */
	private final List<Doc> childList = new ArrayList<>();
	
	public Doc(String rootTag, String document){
		this.document = document;
		this.rootTag = rootTag;
	}
	
	/**
	 * The entries are copied into this element's own list, so later changes to the caller's list
	 * do not reach it; null means no children.
	 */
	public Doc(String rootTag, String document, List<Doc> childList){
		this.document = document;
		this.rootTag = rootTag;
		if(childList != null)
			this.childList.addAll(childList);
	}
	
	/**
	 * Adds no attributes; e.g. wrap("b") on a Doc whose text is "x" gives "<b>x</b>".
	 */
	public String wrap(String tag) {
		return "<" + tag + ">" + this.toString() + "</" + tag + ">";
	}
	
	/**
	 * Only elements at the outermost level come back here. Nested same-tag elements are reachable
	 * through each result's childList, and the returned endIndex is ignored.
	 */
	public List<Doc> findTopTag(String tag){
		return find(tag, this.document, 0).childList;
	}
	
	/**
	 * For "<a><a>x</a></a>" with tag "a": the outer opening at 0 sees another "<a" at 3 before the
	 * close at 7, so it recurses from 3. The inner element gets text "x" and hands back 11, the
	 * next "</a". The outer element then takes text "<a>x</a>" from 3 to 11 and keeps the inner
	 * Doc as its child.
	 */
	private DocFind find(String tag, String doc, int startPoint){
        String open_tag = "<" + tag;
        String close_tag = "</" + tag;
        
        List<Doc> docList = new ArrayList<>();
        int lastPoint = 0;
        final int docLen = doc.length();
        
        while(startPoint < docLen){
	        int start = doc.indexOf(open_tag, startPoint);
	        if(start < 0)
	        	break;
	        
	        // Moving past "<tag" keeps the next two searches from finding this same opening again.
	        startPoint = start + open_tag.length();
	        
	        int next_link_start = doc.indexOf(open_tag, startPoint );
	        int end_finish = doc.indexOf(close_tag, startPoint );
	        
	        DocFind docFind = null;
	        
	        // The check is "> 0" rather than ">= 0"; an element whose closing tag is missing
	        // (end_finish -1) is skipped and the search goes on after its opening tag.
	        if(next_link_start > 0 && next_link_start < end_finish){
	        	// The nested call consumes every sibling at the deeper level and returns the close
	        	// tag that follows them, which is taken as this element's own close.
	        	docFind = find(tag, doc, next_link_start);
	        	end_finish = docFind.endIndex;
	        }
	        if(end_finish < 0)
	        	continue;
	        
	        // The opening tag is taken to end at the first '>' after it, and the content starts
	        // just past that.
	        int end_tag = doc.indexOf(">", start);
	        
	        String child = doc.substring(end_tag+1, end_finish) ;
	        
	        Doc isf = new Doc(tag, child, (docFind != null) ? docFind.childList: null);
			docList.add( isf );
	        
	        // After an element, the next close is compared with the next opening. If the close
	        // comes first, or no opening is left, this level has ended and that close index is
	        // returned to the caller as its endIndex.
	        startPoint = end_finish + 1;
	        lastPoint = doc.indexOf(close_tag, startPoint);
	        next_link_start = doc.indexOf(open_tag, startPoint );
	        
	        if(lastPoint < next_link_start || next_link_start < 0)
	        	break;
	        
	        // Holds the resume position; it is returned only if the loop then exits without taking
	        // another element.
	        lastPoint = startPoint;
        }
        
		return new DocFind(docList, lastPoint);
	}
	
	/**
	 * 
	 * @param tag elementin nimi
	 */
	@SuppressWarnings("unused")
	public List<DocAttributes> findAttributesOfTag(String tag, boolean withoutClosingTag){
		// Pass true for self-closing elements such as "<img .../>". Attribute records from nested
		// matches are included too, not just the outermost ones.
		return this.findAllAttributesOfTag(tag, this.document, 0, withoutClosingTag).allAttr;
	}

	/**
	 * One level's scan result. childList holds the elements found at that level and endIndex the
	 * close position for the caller. allChilds and allAttr hold flattened lists from every depth.
	 * The shorter constructors leave the later fields null.
	 */
	static public class DocFind {
		
		public int getEndIndex() {
			return endIndex;
		}
		public List<Doc> getAllChilds() {
			return allChilds;
		}
		public List<DocAttributes> getAllAttr() {
			return allAttr;
		}
		public List<Doc> getChildList() {
			return childList;
		}
		/**
		 * 
		 * @param childList a list of single tag
		 * @param endIndex of this tag
		 */
		private DocFind(List<Doc> childList, int endIndex){
			this.childList = childList;
			this.endIndex = endIndex;
		}
		private List<Doc> childList;
		private int endIndex;
		private List<Doc> allChilds;
		private List<DocAttributes> allAttr;
		
		private DocFind(List<Doc> childList, int endIndex, List<Doc> allChilds){
			this.childList = childList;
			this.endIndex = endIndex;
			this.allChilds = allChilds;
		}
		
		private DocFind(List<Doc> childList, int endIndex, List<Doc> allChilds, List<DocAttributes> allAttr){
			this.childList = childList;
			this.endIndex = endIndex;
			this.allChilds = allChilds;
			this.allAttr = allAttr;
		}
		
	}
	
	public DocFind findAllAttributesOfTag(String tag, String doc, int startPoint, boolean withoutClosingTag){
        String open_tag = "<" + tag;
        // With withoutClosingTag the "close" is the "/>" of the element itself, so end_finish
        // marks the end of each opening tag.
        String close_tag = withoutClosingTag ? "/>" : "</" + tag;
        
        
        List<Doc> docList = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        List<DocAttributes> allAttrList = new ArrayList<>();
        
        int lastPoint = 0;
        final int docLen = doc.length();
        final int openTagLen = open_tag.length();
        
        while(startPoint < docLen){
	        int start = doc.indexOf(open_tag, startPoint);
	        if(start < 0)
	        	break;
	        
	        startPoint = start + openTagLen;
	        
	        int next_link_start = doc.indexOf(open_tag, startPoint );
	        int end_finish = doc.indexOf(close_tag, startPoint );
	        
	        DocFind docFind = null;
	        
	        if(next_link_start > 0 && next_link_start < end_finish){
	        	// Whatever the nested scan found at all depths is merged here before this
	        	// element's own record.
	        	docFind = findAllAttributesOfTag(tag, doc, next_link_start, withoutClosingTag);
	        	end_finish = docFind.endIndex;
	        	if(docFind != null && docFind.allChilds != null){
	        		childList.addAll(docFind.allChilds);
	        		allAttrList.addAll(docFind.allAttr);
	        	}
	        }
	        
	        // Ending at "/>" keeps the slash out of the attribute text of a self-closing tag.
	        int end_tag = doc.indexOf(withoutClosingTag ? "/>" : ">", start);
	        if(end_tag>0){
	        	// Text between the tag name and the end of the opening tag; for '<img
	        	// src="a.png"/>' and tag "img" it is ' src="a.png"'.
	        	String attrStr = doc.substring(start+ openTagLen, end_tag);
	        	Map<String, List<String>> attributes = getAttributesFrom(attrStr);
	        	// self-closing tags have no content, so the tag start is compared instead
	        	int contentStart = withoutClosingTag ? start : end_tag + 1;
	        	// A negative end_finish, meaning no close was found, fails this test too, so no
	        	// record is made.
	        	if(contentStart < end_finish){
			        String content = withoutClosingTag ? "" : doc.substring(contentStart, end_finish);
			        Doc isf = new Doc(tag, content, (docFind != null) ? docFind.childList: null);
					docList.add( isf );
			        childList.add( isf );
			        allAttrList.add( new DocAttributes(isf, attributes) );
	        	}
	        }
	        
	        startPoint = end_finish + 1;
	        lastPoint = doc.indexOf(close_tag, startPoint);
	        next_link_start = doc.indexOf(open_tag, startPoint );
	        
	        if(lastPoint < next_link_start || next_link_start < 0)
	        	break;
	        
	        lastPoint = startPoint;
        }
        
		// docList keeps only this level's elements, while childList and allAttrList carry matches
		// from every depth.
		return new DocFind(docList, lastPoint, childList, allAttrList);
	}
	
	/**
	 * Flattened result across all depths: each element is listed before the nested elements found
	 * inside it, so "<a><a>x</a></a>" gives the outer Doc and then the inner one.
	 */
	public List<Doc> findTag(String tag){
		return this.findAll(tag, this.document, 0).allChilds;
	}
	
	private DocFind findAll(String tag, String doc, int startPoint){
        String open_tag = "<" + tag;
        String close_tag = "</" + tag;
        
        
        List<Doc> docList = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        
        int lastPoint = 0;
        final int docLen = doc.length();
        
        while(startPoint < docLen){
	        int start = doc.indexOf(open_tag, startPoint);
	        if(start < 0)
	        	break;
	        
	        startPoint = start + open_tag.length();
	        
	        int next_link_start = doc.indexOf(open_tag, startPoint );
	        int end_finish = doc.indexOf(close_tag, startPoint );
	        
	        DocFind docFind = null;
	        
	        if(next_link_start > 0 && next_link_start < end_finish){
	        	docFind = findAll(tag, doc, next_link_start);
	        	end_finish = docFind.endIndex;
	        }
	        if(end_finish < 0)
	        	continue;
	        
	        int end_tag = doc.indexOf(">", start);
	        
	        String child = doc.substring(end_tag+1, end_finish) ;
	        
	        Doc isf = new Doc(tag, child, (docFind != null) ? docFind.childList: null);
			docList.add( isf );
	        // The outer element is added first and its nested matches after it, which gives the
	        // outer-first order findTag returns.
	        childList.add( isf );
	        if(docFind != null && docFind.allChilds != null)
	        	childList.addAll( docFind.allChilds );
	        
	        startPoint = end_finish + 1;
	        lastPoint = doc.indexOf(close_tag, startPoint);
	        next_link_start = doc.indexOf(open_tag, startPoint );
	        
	        if(lastPoint < next_link_start || next_link_start < 0)
	        	break;
	        
	        lastPoint = startPoint;
        }
        
		return new DocFind(docList, lastPoint, childList);
	}
	
	/**
	 * A match needs the attribute, and, if value is not null, one whitespace-separated part equal
	 * to it; class="btn big" matches the value "big".
	 */
	public List<Doc> findTagByAttribute(String tag, String attribute, String value){
		return this.findAllByAttribute(tag, this.document, 0, attribute, value).allChilds;
	}
	
	/**
	 * 
	 * @param value If a null will lookup for a matching attribute in spite of value
	 */
	private DocFind findAllByAttribute(String tag, String doc, int startPoint, String attribute, String value){
        String open_tag = "<" + tag;
        String close_tag = "</" + tag;
        
        
        List<Doc> docList = new ArrayList<>();
        List<Doc> childList = new ArrayList<>();
        
        int lastPoint = 0;
        final int docLen = doc.length();
        final int openTagLen = open_tag.length();
        
        while(startPoint < docLen){
	        int start = doc.indexOf(open_tag, startPoint);
	        if(start < 0)
	        	break;
	        
	        startPoint = start + openTagLen;
	        
	        int next_link_start = doc.indexOf(open_tag, startPoint );
	        int end_finish = doc.indexOf(close_tag, startPoint );
	        
	        DocFind docFind = null;
	        
	        if(next_link_start > 0 && next_link_start < end_finish){
	        	docFind = findAllByAttribute(tag, doc, next_link_start, attribute, value);
	        	end_finish = docFind.endIndex;
	        	// Nested matches are added before the element containing them, so in this list
	        	// inner elements precede outer ones, unlike findTag.
	        	if(docFind != null && docFind.allChilds != null && end_finish >= 0)
	        		childList.addAll(docFind.allChilds);
	        }
	        if(end_finish < 0)
	        	continue;
	        
	        int end_tag = doc.indexOf(">", start);
	        
	        if(end_tag>0){
	        	String attrStr = doc.substring(start+ openTagLen, end_tag);
	        	Map<String, List<String>> attributes = getAttributesFrom(attrStr);
	        	// Null when the element lacks the attribute; such an element is skipped, but
	        	// nested matches already added above stay.
	        	List<String> attr = attributes.get(attribute);
	        	
	        	if(attr != null && (value==null || this.isHaveValue(value, attr))) {
	        		String content = doc.substring((end_tag+1), end_finish) ;
		        
			        Doc isf = new Doc(tag, content, (docFind != null) ? docFind.childList: null);
					docList.add( isf );
			        childList.add( isf );
	        	}
	        }
	        
	        startPoint = end_finish + 1;
	        lastPoint = doc.indexOf(close_tag, startPoint);
	        next_link_start = doc.indexOf(open_tag, startPoint );
	        
	        if(lastPoint < next_link_start || next_link_start < 0)
	        	break;
	        
	        lastPoint = startPoint;
        }
        
		return new DocFind(docList, lastPoint, childList);
	}
	
	/**
	 * Each part is trimmed and compared exactly, so the match is case-sensitive.
	 */
	private boolean isHaveValue(String value, List<String> values){
		for(String s: values){
			if(s.trim().equals(value))
				return true;
		}
		return false;
	}
	
	/**
	 * Values that UrlHosts.isUrl accepts are kept as one entry; any other value is split on single
	 * spaces, so class="a b" becomes ["a", "b"].
	 */
	private Map<String, List<String>> getAttributesFrom(String attrStr){
		
		Map<String, List<String>> attributes = new ConcurrentHashMap<>();
		
		Map<String, String> attr = getAttributes3(attrStr);
		
		for(Map.Entry<String, String> e: attr.entrySet()){
			String val = e.getValue();
			List<String> val2 = UrlHosts.isUrl(val)? Arrays.asList(val): Arrays.asList(val.split(" "));
			attributes.put( e.getKey(), val2 );
		}
		
		return attributes;
	}
	
	/**
	 * Attribute parsing goes through AttributesFinder; being an inner class, it needs this Doc
	 * instance.
	 */
	private Map<String, String> getAttributes3(String attrStr){
		AttributesFinder attrFinder = new AttributesFinder(attrStr);
		return attrFinder.getAttributes();
	}
	
	/**
	 * Splits on '=' and treats each piece as "value nextKey". A quoted value may run over several
	 * pieces while doAppendToValue is set.
	 */
	private Map<String, String> getAttributes(String attrStr){
		
		String[] attrRawArr = attrStr.split("=");
		
		Map<String, String> attrMap = new ConcurrentHashMap<>();
		
		String key = "";
		String value = "";
		String quotation = "";
		boolean doAppendToValue = false;
		for(String s: attrRawArr){
			s = s.trim();
			if(s.isEmpty())
				continue;
			if(!key.isEmpty()){
				if( doAppendToValue ){
					int lastIndex = s.lastIndexOf(quotation);
					int lastIspaIndex = s.indexOf(" ", lastIndex);
					if(!s.endsWith(quotation) && lastIspaIndex <= lastIndex) {
						value += s;
					} else {
						if(lastIndex <= 1){
							if(lastIndex == 1)
								value = "";
							else if(lastIndex == 0)
								value = value.substring(1);
						} else {
							value = value.substring(1, lastIndex);
						}
						attrMap.put(key, value);
						if(lastIspaIndex < 0){
							String lastVal = s.substring(lastIspaIndex).trim();
							String[] lastValArr = lastVal.split(" ");
							List<String> lastValList = new ArrayList<String>();
							for(String s2: lastValArr){
								if(!s2.trim().isEmpty())
									lastValList.add(s2);
							}
							
							if(lastValArr.length > 1){
								int boolLen = lastValList.size()-1;
								for(int i=0;i<boolLen;i++){
									attrMap.put(lastValList.get(i), "true");
								}
							}
							
							if(!lastValList.get(0).trim().isEmpty())
								key = lastValList.get(lastValList.size()-1);
							else
								key = "";
						}else{
							key = "";
						}
						value = "";
						quotation = "";
						doAppendToValue = false;
					}
				} else if( s.startsWith("\"") || s.startsWith("'") ){
					quotation = s.charAt(0) + "";
					value += s;
					int lastIndex = s.lastIndexOf(quotation, 1);
					int lastIspaIndex = s.indexOf(" ", lastIndex);
					if(!s.endsWith(quotation) && lastIspaIndex <= lastIndex) {
						doAppendToValue = true;
					} else {
						attrMap.put(key, lastIndex <= 1 ? (lastIndex==1 ? "" : value.substring(1)) : value.substring(1, lastIndex));
						if(lastIspaIndex > 0){
							String lastVal = s.substring(lastIspaIndex).trim();
							String[] lastValArr = lastVal.split(" ");
							List<String> lastValList = new ArrayList<String>();
							for(String s2: lastValArr){
								if(!s2.trim().isEmpty())
									lastValList.add(s2);
							}
							
							if(lastValArr.length > 1){
								int boolLen = lastValList.size()-1;
								for(int i=0;i<boolLen;i++){
									attrMap.put(lastValList.get(i), "true");
								}
							}
							
							if(!lastValList.get(0).trim().isEmpty())
								key = lastValList.get(lastValList.size()-1);
							else
								key = "";
						}else{
							key = "";
						}
						value = "";
						quotation = "";
						doAppendToValue = false;
					}
				} else {
					attrMap.put(key, s);
					key = "";
				}
			} else {
				// In a key-only piece, every word but the last is a bare attribute stored as
				// "true", and the last word waits for the value in the next piece.
				String[] keyArr = s.split(" ");
				
				List<String> keyArrList = new ArrayList<String>();
				for(String s2: keyArr){
					if(!s2.trim().isEmpty())
						keyArrList.add(s2);
				}
				
				if(keyArr.length > 1){
					int boolLen = keyArrList.size()-1;
					for(int i=0;i<boolLen;i++){
						attrMap.put(keyArrList.get(i), "true");
					}
				}
				
				if(!keyArrList.get(0).trim().isEmpty())
					key = keyArrList.get(keyArrList.size()-1);
				else
					key = "";
			}
		}
		// A key left at the end had no value after it, so it is stored as a bare attribute.
		if(!key.isEmpty())
			attrMap.put(key, "true");
		return attrMap;
	}
	
	/**
	 * Works backwards from the end, cutting at the space before each '='. For "a=1 b=2" the result
	 * is ["b=2", "a=1"], last pair first.
	 */
	private List<String> getAttributes2(String attrStr){
		attrStr = attrStr.trim();
		attrStr.split(" ");
		
		int searchEnd = attrStr.length();
		int lastEq;
		
		int spaceBefore = 0;
		String attribute = "";
		List<String> ls = new ArrayList<String>();
		
		while(true){
			lastEq = attrStr.lastIndexOf("=", searchEnd);
			if( lastEq > -1 ){
				spaceBefore = attrStr.lastIndexOf(" ", lastEq);
				attribute = attrStr.substring(spaceBefore>-1 ? spaceBefore : 0, searchEnd).trim();
				ls.add( attribute );
				if(spaceBefore<0)
					break;
				searchEnd = spaceBefore;
			}else
				break;
		}
		
		return ls;
	}
	
	/**
	 * A copy is returned, so callers cannot change this element's children.
	 */
	public List<Doc> childList(){
		return new ArrayList<Doc>(childList);
	}
	
	@Override
	public String toString() {
		return document;
	}
	
	/**
	 * Each tag is replaced with spacing between the trimmed text on either side, and then entities
	 * are decoded.
	 */
	public static String clearHtml(String document){
		return clearEntities(clearTags(document));
	}
	
	/**
	 * Tags are removed with the text on each side joined directly, without trimming or added
	 * spaces; "a<b>c</b>d" becomes "acd".
	 */
	public static String refineFromHtml(String document){
		return clearEntities(clearTagsWithTheirContents(document));
	}
	
 	/**
 	 * The loop stops only when neither '<' nor '>' is left. For "a<b>c</b>d" the first pass gives
 	 * "a c</b>d " and the second "a c d ", trailing space included.
 	 */
 	private static String clearTags(String document){
		for(int i= document.length();;i--){
			int begin = document.indexOf("<");
			int end = document.indexOf(">");
			if(begin >= 0 && end >= 0 && end>begin) {
				
				String p1 = document.substring(0, begin)
						.trim();
					p1+=" ";
				String p2 = document.substring(end+1).trim();
				document = p1 + p2 + " ";
				continue;
			}
			// Reached when a '<' or '>' has no partner after it in order. The text from a stray
			// '<' up to the next space is removed.
			if(begin>=0) {
				int lastIspaIndex = document.indexOf(" ", begin);
				String p1 = document.substring(0, begin);
				if(lastIspaIndex>0) {
					String p2 = document.substring(lastIspaIndex).trim();
					
					document = p1.trim() + "  " + p2 + " ";
				}else {
					document = p1.trim();
				}
			}
			// A stray '>' removes the text back to the space before it.
			if(end>=0) {
				int lastIspaIndex = document.lastIndexOf(" ", end);
				if(lastIspaIndex>0) {
					
					String	p1 = document.substring(0, lastIspaIndex);
					
					if(end+1 < document.length()){
						String p2 = document.substring(end+1).trim();
						document = p1.trim() + " " + p2 + " ";
					}else {
						document = p1.trim();
					}
				}else {
					// No space before the stray '>': the text up to it is dropped.
					document = document.substring(document.indexOf(">") + 1);
				}
			}
			if(begin<0 && end<0) {
				break;
			}
		}
		
		return document;
	}
	
	private static String clearTagsWithTheirContents(String document){
		for(int i= document.length();;i--){
			int begin = document.indexOf("<");
			// The removed span is stretched to the '>' after a "</" only if that "</" comes before
			// the first '>'. For ordinary tags the first '>' is used, so only the tag itself goes.
			int end, end2 = begin >= 0 ? document.indexOf("</", begin+1) : -1;
			end = document.indexOf(">");
			if(end2<0 || end2 >= end) {
			}else {
				end = document.indexOf(">", end2);
			}
			if(begin >= 0 && end >= 0 && end>begin) {
				
				String p1 = document.substring(0, begin);
				String p2 = document.substring(end+1);
				document = p1 + p2;
				continue;
			}
			if(begin>=0) {
				
				int lastIspaIndex = document.indexOf(" ", begin);
				String p1 = document.substring(0, begin);
				if(lastIspaIndex>0) {
					
					String p2 = document.substring(lastIspaIndex);
					
					document = p1 + p2;
					
				}else {
					
					document = p1;
					
				}
			}
			if(end>=0) {
				
				int lastIspaIndex = document.lastIndexOf(" ", end);
				if(lastIspaIndex>0) {
					
					String	p1 = document.substring(0, lastIspaIndex);
					
					if( end+1 < document.length() ){
						
						String p2 = document.substring(end+1);
						document = p1 + p2;
						
					}else {
						
						document = p1;
						
					}
				}else {
					document = document.substring(document.indexOf(">") + 1);
				}
			}
			if(begin<0 && end<0) {
				
				break;
			}
		}
		
		return document;
	}
	
	/**
	 * Non-breaking spaces are dropped rather than turned into spaces; "&amp;" is decoded after
	 * "&lt;", so "&amp;lt;" becomes "&lt;" and is not decoded again.
	 */
	private static String clearEntities(String document){
		return document.replace("&nbsp;", "")
				.replace("&#160;", "")
				.replace("&lt;", "<")
				.replace("&#60;", "<")
				.replace("&gt;", ">")
				.replace("&#62;", ">")
				.replace("&amp;", "&")
				.replace("&#38;", "&")
				.replace("&quot;", "\"")
				.replace("&#34;", "\"")
				.replace("&apos;", "'")
				.replace("&#39;", "'");
	}
	
	/**
	 * Parses one attribute string into a name-to-value map. Bare attributes are given the value
	 * "true", and the entries build up in attrMap.
	 */
	class AttributesFinder {
		
		private Map<String, String> attrMap = new ConcurrentHashMap<>();
		
		AttributesFinder(String attrStr){
			this.attrStr = attrStr;
		}
		
		private String attrStr;
		
		/**
		 * Handles the text after a value. For " checked id", "checked" is stored as "true" and
		 * "id" is returned as the key waiting for the next value.
		 */
		private String addAttributesFromKeyPart(String s) {
			String[] keyArr = s.split(" ");
			final int hasTrueAttributes = keyArr.length - 1;
			String key = "";
			for(int i = 0; i < hasTrueAttributes; i++) {
				key = keyArr[i];
				
				if(!key.isEmpty())
					attrMap.put(key, "true");
			}
			
			String newKey = keyArr[keyArr.length-1];
			
			if(newKey.isEmpty()) {
				attrMap.remove(key);
			} else {
				key = newKey;
			}
			
			return key;
		}
		
		private AttrPair addAttribuesFromResult(String s) {
			AttrPair ap = new AttrPair();
			
			return ap;
		}
		
		/**
		 * For ' id="x" checked class=big' the pieces are " id", '"x" checked class' and "big",
		 * which give id=x, checked=true and class=big.
		 */
		Map<String, String> getAttributes(){
			
			// Splitting on '=' means each piece after the first is "value nextKey"; an '=' inside
			// a quoted value is joined back, with the '=', through the doAppendToValue branch.
			String[] attrRawArr = attrStr.split("=");
			
			AttrPair ap = new AttrPair();
			
			String quotation = "";
			boolean doAppendToValue = false;
			String lastKey = "";
			for(String _s: attrRawArr){
				
				String s = _s.trim();
				
				// With no key pending, the piece can hold only names.
				if(ap.key.isEmpty()) {
					
					if(s.isEmpty())
						continue;
					else {
						
						
						ap.key = addAttributesFromKeyPart(s);
					}
					
				} else if( doAppendToValue ){
					
					// Puts back the '=' that split removed from inside the quoted value. When the
					// closing quote turns up, any words after it become the next keys.
					ap.value += "=";
					if(s.endsWith(quotation)) {
						ap.value += s.substring(0, s.length() - 1);
						doAppendToValue = false;
						quotation = "";
					} else {
						
						int lastIndex = s.lastIndexOf(quotation);
						
						if(lastIndex < 0) {
							ap.value += s;
						} else {
							ap.value += (lastIndex == 0) ? "" : s.substring(0, lastIndex);
							int newBegin = lastIndex + 1;
							doAppendToValue = false;
							
							if(newBegin < s.length()) {
								lastKey = addAttributesFromKeyPart( s.substring( newBegin ));
								quotation = "";
							} else {
								quotation = "";
							}
						}
					}
					
					
				}
				
				else if( (s.startsWith("\"")&& s.endsWith("\"")) ||  (s.startsWith("'") && s.endsWith("'"))  ){
					// A piece that is only a quoted value is stripped of its quotes; '""' gives an
					// empty value.
					ap.value = s.length()>2 ? s.substring(1, s.length()-1) : "";
				} else if( s.startsWith("\"") || s.startsWith("'") ){
					
					quotation = s.charAt(0) + "";
					final String s2 = s.substring(1);
					int lastIndex = s2.lastIndexOf( quotation );
					
					if(lastIndex < 0) {
						ap.value = s2;
						doAppendToValue = true;
					} else {
						ap.value = s2.substring(0, lastIndex);
						lastIndex++;
						
						lastKey = addAttributesFromKeyPart( s2.substring( lastIndex ));
						
						
					}
					
				} else {
					// An unquoted value runs to the first space; the words after it are keys.
					int space = s.indexOf(' ');
					ap.value = space < 0 ? s : s.substring(0, space);
					if(space >= 0)
						lastKey = addAttributesFromKeyPart( s.substring( space ));
				}
				
				// A pair is stored only once both parts are known and no quote is still open. The
				// key found after the value becomes the next pending key.
				if( !ap.key.isEmpty() && !ap.value.isEmpty() && !doAppendToValue) {
					attrMap.put(ap.key, ap.value);
					ap = new AttrPair();
					ap.key = lastKey;
					lastKey = "";
				}
				
			}
			// A key left by the last piece has no '=' after it: a bare attribute such as "disabled".
			if( !ap.key.isEmpty() && ap.value.isEmpty() && !doAppendToValue
					&& attrRawArr[attrRawArr.length - 1].trim().endsWith(ap.key))
				attrMap.put(ap.key, "true");
			
			return attrMap;
		}
		
	}
	
	/**
	 * Pending key and value during parsing; an empty string means that part has not been read yet.
	 */
	class AttrPair {
		String key = "";
		String value = "";
	}
	
}
