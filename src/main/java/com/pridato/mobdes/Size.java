/*
 * Mutable record grouping a Step marker, a point, three Line objects and text; it starts at None.
 */
package com.pridato.mobdes;

import android.graphics.PointF;

final class Size {
  
  public enum Step {None, sLine, eLine, Arrow, Print};  
  
  Step step = Step.None;
  PointF point = new PointF();
  Line sLine = new Line();
  Line eLine = new Line();
  Line Arrow = new Line();  
  String numbers = "";
      
  public Size() {
  }
}
