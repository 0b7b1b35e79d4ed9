/*
 * Plain holder for a page's extra info and its spent, rewards and available counts.
 */
package com.dorrezo.space.code;

public class PageConfig {
   public String extraInfo;
   public int spent = 0;
   public int rewards;
   public int available = 0;
}
