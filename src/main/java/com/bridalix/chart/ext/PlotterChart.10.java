package com.bridalix.chart.ext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A component whose axes show a current window inside a full range. A range may run either way
 * (upper below lower), and every clamp below handles both orders.
 */
public class PlotterChart extends Component implements ItemSelectable {
  private double XUpperRange;
  private double XLowerRange;
  private double YUpperRange;
  private double YLowerRange;
    
  private double XCurrentUpperRange;
  private double XCurrentLowerRange;
  private double YCurrentUpperRange;
  private double YCurrentLowerRange;
    
  private Vector listeners;  
  
  private String chartTitle;
   
  private boolean rangeAdjusterOn[];
  private Rectangle rangeAdjusterBounds[];
  
  private boolean adjustingUpper;
  private boolean adjustingLower;
  private boolean slidingAdjuster;
  private int lastAdjusterClick;
  private int adjusterIndex;
  private static java.awt.Cursor RESIZE_CURSOR;
  private static java.awt.Cursor RESIZE_HOR_CURSOR;
  private static java.awt.Cursor HAND_CURSOR;
  private java.awt.Cursor new_cursor;
  
  Rectangle visibleLegend;
  
  private Rectangle verticalLegendScroller;
  private Rectangle horizontalLegendScroller;
  
  /**
   * Scroll position of the legend, as a fraction 0..1 of how far it extends past visibleLegend.
   */
  private double verticalLegendFactor;
  private double horizontalLegendFactor;

  private boolean slidingVerticalLegend;
  private boolean slidingHorizontalLegend;
  
  private boolean topLegendPushed;
  private boolean bottomLegendPushed;
  private boolean leftLegendPushed;
  private boolean rightLegendPushed;
  
  private int[] legendRowHeight;
  private int[] legendColumnWidth;
  
  private int lastScrollerClick;
 
  private Rectangle currentBounds;
  
  private Rectangle legend;
  
  private long lastClickTime=0;
  
  // Adjuster index 1 belongs to the x axis, index 3 to the y axis.
  private void handleAdjusters(AWTEvent e) {
    boolean inOrderedSlider = false;
    boolean inLower = false;
    boolean inHigher = false;
    int newAdjusterIndex = -1;
    
    int mouseX = ((MouseEvent)e).getX();
    int mouseY = ((MouseEvent)e).getY();
    
    // A hit on rangeAdjusterBounds[1] selects adjuster 3 (y axis), and a hit on
    // rangeAdjusterBounds[3] selects adjuster 1 (x axis). The hit boxes reach a few pixels past
    // the bounds so the thin edges are easier to grab.
    Rectangle adjusterBounds = rangeAdjusterBounds[1];
    if (rangeAdjusterOn[1] && adjusterBounds!=null) {
      inOrderedSlider = mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width 
        && mouseY>=adjusterBounds.y-3 && mouseY<=adjusterBounds.y+adjusterBounds.height+1;
      inLower = mouseY>=adjusterBounds.y-1 && mouseY<=adjusterBounds.y+3 
        && mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width;
      inHigher = mouseY>=adjusterBounds.y+adjusterBounds.height-3 && mouseY<=adjusterBounds.y+adjusterBounds.height+1 
                && mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width;
      if (inOrderedSlider || inLower || inHigher)
        newAdjusterIndex = 3;
    } 
    if (newAdjusterIndex==-1 && rangeAdjusterOn[3] && adjusterBounds!=null) {
      adjusterBounds = rangeAdjusterBounds[3];
      inOrderedSlider = mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height 
        && mouseX>=adjusterBounds.x-1 && mouseX<=adjusterBounds.x+adjusterBounds.width+1;
      inHigher = mouseX>=adjusterBounds.x-1 && mouseX<=adjusterBounds.x+2 
        && mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height;
      inLower = mouseX>=adjusterBounds.x+adjusterBounds.width-3 && mouseX<=adjusterBounds.x+adjusterBounds.width+1 
        && mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height;
      if (inOrderedSlider || inLower || inHigher) 
        newAdjusterIndex = 1;
    }
    
    if ((inLower || inHigher) && inOrderedSlider) {
      if (newAdjusterIndex==3)
        new_cursor = RESIZE_CURSOR;
      else if (newAdjusterIndex==1)
        new_cursor = RESIZE_HOR_CURSOR;
    } else if (inOrderedSlider)
      new_cursor = HAND_CURSOR;   
    
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // The band at the top of the vertical slider, or at the right of the horizontal one, drags
        // the upper end. The opposite band drags the lower end, and the middle slides the whole
        // window.
        adjustingUpper = inLower && inOrderedSlider;
        adjustingLower = inHigher && inOrderedSlider;
        slidingAdjuster = inOrderedSlider && !inLower && !inHigher;
        
        adjusterIndex = newAdjusterIndex;
        lastAdjusterClick = mouseY;
        if (adjusterIndex==1) lastAdjusterClick = mouseX;
		
		// a quick second click on the slider resets the range to its full extent
		long currentTime = System.currentTimeMillis();
		if (inOrderedSlider && !inLower && !inHigher && currentTime-lastClickTime<350) {
		  if (newAdjusterIndex==3) {
            YCurrentUpperRange = YUpperRange; YCurrentLowerRange = YLowerRange;
          } else if (newAdjusterIndex==1) {
            XCurrentUpperRange = XUpperRange; XCurrentLowerRange = XLowerRange;
          }
		}

        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        slidingAdjuster = false;
        adjustingLower = false;
        adjustingUpper = false;
        repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        int newCoord = ((MouseEvent)e).getY();
        if (adjusterIndex==1) newCoord = ((MouseEvent)e).getX();
        double factor = 0;
        // Drags are measured against currentBounds, not the slider rectangle, so its full height
        // or width maps to factors 0..1.
        adjusterBounds = currentBounds;
        if (adjusterIndex==3) {
          if (adjustingUpper) {
            new_cursor = RESIZE_CURSOR;
   	        // Screen y grows downward, so the factor is flipped. With y=100 and height=200, a drag
   	        // to 150 gives 1-0.25=0.75 of the full range.
   	        factor = 1-(double)(newCoord-adjusterBounds.y)/adjusterBounds.height;
            adjustRange(3,factor,0); 
          } else if (adjustingLower) {
            new_cursor = RESIZE_CURSOR;
   	        factor = 1-(double)(newCoord-adjusterBounds.y)/adjusterBounds.height;
            adjustRange(3,0,factor); 
          } else if (slidingAdjuster) {
            new_cursor = HAND_CURSOR;
   	        // Uses the change since the last event, reversed so that an upward drag slides to
   	        // higher values. lastAdjusterClick moves after each step, so each event applies only
   	        // its own movement.
   	        factor = (double)(lastAdjusterClick-newCoord)/(adjusterBounds.height);
            adjustRangeSlide(3,factor);
            lastAdjusterClick = newCoord;	  
          }

        } else if (adjusterIndex==1) {
          if (adjustingUpper) {
            new_cursor = RESIZE_HOR_CURSOR;
   	        factor = (double)(newCoord-adjusterBounds.x)/adjusterBounds.width;
            adjustRange(1,factor,0); 
          } else if (adjustingLower) {
            new_cursor = RESIZE_HOR_CURSOR;
   	        factor = (double)(newCoord-adjusterBounds.x)/adjusterBounds.width;
            adjustRange(1,0,factor); 
          } else if (slidingAdjuster) {
            new_cursor = HAND_CURSOR;
   	        factor = (double)(newCoord-lastAdjusterClick)/(adjusterBounds.width);
            adjustRangeSlide(1,factor);
            lastAdjusterClick = newCoord;	  
          }
        }
        
        repaint();
        break;
    }
  }
  
  /**
   * Factors are fractions of the full range, measured from its lower end, and zero leaves that end
   * unchanged. With a full range of 0..100, newUpper 0.8 gives 80. That value is kept only if it
   * stays above the current lower end, and is then capped at 100.
   */
  private void adjustRange(int axisIndex, double newUpper, double newLower) {
    if (axisIndex==1) {
      if (newUpper!=0) {
        double newUpperRange = XLowerRange+newUpper*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
		  if (newUpperRange>XCurrentLowerRange)
            XCurrentUpperRange = newUpperRange;
          XCurrentUpperRange = Math.min(XCurrentUpperRange,XUpperRange);
        } else if (XUpperRange<XLowerRange) {
		  if (newUpperRange<XCurrentLowerRange)
            XCurrentUpperRange = newUpperRange;
          XCurrentUpperRange = Math.max(XCurrentUpperRange,XUpperRange);
        }
      }
      if (newLower!=0) {
        double newLowerRange = XLowerRange+newLower*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
		  if (newLowerRange<XCurrentUpperRange)
            XCurrentLowerRange = newLowerRange;
          XCurrentLowerRange = Math.max(XCurrentLowerRange,XLowerRange);
        } else if (XUpperRange<XLowerRange) {
		  if (newLowerRange>XCurrentUpperRange)
            XCurrentLowerRange = newLowerRange;
          XCurrentLowerRange = Math.min(XCurrentLowerRange,XLowerRange);
        }
      }
    } else if (axisIndex==3) {
      if (newUpper!=0) {
        double newUpperRange = YLowerRange+newUpper*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
		  if (newUpperRange>YCurrentLowerRange)
            YCurrentUpperRange = newUpperRange;
          YCurrentUpperRange = Math.min(YCurrentUpperRange,YUpperRange);
        } else if (YUpperRange<YLowerRange) {
		  if (newUpperRange<YCurrentLowerRange)
            YCurrentUpperRange = newUpperRange;
          YCurrentUpperRange = Math.max(YCurrentUpperRange,YUpperRange);
        }
      }
      if (newLower!=0) {
        double newLowerRange = YLowerRange+newLower*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
		  if (newLowerRange<YCurrentUpperRange)
            YCurrentLowerRange = newLowerRange;
          YCurrentLowerRange = Math.max(YCurrentLowerRange,YLowerRange);
        } else if (YUpperRange<YLowerRange) {
		  if (newLowerRange>YCurrentUpperRange)
            YCurrentLowerRange = newLowerRange;
          YCurrentLowerRange = Math.min(YCurrentLowerRange,YLowerRange);
        }
      }
    }
  }
  
  /**
   * Shifts both ends by the same amount, so the window keeps its width, and trims the shift so the
   * window never leaves the full range. With full range 0..100, window 60..90 and factor 0.2, the
   * shift of 20 is cut to 10, giving 70..100.
   */
  private void adjustRangeSlide(int axisIndex, double factor) {
    if (axisIndex==1) {
        double newSlideX = factor*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
          if (newSlideX>=0)
            newSlideX = Math.min(XUpperRange-XCurrentUpperRange,newSlideX);
          else if (XCurrentLowerRange+newSlideX<XLowerRange)
            newSlideX = XLowerRange-XCurrentLowerRange;
		} else if (XUpperRange<XLowerRange) {
          if (newSlideX<=0)
            newSlideX = Math.max(XUpperRange-XCurrentUpperRange,newSlideX);
          else if (XCurrentLowerRange+newSlideX>XLowerRange)
            newSlideX = XLowerRange-XCurrentLowerRange;
		}
		  
        XCurrentUpperRange += newSlideX;
        XCurrentLowerRange += newSlideX;
    } else if (axisIndex==3) {
        double newSlideY = factor*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
          if (newSlideY>=0)
            newSlideY = Math.min(YUpperRange-YCurrentUpperRange,newSlideY);
          else if (YCurrentLowerRange+newSlideY<YLowerRange)
            newSlideY = YLowerRange-YCurrentLowerRange;
		} else if (YUpperRange<YLowerRange) {
          if (newSlideY<=0)
            newSlideY = Math.max(YUpperRange-YCurrentUpperRange,newSlideY);
          else if (YCurrentLowerRange+newSlideY>YLowerRange)
            newSlideY = YLowerRange-YCurrentLowerRange;
		}

        YCurrentUpperRange += newSlideY;
        YCurrentLowerRange += newSlideY;
    }
  }
  
  private void handleLegendScrollers(AWTEvent e) {
    boolean inVerticalScroller = false;
    boolean inTopLegendScroller = false;
    boolean inBottomLegendScroller = false;
    
    boolean inHorizontalScroller = false;
    boolean inLeftLegendScroller = false;
    boolean inRightLegendScroller = false;
    
    int mouseX = ((MouseEvent)e).getX();
    int mouseY = ((MouseEvent)e).getY();
    
    Rectangle scroller = this.verticalLegendScroller;
    inVerticalScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      && mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height;
      
    // The 8 px at each end of the scroller column act as arrows that step by one row or column.
    inTopLegendScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      & mouseY>=visibleLegend.y 
      && mouseY<=visibleLegend.y+8;
      
    inBottomLegendScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      & mouseY<=visibleLegend.y+visibleLegend.height 
      && mouseY>=visibleLegend.y+visibleLegend.height-8;
      
    scroller = this.horizontalLegendScroller;
    inHorizontalScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      && mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width; 
      
    inLeftLegendScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      & mouseX>=visibleLegend.x 
      && mouseX<=visibleLegend.x+8;
      
    inRightLegendScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      & mouseX<=visibleLegend.x+visibleLegend.width 
      && mouseX>=visibleLegend.x+visibleLegend.width-8;
     
    if (inVerticalScroller || inHorizontalScroller)
      new_cursor = HAND_CURSOR;

    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        topLegendPushed = inTopLegendScroller;
        bottomLegendPushed = inBottomLegendScroller;
      
        leftLegendPushed = inLeftLegendScroller;
        rightLegendPushed = inRightLegendScroller;
    
        // The thumb is checked before the arrows, so a press that hits both slides instead of
        // stepping.
        if (inVerticalScroller) {
          slidingVerticalLegend = true;
		  lastScrollerClick = mouseY;
        } else if (inHorizontalScroller) {
          slidingHorizontalLegend = true;
		  lastScrollerClick = mouseX;
        } else if (inTopLegendScroller) {
          // Steps up by one legend row. oldY is the offset from the bottom, and rows are summed
          // from the last one until the sum passes it, snapping to the next row edge. With rows
          // 20,20,20, an extent of 30 and factor 0.5, oldY is 15, the sum reaches 20 and the
          // factor becomes 1-20/30≈0.33.
          long oldY = Math.round((1-verticalLegendFactor)*(legend.height-visibleLegend.height));
		  int newY = 0;
		  for (int i=legendRowHeight.length-1; i>=0; i--) {
		    newY += legendRowHeight[i];
		    if (newY>oldY) {
		      oldY = newY;
		      break;
		    }
		  }
          verticalLegendFactor = 1-(double)oldY/(legend.height-visibleLegend.height);
          verticalLegendFactor = Math.max(verticalLegendFactor,0);
        } else if (inBottomLegendScroller) {
          // Mirrors the top arrow but counts from the first row. The same case gives 20/30≈0.67,
          // capped at 1.
          long oldY = Math.round((verticalLegendFactor)*(legend.height-visibleLegend.height));
		  int newY = 0;
		  for (int i=0; i<legendRowHeight.length; i++) {
		    newY += legendRowHeight[i];
		    if (newY>oldY) {
		      oldY = newY;
		      break;
		    }
		  }
          verticalLegendFactor = (double)oldY/(legend.height-visibleLegend.height);
          verticalLegendFactor = Math.min(verticalLegendFactor,1);
        } else if (inLeftLegendScroller) {
          long oldX = Math.round((1-horizontalLegendFactor)*(legend.width-visibleLegend.width));
		  int newX = 0;
		  for (int i=legendColumnWidth.length-1; i>=0; i--) {
		    newX += legendColumnWidth[i];
		    if (newX>oldX) {
		      oldX = newX;
		      break;
		    }
		  }
          horizontalLegendFactor = 1-(double)oldX/(legend.width-visibleLegend.width);
          horizontalLegendFactor = Math.max(horizontalLegendFactor,0);
        } else if (inRightLegendScroller) {
          long oldX = Math.round((horizontalLegendFactor)*(legend.width-visibleLegend.width));
		  int newX = 0;
		  for (int i=0; i<legendColumnWidth.length; i++) {
		    newX += legendColumnWidth[i];
		    if (newX>oldX) {
		      oldX = newX;
		      break;
		    }
		  }
          horizontalLegendFactor = (double)oldX/(legend.width-visibleLegend.width);
          horizontalLegendFactor = Math.min(horizontalLegendFactor,1);
		}

        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        topLegendPushed = false;
        bottomLegendPushed = false;
        
        leftLegendPushed = false;
        rightLegendPushed = false;
        
        slidingVerticalLegend = false;
        slidingHorizontalLegend = false;
        repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        double factor = 0;
        
        if (slidingVerticalLegend) {
          new_cursor = HAND_CURSOR;
          // The thumb length follows the visible share of the legend but is never under 8 px, and
          // a drag is divided by the thumb's free travel. With visible height 118 and legend
          // height 400, the bar is 100 and the thumb 29 (integer division), so a 71 px drag moves
          // the factor by 1.
          int scrollBarSize = visibleLegend.height-18;
	      int scrollerLength = Math.max(visibleLegend.height*scrollBarSize/legend.height,8);
   	      factor = (double)(mouseY-lastScrollerClick)/(scrollBarSize-scrollerLength);
   	      verticalLegendFactor += factor;
   	      verticalLegendFactor = Math.min(Math.max(verticalLegendFactor,0),1);
          lastScrollerClick = mouseY;
        } else if (slidingHorizontalLegend) {
          new_cursor = HAND_CURSOR;
          int scrollBarSize = visibleLegend.width-18;
	      int scrollerLength = Math.max(visibleLegend.width*scrollBarSize/legend.width,8);
   	      factor = (double)(mouseX-lastScrollerClick)/(scrollBarSize-scrollerLength);
   	      horizontalLegendFactor += factor;
   	      horizontalLegendFactor = Math.min(Math.max(horizontalLegendFactor,0),1);
          lastScrollerClick = mouseX;
        }
        
        repaint();
        break;
    }
  }
  
  /**
   * Builds one ItemEvent and hands the same object to every listener in list order. Nothing
   * happens while there is no listener list, and each element must be an ItemListener.
   */
  void notifyListeners(PlotterChart chart, int state, Object object) {
    if ( listeners != null ) {
      ItemEvent event = new ItemEvent(chart, 
        ItemEvent.ITEM_STATE_CHANGED, object, state);
      Enumeration listenEnum = listeners.elements();
      while (listenEnum.hasMoreElements()) {
        ItemListener next = 
          (ItemListener) listenEnum.nextElement();
        next.itemStateChanged(event);
      }
    }
  }
  
  /**
   * Falls back to the Component text when no title is set.
   */
  public String toString() {
    if (chartTitle!=null) {
	  return getTitle();  
	} else {
      return super.toString();
	}
  }
  
  public static String getVersion() {
    return "3.0.2";
  }
  

  public static void main(String args[]) {
    System.out.println("EasyCharts "+getVersion());
    System.out.println("Copyright 2003-2005, Acme Widgets, Inc.");
  } 


}
