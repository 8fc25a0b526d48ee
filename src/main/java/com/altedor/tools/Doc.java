/*
 * Extracts elements of one tag name from HTML-like text by string searching, and strips markup
 * from plain text. Each public search starts a recursive scan at index 0 of the stored text: it
 * finds "<tag", and when another "<tag" appears before the next "</tag" it recurses from that
 * inner start. The inner call reports, through DocFind.endIndex, where the enclosing element's
 * closing tag begins. Each kept match becomes a new Doc holding the text between its opening tag's
 * ">" and its closing tag, with its directly nested matches as children, so a result can be
 * searched again. The static helpers remove tags first and then decode a fixed set of entities.
 */
package com.altedor.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Doc {
	  
	/**
	 * Inner text of the element: for search results, the text after the opening tag's ">" up to
	 * the start of its closing tag, or an empty string for self-closing matches.
	 */
	private String document;
	private String rootTag;

	  /**
	   * The childList field initializer runs before this body even though it is declared below, so
	   * addAll never sees null; a null argument leaves the list empty.
	   */
	  public Doc( String rootTag,  String document,  List<Doc> childList) {
		this.document = document; 
		this.rootTag=rootTag;
		if(childList!=null) this.childList.addAll(childList);
      }
	  
	  
	public Doc( String rootTag, String document) {
		  this.document = document; 
		  this.rootTag=rootTag;
	}

	/**
	 * Direct nested matches of the same tag, in document order; callers only get copies through
	 * childList().
	 */
	private final  List<Doc> childList = new ArrayList<Doc>(); 

	/**
	 * Returns only outermost matches; each nested one sits in its parent's childList rather than
	 * in this list.
	 */
	public List<Doc> findTopTag( String tag){
		return find( tag, document , 0).childList; 
	}
	
	/**
	 * For "<a><a>x</a></a>" the outer call sees a nested start at 3 and recurses. The inner call
	 * takes "x" (6 up to the "</a" at 7) and stops because the next "</a", at 11, comes before any
	 * further "<a"; it returns endIndex 11. The outer call then takes "<a>x</a>" (3 to 11) with
	 * the inner Doc as its child.
	 */
	private DocFind find( String tag ,  String document, int startIndex ){ 
		List<Doc> childs= new ArrayList<Doc>();
		
		int openIndex=0;
		int closeIndex=0;
		int docEnd = document.length();
		 String sOpen = "<"+tag;
		 String sClose = "</"+tag; 
		 String content;
		 int cIndex = startIndex; 
			while (closeIndex< docEnd) {	
				openIndex = document.indexOf(sOpen, cIndex);  
				if(openIndex< 0) break; 	
				cIndex = openIndex + sOpen.length(); 
				int openIndex2=document.indexOf(sOpen, cIndex); 
				closeIndex =document.indexOf(sClose,cIndex);  
				DocFind docFind=null;
				// A nested start comes before this element's close, so the recursive call consumes
				// the nested siblings and returns where this element's own closing tag begins,
				// replacing the close found above.
				if(openIndex2>0 && openIndex2 < closeIndex ) {
					docFind = find(tag, document, openIndex2 );
					closeIndex=docFind.endIndex;
				}  
				// Content starts after the first ">" past the tag start, so the attributes are
				// left out.
				int fromIndex =  document.indexOf(">",openIndex) + 1;  
				content=document.substring( fromIndex  , closeIndex  ); 
				childs.add(new Doc(  tag, content, docFind!=null? docFind.childList : null));
				cIndex= closeIndex + 1; 
				closeIndex =document.indexOf(sClose,cIndex); 
				openIndex2=document.indexOf(sOpen, cIndex);
				// A close that comes before the next open belongs to an enclosing element, so the
				// scan stops, and that close's position becomes the returned endIndex.
				if( closeIndex<openIndex2 || openIndex2<0 ) break;
				// Pulls closeIndex back below the document length so that the while condition
				// holds for the next sibling.
				closeIndex=cIndex;  
			}   
		return new DocFind( childs, closeIndex  );  
	}
	
 
	/**
	 * Attribute maps for every kept match, nested ones included, each paired with its Doc;
	 * selfClosingTag switches the closing marker to "/>".
	 */
	public List<DocAttributes> findAttributesOfTag( String tag, boolean selfClosingTag) {
		return findAllAttributesOfTag( tag, document , 0, selfClosingTag).allAttr; 
	}
	
	/**
	 * Runs the same scan as find, but fills three lists: docs holds this level's matches, while
	 * allChilds and allAttr hold every kept match, with nested results added before their
	 * enclosing element. A match is kept only when its end marker is found and the content start
	 * lies before the close.
	 */
	public DocFind  findAllAttributesOfTag( String tag, String document, int startIndex, boolean selfClosingTag){ 
		List<Doc> allChilds= new ArrayList<Doc>(), docs =new ArrayList<Doc>() ; 
		List<DocAttributes> allAttr = new ArrayList<DocAttributes>(); 
		String sClose; 
		int openIndex=0;
		int closeIndex=0;
		int docEnd = document.length();
		String sOpen = "<"+tag;
		if(selfClosingTag) sClose ="/>";
		else sClose = "</"+tag; 
		String content ;
		int cIndex = startIndex;
		int openTagLength= sOpen.length();

		while (closeIndex< docEnd) { 
			openIndex = document.indexOf(sOpen, cIndex);  
			if(openIndex< 0) break; 	
			cIndex = openIndex + openTagLength; 
			int openIndex2=document.indexOf(sOpen, cIndex); 
			closeIndex =document.indexOf(sClose,cIndex);  
			DocFind docFind=null;
			if(openIndex2>0 && openIndex2 < closeIndex ) {
				docFind = findAllAttributesOfTag( tag, document, openIndex2 , selfClosingTag);  
				closeIndex=docFind.endIndex;
				if( docFind!=null && docFind.allChilds!=null){
					allChilds.addAll(docFind.allChilds );
					allAttr.addAll(docFind.allAttr);
				}
			}   
			String sFinE =">";
			if(selfClosingTag) sFinE="/>"; 
			// For self-closing tags the attribute text ends at "/>", so the slash stays out of it.
			int fromIndex = document.indexOf(sFinE,openIndex);
			if(fromIndex>0) { 
				// Attribute text runs from just after "<tag" to the end marker, e.g. ' id="x"' for
				// '<p id="x">'.
				Map<String, List<String>> stylesM = getAttributesFrom(document.substring( openIndex + openTagLength   , fromIndex ));
				// content starts after the opening tag; self-closing tags keep the tag start
				if(!selfClosingTag ) openIndex = fromIndex + 1; 
				if(openIndex<closeIndex) {
					if(selfClosingTag)   content="";  
					else  content=document.substring( openIndex   , closeIndex  ); 
					Doc newDoc=   new Doc(  tag, content, docFind!=null? docFind.childList : null);   
					docs.add(newDoc); 
				 	allChilds.add(newDoc);
				 	allAttr.add( new DocAttributes(newDoc, stylesM)); 
				}
			}
			cIndex= closeIndex + 1; 
			closeIndex =document.indexOf(sClose,cIndex); 
			openIndex2=document.indexOf(sOpen, cIndex);
			// A self-closing tag encloses nothing, so another tag's "/>" before the next match ends nothing.
			if( (!selfClosingTag && closeIndex<openIndex2) || openIndex2<0 ) break;
			closeIndex=cIndex;  
		} 
		return new DocFind( docs, closeIndex,allChilds,allAttr );  
	}
	
	
	/**
	 * Flat list of every match in document order, each parent before its nested matches, which
	 * also stay in their parents' childList.
	 */
	public List<Doc> findTag( String tag){
		return findAll( tag, document , 0).allChilds; 
	
	}

	private DocFind findAll( String tag , String document, int startIndex ){ 
		List<Doc> allChilds= new ArrayList<Doc>(), docs =new ArrayList<Doc>() ; 
		int openIndex=0;
		int closeIndex=0;
		int docEnd = document.length();
		String sOpen = "<"+tag;
		String sClose = "</"+tag; 
		int cIndex = startIndex; 
		while (closeIndex< docEnd) { 
			openIndex = document.indexOf(sOpen, cIndex);  
			if(openIndex< 0) break; 	
			cIndex = openIndex + sOpen.length(); 
			int openIndex2=document.indexOf(sOpen, cIndex); 
			closeIndex =document.indexOf(sClose,cIndex); 
			DocFind docFind=null;
			if(openIndex2>0 && openIndex2 < closeIndex ) {
				docFind = findAll( tag, document, openIndex2 );  
				closeIndex=docFind.endIndex;
			} 
			int fromIndex = document.indexOf(">",openIndex) + 1;
		 	 
			Doc newDoc=   new Doc(tag, document.substring( fromIndex   , closeIndex  ) , docFind!=null? docFind.childList : null);
			docs.add(newDoc);  
			allChilds.add(newDoc);
			if( docFind!=null && docFind.allChilds!=null) allChilds.addAll(docFind.allChilds );
			cIndex= closeIndex + 1; 
			closeIndex =document.indexOf(sClose,cIndex); 
			openIndex2=document.indexOf(sOpen, cIndex);
			if( closeIndex<openIndex2 || openIndex2<0 ) break;
			closeIndex=cIndex;  
		} 
		return  new DocFind( docs, closeIndex,allChilds );  
	}
	
	
	/**
	 * A null value accepts any value of attr; otherwise one of its space-separated values must
	 * equal value, so "b" matches class="a b".
	 */
	public List<Doc> findTagByAttribute( String tag,  String attr, String value ){ 
		return findAllByAttribute( tag, document, 0, attr, value ).allChilds ; 
	}
	
	/**
	 * Matching descendants enter allChilds before their enclosing element, and a non-matching
	 * element is dropped while its matching descendants are still added. A kept Doc's children are
	 * only the matches kept at the next nesting level.
	 */
	private DocFind findAllByAttribute( String tag, String document, int startIndex,  String attr, String value ){ 
		List<Doc> allChilds= new ArrayList<Doc>(), docs =new ArrayList<Doc>() ;  
		int openIndex=0;
		int closeIndex=0;
		int docEnd = document.length();
		String sOpen = "<"+tag;
		String sClose = "</"+tag; 
		int cIndex = startIndex;
		int openTagLength= sOpen.length();
		while (closeIndex< docEnd) { 
			openIndex = document.indexOf(sOpen, cIndex);  
			if(openIndex< 0) break; 	
			cIndex = openIndex + openTagLength; 
			int openIndex2=document.indexOf(sOpen, cIndex); 
			closeIndex =document.indexOf(sClose,cIndex); 
			DocFind docFind=null;
			if(openIndex2>0 && openIndex2 < closeIndex ) {
				docFind = findAllByAttribute( tag, document, openIndex2 , attr, value );  
				closeIndex=docFind.endIndex;
				if( docFind!=null && docFind.allChilds!=null) allChilds.addAll(docFind.allChilds );
			} 
			String sFinE =">";
			int fromIndex = document.indexOf(sFinE,openIndex);
			if(fromIndex>0) {
				// A missing attribute gives null and skips this match; a bare attribute holds the
				// value "true" from getAttributes.
				List<String> attrs = getAttributesFrom(document.substring( openIndex + openTagLength   , fromIndex )).get(attr);
				if(attrs !=null && (value==null || isHaveValue( value, attrs ))) {
					fromIndex +=1;
					Doc newDoc=   new Doc(  tag, document.substring( fromIndex   , closeIndex  ), docFind!=null? docFind.childList : null);
					docs.add(newDoc); 
				 	allChilds.add(newDoc);
				} 
			}
			cIndex= closeIndex + 1; 
			closeIndex =document.indexOf(sClose,cIndex); 
			openIndex2=document.indexOf(sOpen, cIndex);
			if( closeIndex<openIndex2 || openIndex2<0 ) break;
			closeIndex=cIndex;  
		} 
		return new DocFind( docs, closeIndex,allChilds );  
	}

	/**
	 * Maps each name to its values: quotes go by dropping the first and last character, and the
	 * value is split on spaces unless UrlHosts.isUrl accepts it, so class="a b" gives [a, b]. An
	 * entry whose value contains "=" splits into more than two parts and is left out, and a
	 * repeated name keeps its last value.
	 */
	private Map<String, List<String>> getAttributesFrom(String in){
		Map<String, List<String>> stylesM= new ConcurrentHashMap<String, List<String>>();
		List<String> styles = getAttributes (in);
		for(String s: styles){
			s=s.trim(); 
			if(s.isEmpty()) continue;
			String[] vs=s.split("=");
			// An entry ending in "=" lands here because split drops trailing empty parts, and it
			// maps to an empty list.
			if(vs.length==1) {
				stylesM.put(vs[0],new ArrayList<String>());continue;
			}
			if(vs.length==2) {
				String left=vs[0].trim();
				String right=vs[1].trim();
				int lenr=right.length();
				// Values shorter than two characters are kept unchanged.
				if(lenr>=2) right= right.substring(1, lenr-1);
				 
				if(left.length()>0) {
					stylesM.put(left,( UrlHosts.isUrl(right)? Arrays.asList(right):Arrays.asList(right.split(" "))));
				}
			}
		}
		return stylesM;
	}
	
	/**
	 * Exact, case-sensitive match after trimming each candidate; an empty list never matches.
	 */
	private boolean isHaveValue(String v, List<String> vs){
		for(String l:vs){
			if(l.trim().equals(v))return true;
		}
		return false;
	}
	
	/**
	 * Splits on "=" and rejoins the pieces as name=value entries: the last word of a piece becomes
	 * the pending name, and the quoted start of the next piece becomes its value. ' disabled
	 * id="x" class="a b"' splits into ' disabled id', '"x" class' and '"a b"', giving
	 * disabled="true", id="x" and class="a b".
	 */
	private List<String> getAttributes(String in) {
		String[] attrTokens = in.split("=");
		List<String> attrs = new ArrayList<String>();
		
		int ifin =0;
		String fin=null,quoted=null,cur;
		int alen = attrTokens.length,tlen;
		for(String tmp:attrTokens){ 
			cur = tmp.trim(); ifin++;
			tlen=cur.length();
			if(cur.startsWith("\"") || cur.startsWith("'")){  
					int isEnd = cur.lastIndexOf("\"");
					// A piece opening with a single quote, or with a double quote that has no
					// later double quote, is measured to its last single quote instead.
					if(!cur.startsWith("\"") || isEnd<=0) isEnd = cur.lastIndexOf("'"); 
					isEnd++;
					// Words after the closing quote are handled below as the next names.
					boolean isContinue =  isEnd<tlen;
					if(fin!=null){
						attrs.add(fin+"="+(isContinue?cur.substring(0, isEnd):cur));
						cur=cur.substring(isEnd).trim();
						quoted=null;
						fin=null;
					}
					if(!isContinue)continue;
			}   
			if(!cur.startsWith("\"")){ 
				String[] tokens = cur.split(" "); 
				int tlen2 = tokens.length-1;
					for(int i=0;i<tlen2;i++){
						attrs.add(tokens[i]+"=\"true\""); 
					}
					// Bare words in the last piece become "true" attributes; empty input gives the
					// single entry ="true", whose empty name getAttributesFrom discards.
					if(ifin==alen){
						attrs.add(tokens[tlen2]+"=\"true\""); 
						break;
					}else {
						fin = tokens[tlen2];
						quoted=null;
					}
			}else if(quoted==null){
				quoted = cur;
			}else { 
				attrs.add(fin+"="+quoted); 
				fin=null;
				quoted=null;
			}
		} 
		return attrs;
	}

	
	private List<String> getAttributes2(String part) {
		part = part.trim();
		part.split(" ");
		List<String> tags = new ArrayList<String>();
		int end = part.length();
		for (;;) {
			int start = part.lastIndexOf("=", end);
			if (start <= -1)
				break;
			int tmp = part.lastIndexOf(" ", start);
			String tag = part.substring(tmp > -1 ? tmp : 0, end).trim(); 
			tags.add(tag);
			if (tmp <0)
				break;
			end = tmp;

		}
		return tags;
	}

	/**
	 * Returns a copy of the list, so callers cannot change this Doc's children list.
	 */
	public List<Doc> childList() {
		return new ArrayList<Doc>(this.childList);
	}

	@Override
	public String toString() {
		return document;
	}
	
	public String root(){
		return rootTag;
	}
	
	/**
	 * Result of one scan level: childList holds this level's kept matches, allChilds and allAttr
	 * hold the flattened results where a method fills them, and endIndex holds where the scan
	 * stopped.
	 */
	public static class DocFind{
				private List<Doc> childList;
				private int endIndex;
				private List<Doc> allChilds;
				private List<DocAttributes> allAttr;
		
				private DocFind(List<Doc> childList, int endIndex){ 
					this.childList=childList;
					this.endIndex=endIndex; 
				}
				
				private DocFind( List<Doc> childList, int endIndex,List<Doc> allChilds ){
					this.childList=childList;
					this.endIndex=endIndex; 
					this.allChilds=allChilds;
				}
				
				private DocFind( List<Doc> childList, int endIndex,List<Doc> allChilds, List<DocAttributes> allAttrs ){
					this.childList=childList;
					this.endIndex=endIndex; 
					this.allChilds=allChilds;
					this.allAttr = allAttrs;
				}
	}
	
				/**
				 * Replaces each tag with a space, trimming the text on both sides, so "a<b>c"
				 * becomes "a c " with a trailing space.
				 */
				public static String clearHtml(String text) { 
					return clearEntities(clearTags(text));
				}
				
				/**
				 * Tags are removed with no space put in their place, so "a<b>c</b>d" becomes
				 * "acd".
				 */
				public static String refineFromHtml(String text) { 
					return clearEntities( clearTagsWithTheirContents(text));
				}
				
				/**
				 * Repeats until neither "<" nor ">" remains; each pass works on the first of each.
				 */
				private static String clearTags(String pureText2) { 
					for(;;){
						int fromIndex = pureText2.indexOf("<");
						int toIndex =pureText2.indexOf(">") ;
						// complete tag
						if(fromIndex>=0 &&  toIndex>=0 && toIndex>fromIndex) {
							pureText2=pureText2.substring(0,fromIndex).trim()+" " + pureText2.substring(toIndex +1).trim() +" " ;    
						}else{
							String stext; 
							// Space that start without > tag
							if(fromIndex>=0){
								// A "<" with no ">" after it loses the text up to the next space,
								// or everything from "<" on when no space follows.
								int tmp2 = pureText2.indexOf(" ", fromIndex);
								stext= pureText2.substring(0,fromIndex); 
								pureText2 = tmp2>0? ( stext.trim() +"  ")   +pureText2.substring( tmp2).trim()+ " ":stext.trim();  
							}  			
							// Space that end with > tag
							if(toIndex>=0){
								// A '>' with no earlier '<' drops text from the last space before
								// it, or from the start when no space comes first, through the '>'.
								int tmp2 = pureText2.lastIndexOf(" ", toIndex);
								stext= tmp2>0 ? pureText2.substring(0,tmp2) : "";
								pureText2 = toIndex+1 <pureText2.length() ? (stext.trim() +" ")+pureText2.substring( toIndex+1).trim() +" ": stext.trim() ;  
							} 
							if(fromIndex<0 && toIndex<0) break;
						}
					} 
					return pureText2;
			   }
			   
				/**
				 * Runs the same loop as clearTags, but joins the pieces without trimming or added
				 * spaces.
				 */
				private static String clearTagsWithTheirContents(String pureText2) { 
					for(;;){
						int fromIndex = pureText2.indexOf("<") , toIndex =-1 ;
						int fromIndex2 =  fromIndex>=0 ? pureText2.indexOf("</", fromIndex+1):-1;
						if(fromIndex2>=0 && fromIndex2 <pureText2.indexOf(">")  ){
							toIndex =pureText2.indexOf(">", fromIndex2) ; 
						}else toIndex =pureText2.indexOf(">") ; 
						// complete tag
						if(fromIndex>=0 &&  toIndex>=0 && toIndex>fromIndex) {  
							pureText2=pureText2.substring(0,fromIndex) +  pureText2.substring(toIndex +1) ;     
						}else{
							String stext; 
							// Space that start without > tag
							if(fromIndex>=0){ 
								int tmp2 = pureText2.indexOf(" ", fromIndex);
								stext= pureText2.substring(0,fromIndex); 
								pureText2 = tmp2>0? ( stext )    +pureText2.substring( tmp2) : stext;  
								
							}  			
							// Space that end with > tag
							if(toIndex>=0){
								// As in clearTags, the cut starts at the beginning when no space comes first.
								int tmp2 = pureText2.lastIndexOf(" ", toIndex);
								stext= tmp2>0 ? pureText2.substring(0,tmp2) : "";
								pureText2 = toIndex+1 <pureText2.length() ? (stext)+pureText2.substring( toIndex+1)  : stext ;  
							} 
							if(fromIndex<0 && toIndex<0) break;
						}
					} 
					return pureText2;
			   }

				/**
				 * Should be used after clearing the tags.
				 */
				private static String clearEntities(String pureText3) { 
					// Decoding runs once and in this order, so "&amp;lt;" becomes "&lt;", not "<".
					// Non-breaking spaces are removed, not turned into spaces.
					pureText3= pureText3.replace("&nbsp;","");
					pureText3= pureText3.replace("&#160;", "");	
					pureText3= pureText3.replace("&lt;", "<");
					pureText3= pureText3.replace("&#60;", "<");	
					pureText3= pureText3.replace("&gt;", ">");
					pureText3= pureText3.replace("&#62;", ">");
					pureText3= pureText3.replace("&amp;", "&");
					pureText3= pureText3.replace("&#38;", "&");
					pureText3= pureText3.replace("&quot;", "\"");
					pureText3= pureText3.replace("&#34;", "\"");
					pureText3= pureText3.replace("&apos;", "'");
					pureText3= pureText3.replace("&#39;", "'");
					return pureText3;
				} 


}
