/*
 * Reads an RSS feed by plain text scanning: parse downloads it with accedi and passes the string
 * straight to parseNode(String), with no HTML cleaning. For each item found, it takes the first
 * title after the item and the first link after that title and stores them as an Avviso, then
 * looks for the next item after that link.
 */
package com.cynotro.parsing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.htmlcleaner.TagNode;

public class LingueEducazioneParser extends Parser{

	/**
	 * Matched exactly as written; attributes or different letter case in the tags would hide them.
	 */
	private final String MARKER_ITEM = "<item>";
	private final String MARKER_LINK = "<link>";
	private final String MARKER_TITLE= "<title>";
	private final String MARKER_LINK_END = "</link>";
	private final String MARKER_TITLE_END= "</title>";
	
	public LingueEducazioneParser(){
		super();
		this.parsing_url = "http://160.97.43.240/index.php/feed/";
	}
	
	public Bacheca parse() throws ClientProtocolException, IOException {
		String response = this.accedi();
		return parseNode(response);
	}
	
	public Bacheca parseNode(TagNode rootNode) throws ClientProtocolException, IOException{
		return null;
	}
	
	// Reads title and link of each <item> of the RSS feed
	public Bacheca parseNode(String rootNode){
		Bacheca bacheca = new Bacheca();
		// Every pass starts from indexOf alone, so -1 ends the loop once there are no more items,
		// and a feed with none gives no notice.
		int start = rootNode.indexOf(this.MARKER_ITEM);
		while(start > 0){
			// Searching from the item's position skips the channel title that comes before the
			// first item.
			int index_start_title = rootNode.indexOf(this.MARKER_TITLE,start)+this.MARKER_TITLE.length();
			int index_end_title	  = rootNode.indexOf(this.MARKER_TITLE_END,index_start_title);
			// Moving start past the closing title tag keeps the link search from picking up an
			// earlier link.
			start 				  = index_end_title+this.MARKER_TITLE_END.length();
			String title          = null;
			try {
				title = new String(rootNode.substring(index_start_title,index_end_title).trim().getBytes(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is guaranteed on every JVM, so this path is not expected; if taken, it
				// jumps to the next item after the title.
				start = rootNode.indexOf(this.MARKER_ITEM, start);
				e.printStackTrace();
				continue;
			}
			// For example, if the link tag sits at 200, the text starts at 206 and ends at the
			// following closing link tag.
			int index_start_link  = rootNode.indexOf(this.MARKER_LINK,start)+this.MARKER_LINK.length();
			int index_end_link 	  = rootNode.indexOf(this.MARKER_LINK_END, index_start_link);
			start                 = index_end_link+this.MARKER_LINK_END.length();
			// Taken as is, without trimming, so newlines or spaces around the address are kept.
			String link           = rootNode.substring(index_start_link, index_end_link);
			
			bacheca.add(new Avviso(title,link));
			// The search continues after the closing link tag, so each item is visited once.
			start = rootNode.indexOf(this.MARKER_ITEM,start);
		}
		return bacheca;
	}

	
}
