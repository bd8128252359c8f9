/*
 * Builds and lays out a tree of rectangular UI nodes, each holding its Rect bounds, an owning
 * Screen and a growable child array. layoutFlow places children left to right, starting a new row
 * when a child does not fit. It then shifts each closed row for alignment and stretches its
 * members to the row height. offsetBy and stretchHeight move whole subtrees, so layout must run
 * before paint, findChildAt and the content-size queries read bounds. Static helpers decode UTF-8
 * byte ranges into strings and clear the shared viewport.
 */
package unnamed;

import java.io.UTFDataFormatException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import galaxy.GameScreen;
import galaxy.Log;
import multime.MultiME;

public class Panel
{
  /**
   * Owning screen; paint reads its scrollBox to decide whether to clip children to a viewport.
   */
  protected Screen screen;
  /**
   * Position and size written by layoutFlow, moved by offsetBy and stretchHeight, and read by hit
   * testing and painting.
   */
  protected Rect bounds;
  
  protected Panel parent;
  /**
   * Only the first childCount slots are valid; the array grows in steps and may have trailing
   * nulls.
   */
  protected Panel[] children;
  protected int childCount;
  
  /**
   * Horizontal alignment used when a row closes: 1 shifts by half the leftover width, 2 by all of
   * it, anything else leaves the row in place.
   */
  protected int align;
  /**
   * Decides how stretchHeight moves content inside extra height: 1 moves it down by half the
   * extra, 2 by all of it, other values leave it in place.
   */
  private int stretch;
  
  /**
   * When positive, layoutFlow uses it as the layout width instead of the width offered by the
   * parent.
   */
  private int fixedWidth;
  private int state;
  
  protected int backColor;
  protected boolean bordered;
  protected boolean filled;
  
  private int order;
  /**
   * Viewport of the scroll box seen by the latest paint call, shared by all panels until
   * staticSuperCleaningRoutine clears it.
   */
  private static Rect viewport = null;
  
  static {
    // Reports this class as loaded to MultiME under its tag.
    MultiME.classLoaded("bl");
  }
  
  /**
   * Starts with a white, unfilled, unbordered, left-aligned, unstretched node; the child array is
   * allocated by the first addChild.
   */
  protected Panel( Screen owner )
  {
    bounds = new Rect();
    
    screen = owner;
    childCount = 0;
    state = 0;
    backColor = 0xFFFFFF;
    
    filled = false;
    bordered = false;
    align = 0;
    stretch = 0;
  }
  
  protected final void setOrder(int i) {
    order = i;
  }
  
  protected final int getOrder() {
    return order;
  }
  
  protected final boolean isBordered() {
    return bordered;
  }
  
  protected final void setFixedWidth( int width ) {
    fixedWidth = width;
  }
  
  public final int getFixedWidth() {
    return fixedWidth;
  }
  
  /**
   * Recurses before storing, so the whole subtree ends up with the same alignment.
   */
  protected final void setAlign( int x ) {
    for( int i = 0; i < childCount; ++i )
      children[i].setAlign(x);
      
    align = x;
  }
  
  /**
   * Regroups already positioned children into rows and shifts each row by its alignment offset; a
   * child whose left edge is left of the running row width starts a new row. For example, with
   * width 100 and a centered row 60 wide, every member moves right by 20.
   */
  protected final void layoutRows( int width, int childAlign )
  {
    int xAlign = 0;
    int rowWidth = 0;
    int rowStart = 0;
    int xOffset = 0;
    
    for( int i = 0; i < childCount; ++i )
    {
      children[i].setAlign(childAlign);
      
      if( children[i].bounds.getLeft() >= xOffset )
      {
        rowWidth += children[i].getContentWidth();
        
        // Dividers count toward the row width but do not advance xOffset, so the element after a
        // divider is not mistaken for a new row.
        if( !Separator.isSized(children[i]) )
          xOffset = rowWidth;
          
        // last element closes the final row
        if( i == childCount - 1 )
        {
          int first = rowStart;
          rowStart = i + 1;
          
          if( children[i].align == 1 )
            xAlign = (width - rowWidth) / 2;
          else if( children[i].align == 2 )
            xAlign = width - rowWidth;
            
          for( int j = first; j < rowStart; ++j )
            children[j].offsetBy( xAlign, 0 );
        }
      } else {
        // element starts a new row: align the previous one
        xOffset = 0;
        int first = rowStart;
        rowStart = i;
        
        if( children[i].align == 1 )
          xAlign = (width - rowWidth) / 2;
        else if( children[i].align == 2 )
          xAlign = width - rowWidth;
          
        for( int j = first; j < rowStart; ++j )
          children[j].offsetBy( xAlign, 0 );
          
        rowWidth = 0;
        // Revisits the same child so it becomes the first member of the fresh row.
        --i;
      }
    }
  }
  
  protected final void stretchHeightAll( int x ) 
  {
    for( int i = 0; i < childCount; ++i )
      children[i].stretchHeightAll(x);
    
    stretch = x;
  }
  
  protected final void setParent( Panel x ) {
    parent = x;
  }
  
  protected final void addChild( Panel x )
  {
    // Allocates the array or enlarges it by 10 slots whenever it is full.
    if( childCount == 0 || childCount == children.length )
      children = growArray(children, 10);
      
    children[childCount] = x;
    ++childCount;
    x.setParent( this );
  }
  
  protected final void insertChildren( Panel target, Panel[] panels ) {
    insertChildrenAt( target, panels, 0 );
  }
  
  /**
   * Splices panels into the child list around target and is a no-op when panels is null or target
   * is not a child. An offset of 0 replaces target, so [A,X,B] with panels=[P,Q] becomes [A,P,Q,B];
   * an offset of 1 inserts panels after target and keeps it.
   */
  protected final void insertChildrenAt( Panel target, Panel[] panels, int offset ) 
  {
    if( panels == null )
      return;
      
    int i = -1;
    for( int j = 0; j < childCount;++j )
      if( children[j] == target )
      {
        i = j;
        break;
      }
      
    if( i < 0 )
      return;
      
    int index = i + offset;
    int shift = panels.length - 1 + offset;
    int grow;
    
    if( (grow = childCount + shift - children.length) > 0 )
      children = growArray(children, grow);
      
    // Copies from the top down so that shifted entries are not overwritten before they are moved.
    for( int j = childCount - 1 + shift; j >= index + shift; --j )
      children[j] = children[j - shift];
      
    for( int j = 0; j <= shift - offset; j++ )
      children[index + j] = panels[j];
      
    childCount += shift;
  }
  
  /**
   * Returns a copy enlarged by extra slots, or a fresh array of extra slots when none exists yet.
   */
  private static Panel[] growArray( Panel[] array, int extra )
  {
    if( array == null )
      return new Panel[extra];
      
    Panel[] grown = new Panel[array.length + extra];
    System.arraycopy(array, 0, grown, 0, array.length);
    return grown;
  }
  
  /**
   * Depth-first hit test that returns null when the area misses this node. A focusable ScrollBox2
   * captures the hit itself. A non-selectable Table hit is skipped and the search continues with
   * later children, while a selectable one is told the touched point. If no child claims the hit,
   * this node does.
   */
  protected final Panel findChildAt( Rect area )
  {
    if( !bounds.intersects(area) )
      return null;
      
    if( (this instanceof ScrollBox2) && ((ScrollBox2) this).isFocusable() )
      return this;
      
    for( int i = 0; i < childCount; ++i )
    {
      Panel hit = children[i].findChildAt(area);
      
      if( hit instanceof Table )
      {
        if( !((Table) hit).isSelectable() )
        {
          Log.sout("skip table selection");
          continue;
        }
        
        ((Table) hit).selectAt( area.getLeft(), area.getTop() );
      }
      
      if( hit != null )
        return hit;
    }
    
    return this;
  }
  
  /**
   * Appends this node and then its subtree in pre-order.
   */
  protected final void collectAll( Vector vector ) 
  { 
    vector.addElement( this );
    for( int i = 0; i < childCount; ++i )
      children[i].collectAll( vector );
  }
      
  /**
   * Flows the children into rows within availWidth, growing bounds to cover every placed child.
   * Rows close on a forced line break, a divider, a child that does not fit, or the end of the
   * list. Each closed row is aligned, its members are stretched to the row height, and the y
   * cursor moves down by that height.
   */
  protected void layoutFlow( int xStart, 
                             int yStart, 
                             int availWidth )
  {
    bounds.setPosition( xStart, yStart );
    
    // if there are no elements, then return
    if( childCount == 0 )
      return;
      
    // a fixed width overrides the available width
    if( fixedWidth > 0 )
      availWidth = fixedWidth;
      
    // set w = availWidth and h = 0
    bounds.setSize( availWidth, 0 );
    
    // the current row gets 2 extra pixels
    boolean paddedRow = false;
    // current x position
    int xCursor = 0;
    // current y position
    int yCursor = 0;
    // height of the current row
    int rowHeight = 0;
    // width left for the current element
    int rowLimit = 0;
    // index
    int i = 0;
    // elements placed in the current row
    int rowItems = 0;
    // font style of the last label
    int lastStyle = 2;
    // the element is laid out again with the same limit
    boolean relayout = false;
    
    while ( i < childCount )
    {
      // Called once per pass, so a long layout keeps calling GameScreen.tick.
      GameScreen.tick();
      
      boolean tooWide = false;
      boolean isNewLine = false;
      
      Panel child = children[i];
      
      // element is a divider
      boolean isDivider = Separator.isSized(child);
      
      Label label = null;
      
      if( child instanceof ComponentKinds )
      {
        if( ComponentKinds.isTextItem(child) )
          label = (Label) child;
      }
      else if( child instanceof Label )
      {
        label = (Label) child;
      }
      
      // depending on element type, the row gets padding
      if( ComponentKinds.isBlockItem(child) || 
          ComponentKinds.isTextItem(child) || 
          (child instanceof Spacer) || 
          (child instanceof Bullet) )
        paddedRow = true;                         
        
      // After a label splits, it is laid out again on the next pass without advancing i, keeping
      // the previous rowLimit.
      if( !relayout )
        rowLimit = availWidth - xCursor;
      
      relayout = false;
        
      // if it is really a label
      if( label != null )
      {
        // get its font style
        lastStyle = label.getStyle();
        
        int minWidth;
        // Moves a label to a new row when its minimum width is under half the panel width but over
        // the space left. With a panel 200 wide, a minimum of 80 and 50 left, the label wraps;
        // wider labels stay and may split instead.
        if( (minWidth = label.getMinWidth()) < bounds.getWidth() / 2 && 
             minWidth > rowLimit )
          isNewLine = true;
          
        // A label that begins a row after a non-divider is trimmed, and if it becomes empty it is
        // dropped from the layout.
        if( !isNewLine && xCursor == 0 && i > 0 && 
             !Separator.isSized(children[i - 1]) )
        {
          label.trim();
          if( label.getText() != null && 
              label.getText().length() == 0 )
          {
            ++i;
            continue;
          }
        }
      }
      
      if( !isNewLine )
      {
        if( isDivider )
          Separator.setFontStyle(lastStyle);
        
        child.layoutFlow( xStart + xCursor, yStart + yCursor, rowLimit );
        
        if( label != null && label.isSplit() ) 
        {
          relayout = true;
          continue;
        }
        
        // compare the preferred width with the rowLimit
        tooWide = child.bounds.getWidth() > rowLimit;
        
        // place the element if it fits or is the first of the row
        if( (xCursor == 0 && tooWide) || !tooWide )
        {
          bounds.union(child.bounds);
          // row height = max( row height, child.h )
          rowHeight = Math.max( rowHeight, child.bounds.getHeight() );
          
          // a row gets 8 more pixels
          if( child instanceof Row )
            rowHeight += 8;

          // increase xCursor by child width
          xCursor += child.bounds.getWidth();
          ++rowItems;
          ++i;
        }
      }
      
      // close the row and compute alignment
      if( isNewLine || isDivider || tooWide || i == childCount )
      {
        // The shift operator binds more loosely than minus, so centering uses half the leftover
        // width: with availWidth 120 and xCursor 80, right alignment shifts by 40 and centering by
        // 20.
        int xAlign = align == 2 ? availWidth - xCursor
                   : align == 1 ? availWidth - xCursor >> 1
                   : 0;
          
        // The row's members are the rowItems children just before i; Tables move their cells
        // through offsetCells rather than offsetBy.
        for( ; rowItems > 0; --rowItems )
        {
          if( children[i - rowItems] instanceof Table )
            ((Table) children[i - rowItems]).offsetCells( xAlign, 0 );
          else
            children[i - rowItems].offsetBy( xAlign, 0 );
            
          children[i - rowItems].stretchHeight(rowHeight);
        }
        
        rowItems = 0;
        yCursor += rowHeight;
        
        if( paddedRow )
          yCursor += 2;
          
        paddedRow = false;
        xCursor = 0;
        rowHeight = 0;
        
        // Skips a divider that directly follows a row closed for another reason, so it does not
        // open an empty row.
        if( !isDivider && i < childCount && Separator.isSized(children[i]) )
          ++i;
      }
      
      // A Table skips the following getCellCount() entries and advances the x cursor past its own
      // width.
      if( child instanceof Table )
      {
        xCursor += child.bounds.getWidth();
        i += ((Table) child).getCellCount();
        rowItems = 0;
      }
    }
  }

  /**
   * Moves this node and every descendant by the same delta.
   */
  protected final void offsetBy( int dX, int dY )
  {
    bounds.translate(dX, dY);
    for( int i = 0; i < childCount; ++i )
      children[i].offsetBy(dX, dY);
  }
  
  /**
   * Rows and Tables are left alone, and nothing happens unless height exceeds the current height.
   * Container kinds take the new height, while Separator, Spacer, Label, Bullet and Panel2 keep
   * theirs. The node and its children are then moved down by part of the extra height chosen by
   * stretch. With height 30, a current height of 20 and stretch 1, everything moves down 5.
   */
  protected final void stretchHeight( int height )
  {
    if( ( (this instanceof Row) || (this instanceof Table) ) == false )
    {
      int i = height - bounds.getHeight();
      if( i <= 0 )
        return;
        
      if( !((this instanceof Separator) || ((this instanceof Spacer) || 
          ((this instanceof Label) || ((this instanceof Bullet) || 
          (this instanceof Panel2))))) )
        
        bounds.setHeight(height);
        
      if( stretch == 1 )
        height = i / 2;
      else if( stretch == 2 )
        height = i;
      else
        height = 0;
        
      if( height != 0 )
      {
        bounds.translate( 0, height );
        
        for( i = 0; i < childCount; ++i )
          children[i].offsetBy(0, height);
      }
    }
  }
  
  /**
   * Draws the background first and the border last, so the border stays on top of the children.
   */
  protected void paint(Graphics graphics)
  {
    if( filled )
      bounds.fill( graphics, backColor );
      
    // Inside a scroll box, only children that overlap the viewport vertically are painted. The
    // loop stops at a non-divider that starts a new row (its left edge is left of the previous
    // child's right edge) and lies more than half a viewport below the bottom.
    if( screen.scrollBox != null && screen.scrollBox.contains(this) )
    {
      // get the viewport from the scrollbox
      Rect viewport = screen.scrollBox.viewport;
      
      Panel.viewport = viewport;
      int viewportTop = viewport.getTop();
    
      int viewportBottom = viewport.getBottom();
    
      int prevRight = 0;
      if( childCount > 0 )
        prevRight = children[0].bounds.getLeft();
    
      for( int childIndex = 0; childIndex < childCount; childIndex++ )
      {
        if( children[childIndex].bounds.getLeft() < prevRight && 
            children[childIndex].bounds.getTop() > viewportBottom + viewport.getHeight() / 2 && 
            !Separator.isSized(children[childIndex]) )
          break;
       
        if( children[childIndex].bounds.getBottom() > viewportTop && 
            children[childIndex].bounds.getTop() < viewportBottom )
          children[childIndex].paint(graphics);
        
        if( !(children[childIndex] instanceof Table) )
          prevRight = children[childIndex].bounds.getRight();
      }
    }
    else
    {
      for( int i = 0; i < childCount; ++i )
        children[i].paint(graphics);
    }
    
    if( bordered )
      bounds.drawBorder( graphics, 0 );
  }
    
  /**
   * ORs the answers from all children, so a node with no children reports false.
   */
  public boolean hasDirtyChild()
  {
    boolean dirty = false;
    
    for( int i = 0; i < childCount; ++i )
      dirty |= children[i].hasDirtyChild();
    
    return dirty;
  }
  
  /** Called when the page stops showing; only timed elements act on it. */
  public void pause() {
  }
  
  /** Called when the page shows again. */
  public void resume() {
  }
  
  /**
   * Measures from the leftmost child's left edge to the farthest child extent, recursing into
   * children. Children at left 10 with width 30 and at left 50 with width 20 give max(30, 60) =
   * 60; a leaf returns its own width.
   */
  public int getContentWidth()
  {
    if(childCount == 0)
      return bounds.getWidth();
    
    int maxRight = 0;
    int minLeft = children[0].bounds.getLeft();
    
    for( int i = 1; i < childCount; ++i )
      minLeft = Math.min(minLeft, children[i].bounds.getLeft());
      
    for( int i = 0; i < childCount; ++i )
    {
      int offsetWidth = children[i].bounds.getLeft() - minLeft + 
        children[i].getContentWidth();
       
      if( offsetWidth > maxRight )
        maxRight = offsetWidth;
    }
      
    return maxRight;
  }
  
  /**
   * Same measure as getContentWidth, taken vertically from the topmost child.
   */
  public final int getContentHeight()
  {
    if( childCount == 0 )
      return bounds.getHeight();
    
    int maxBottom = 0;
    int minTop = children[0].bounds.getTop();
    
    for( int i = 1; i < childCount; ++i )
      minTop = Math.min( minTop, children[i].bounds.getTop() );
      
    for( int i = 0; i < childCount; ++i )
    {
      int offsetHeight = ( children[i].bounds.getTop() - minTop ) + 
        children[i].getContentHeight();
        
      if( offsetHeight > maxBottom )
        maxBottom = offsetHeight;
    }
    
    return maxBottom;
  }
  
  /**
   * Leaves screen and bounds null, while layout, painting and hit testing all dereference bounds.
   */
  public Panel()
  {
  }
  
  /**
   * Decodes one-, two- and three-byte UTF-8 sequences into chars. For example, 0xC3 0xA9 gives
   * (0x03 << 6) | 0x29 = 0xE9. Four-byte leads and stray continuation bytes become "?". A sequence
   * cut off by the array end adds a single "?" and stops decoding.
   */
  public static String decodeUtf8( byte[] bytes, int offset, int cnt, boolean flag ) 
  {
    StringBuffer buffer = new StringBuffer();
    try
    {
      int end = offset + cnt;
      for(int i = offset;i < end;i++)
      {
        byte lead;
        if(((lead = bytes[i]) & 0x80) == 0)
        {
          buffer.append((char)lead);
        } else
        if((lead & 0xe0) == 192)
        {
          i++;
          byte cont;
          if(((cont = bytes[i]) & 0xc0) == 128)
          {
            buffer.append((char)(((lead & 0x1f) << 6) | (cont & 0x3f)));
          } else
          {
            buffer.append("?");
            // Steps back so the byte that failed as a continuation is decoded again as a new lead
            // byte.
            i--;
          }
        } else
        if((lead & 0xf0) == 224)
        {
          i++;
          byte cont1 = bytes[i];
          i++;
          byte cont2 = bytes[i];
          if((cont1 & 0xc0) == 128 && (cont2 & 0xc0) == 128)
          {
            buffer.append((char)(((lead & 0xf) << 12) | ((cont1 & 0x3f) << 6) | (cont2 & 0x3f)));
          } else
          {
            buffer.append("?");
            i -= 2;
            
          }
        } else
        if((lead & 0xf0) == 240 || (lead & 0xc0) == 128)
          buffer.append("?");
      }
    }
    catch(ArrayIndexOutOfBoundsException e)
    {
      buffer.append("?");
    }
    return buffer.toString();
  }

  /**
   * Decodes cnt bytes of the array from offset through decodeUtf8; the catch branch falls back to
   * the platform default charset.
   */
  public static String decodeString( byte[] bytes, int offset, int cnt ) 
  {
    String s;
    try
    {
      if(false)
        throw new UTFDataFormatException();
      s = decodeUtf8(bytes, offset, cnt, true);
    }
    catch(UTFDataFormatException e)
    {
      s = new String(bytes, offset, cnt);
    }
    return s;
  }
  
  /**
   * Repeats the load report made by the static initializer.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("bl");
  }
  
  /**
   * Drops the shared viewport reference.
   */
  public static void staticSuperCleaningRoutine() {
    viewport = null;
  }
}
