package com.dorrezo.space.code;

public class PageConfig {
   public String label;
   public int width = 0;
   public int height;
   public int margin = 0;
}
