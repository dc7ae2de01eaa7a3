/*
 * Holds ad and message settings as plain public fields.
 */
package com.cylatra.docbaomoi.model;

public class Config {
   public boolean banner;
   public boolean intersial;
   public int timetoshow;
   public String intersource;
   public String moreapp;
    public String msg;
}
